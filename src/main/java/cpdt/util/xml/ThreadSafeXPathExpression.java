/*
 * Shares one XPath expression string across threads by giving each thread its own compiled
 * XPathExpression through the ThreadLocal it extends. The constructor compiles once only to reject
 * a bad expression early. Each thread then compiles its own copy on first use in initialValue,
 * applying the optional variable resolver. Evaluations on an InputSource first parse the input
 * into a namespace-aware DOM with a shared, restricted parser factory.
 */
package cpdt.util.xml;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Wrap the XPathExpression to get around threading issues
 */
public class ThreadSafeXPathExpression extends ThreadLocal<XPathExpression> implements XPathExpression {
    private static DocumentBuilderFactory dbf = null;

    static {
        // Parser settings shared by every instance: namespace-aware, non-validating, with external
        // entities, external DTD loading, XInclude and entity expansion turned off.
        dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setValidating(false);
        // do not resolve external entities or DTDs of parsed documents
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException e) {
            // An unsupported feature aborts class initialization instead of leaving the parser
            // partly configured.
            throw new IllegalStateException(e);
        }
        dbf.setXIncludeAware(false);
        dbf.setExpandEntityReferences(false);
    }

    private String expression;
    private XPathVariableResolver xPathVariableResolver;

    public ThreadSafeXPathExpression(final String expression) {
        this(expression, null);
    }

    public ThreadSafeXPathExpression(final String expression, final XPathVariableResolver xPathVariableResolver) {
        this.expression = expression;
        this.xPathVariableResolver = xPathVariableResolver;
        XPath xpath = getXpath();
        try {
            // The compiled result is discarded; this only makes a malformed expression fail here
            // with IllegalArgumentException rather than later on some thread.
            xpath.compile(expression);
        } catch (XPathExpressionException e) {
            throw new IllegalArgumentException("Cannot convert '" + expression + "' to XPathExpression", e);
        }
    }

    @Override
    protected XPathExpression initialValue() {
        try {
            XPath xpath = getXpath();
            if (xPathVariableResolver != null) {
                xpath.setXPathVariableResolver(xPathVariableResolver);
            }
            return xpath.compile(expression);
        } catch (XPathExpressionException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Synchronized so that factory lookup and XPath creation run for one thread at a time.
     */
    private static synchronized XPath getXpath() {
        return XPathFactory.newInstance().newXPath();
    }

    @Override
    public Object evaluate(Object item, QName returnType) throws XPathExpressionException {
        // Delegates to the calling thread's own compiled copy, which is created on that thread's
        // first call.
        return get().evaluate(item, returnType);
    }

    @Override
    public String evaluate(Object item) throws XPathExpressionException {
        return get().evaluate(item);
    }

    @Override
    public Object evaluate(InputSource source, QName returnType) throws XPathExpressionException {
        Document document = null;
        try {
            // A new DocumentBuilder is made per call, and any parse or configuration error is
            // rethrown as XPathExpressionException.
            DocumentBuilder db = dbf.newDocumentBuilder();
            document = db.parse(source);
        } catch (Exception e) {
            throw new XPathExpressionException(e);
        }
        return get().evaluate(document, returnType);
    }

    /**
     * Parses with the configured factory, as the returnType variant does.
     */
    @Override
    public String evaluate(InputSource source) throws XPathExpressionException {
        return (String) evaluate(source, XPathConstants.STRING);
    }
}
