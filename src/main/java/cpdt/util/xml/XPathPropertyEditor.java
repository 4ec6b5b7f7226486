package cpdt.util.xml;

import java.beans.PropertyEditorSupport;

/**
 * Allow an XPath to be set from text
 */
public class XPathPropertyEditor extends PropertyEditorSupport {
    /**
     * Builds the expression from configuration text. An invalid expression fails here with
     * IllegalArgumentException.
     */
    @Override
    public void setAsText(final String text) {
        setValue(new ThreadSafeXPathExpression(text));
    }
}
