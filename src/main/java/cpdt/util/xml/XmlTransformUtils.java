/*
 * Serializes XML sources to files, streams, strings, byte arrays or DOM nodes, and wraps strings
 * or bytes as sources. Each conversion creates a fresh transformer from a per-thread
 * TransformerFactory. That transformer has no stylesheet, so it copies the source to the result
 * unchanged apart from writing UTF-8. The string and byte helpers pair up by using UTF-8 in both
 * directions.
 */
package cpdt.util.xml;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Node;

/**
 * Utility methods for working with {@link javax.xml.transform.Source} XML
 */
public class XmlTransformUtils {
    /**
     * Each thread gets its own factory, created lazily, with access to external DTDs forbidden
     * where the implementation recognises that attribute; otherwise the rejection is ignored and
     * the factory is used as created.
     */
    private static final ThreadLocal<TransformerFactory> TRANSFORMER_FACTORY = new ThreadLocal<TransformerFactory>() {
        @Override
        protected TransformerFactory initialValue() {
            final TransformerFactory factory = TransformerFactory.newInstance();
            try {
                factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            } catch (IllegalArgumentException e) {
                // attribute not supported by this implementation
            }
            return factory;
        }
    };

    private XmlTransformUtils() {
    }

    /**
     * Serialize an XML source to a file
     * @param source non-null XML
     * @param file file
     * @throws javax.xml.transform.TransformerException could not produce XML for some reason
     * @throws java.io.IOException I/O problem, most likely cannot access file
     */
    public static void sourceToFile(final Source source, final File file) throws TransformerException, IOException {
        // The inner buffered stream closes first, flushing its bytes to the file before the file
        // stream itself closes.
        try (FileOutputStream fo = new FileOutputStream(file)) {
            try (BufferedOutputStream out = new BufferedOutputStream(fo)) {
                final Transformer transformer = createTransformer();
                transformer.transform(source, new StreamResult(out));
            }
        }
    }

    public static void sourceToOutputStream(final Source source, final OutputStream out) throws TransformerException {
        sourceToResult(source, new StreamResult(out));
    }

    public static void sourceToDomNode(final Source source, final Node node) throws TransformerException {
        sourceToResult(source, new DOMResult(node));
    }

    public static void sourceToResult(final Source source, final Result result) throws TransformerException {
        final Transformer transformer = createTransformer();
        transformer.transform(source, result);
    }

    private static Transformer createTransformer() throws TransformerConfigurationException {
        // newTransformer with no stylesheet yields an identity transform; the output encoding is
        // set explicitly so byte-producing callers can decode the result as UTF-8.
        Transformer transformer = getTransformerFactory().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        return transformer;
    }

    public static TransformerFactory getTransformerFactory() {
        return TRANSFORMER_FACTORY.get();
    }

    /**
     * Returns the same per-thread factory as getTransformerFactory.
     */
    public static TransformerFactory getTransformerFactoryUnsafe() {
        return TRANSFORMER_FACTORY.get();
    }

    public static String sourceToString(final Source source) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            sourceToOutputStream(source, baos);
            // Decoded as UTF-8 to match the encoding set in createTransformer; both checked
            // failures are rethrown unchecked.
            return baos.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        } catch (TransformerException te) {
            throw new RuntimeException(te);
        }
    }

    /**
     * Convert a valid source to a byte array of XML
     *
     * @param source XML source
     * @return array of XML
     * @throws javax.xml.transform.TransformerException if cannot format XML for some reason
     */
    public static byte[] sourceToByteArray(final Source source) throws TransformerException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        sourceToOutputStream(source, baos);
        return baos.toByteArray();
    }

    public static Source stringToSource(final String in) {
        try {
            // The string is encoded as UTF-8 bytes, which the parser then reads from memory.
            ByteArrayInputStream inStream = new ByteArrayInputStream(in.getBytes("UTF-8"));
            return new StreamSource(inStream);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static Source byteArrayToSource(final byte[] bytes) {
        // Wraps the caller's array directly; ByteArrayInputStream reads it without copying.
        ByteArrayInputStream inStream = new ByteArrayInputStream(bytes);
        return new StreamSource(inStream);
    }

    public static String stripXmlTags(final String xml) {
        // Removes every run from '<' to the next '>', so '<a>x</a>' becomes 'x'; a '<' with no
        // later '>' is left in place.
        return xml.replaceAll("<[^>]*>", "");
    }
    
    public static Object sourceToStringObj(final Source xml) {
        // Returns a holder whose toString serializes the source on each call, deferring the work
        // until a string is actually needed.
        return new SourceToString(xml);
    }

    /**
     * Serializes the wrapped source only when toString is called.
     */
    private static class SourceToString {
        private final Source src;

        public SourceToString(final Source src) {
            this.src = src;
        }

        @Override
        public String toString() {
            return sourceToString(src);
        }
    }
}
