package cpdt.util;

import java.util.List;

/**
 * A message identifier that also carries the parameters to format its message with.
 */
public interface ParameterizedMessageIdentifier extends MessageIdentifier {
	List<Object> getMessageParameters();
}
