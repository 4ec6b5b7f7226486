package cpdt.util;

/**
 * Identifies a message by the key it is looked up under in a message bundle.
 */
public interface MessageIdentifier {
	String getMessageId();
}
