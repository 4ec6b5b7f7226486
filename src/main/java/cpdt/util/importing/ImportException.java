/*
 * Runtime exception that carries only a message id, taken from a MessageIdentifier or given
 * directly, and exposes it through ParameterizedMessageIdentifier.
 */
package cpdt.util.importing;

import cpdt.util.MessageIdentifier;
import cpdt.util.ParameterizedMessageIdentifier;

import java.util.List;

public class ImportException extends RuntimeException implements ParameterizedMessageIdentifier {
	private final String messageId;

	public ImportException(final MessageIdentifier messageId) {
		this.messageId = messageId.getMessageId();
	}

	public ImportException(final String messageId) {
		this.messageId = messageId;
	}

	@Override
	public List<Object> getMessageParameters() {
		// Returns null rather than an empty list, and no superclass message is set either.
		return null;
	}

	@Override
	public String getMessageId() {
		return this.messageId;
	}
}
