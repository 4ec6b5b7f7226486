/*
 * Compiles an XSLT stylesheet once into Templates and applies it to XML sources, creating a new
 * Transformer for every transformation. A stylesheet must be loaded through the stream
 * constructor, setResourcePath or setResourceStream before any transform, since the no-argument
 * constructor leaves templates null. Compilation and transformation errors are rethrown unchecked.
 */
package cpdt.util.xml;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * A transformation for XML
 */
public class XsltXmlTransformer implements XmlTransformer {
    private Templates templates;

    public XsltXmlTransformer() {
    }

    public XsltXmlTransformer(final InputStream xslIn) {
        setResourceStream(xslIn);
    }
    
    public final void setResourcePath(final URL name) {
        // The URL's stream is opened and closed here; an I/O failure becomes a RuntimeException.
        try (InputStream is = name.openStream()) {
            setResourceStream(is);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public final void setResourceStream(final InputStream inputStream) {
        // Closing the buffered wrapper also closes the caller's stream, so that stream cannot be
        // reused afterwards.
        try (BufferedInputStream bis = new BufferedInputStream(inputStream)) {
            Source xsl = new StreamSource(bis);
            // Loading again replaces the compiled stylesheet used by all later calls.
            templates = XmlTransformUtils.getTransformerFactoryUnsafe().newTemplates(xsl);
        } catch (TransformerConfigurationException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    Templates getTemplates() {
        return templates;
    }

    public String transform(final InputStream inputStream) {
        // Collects the whole output in memory and returns it as a string; the input stream is
        // closed when done.
        try (BufferedInputStream bis = new BufferedInputStream(inputStream)) {
            Source source = new StreamSource(bis);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            Result response = new StreamResult(os);
            transform(source, response);
            // Decodes with the stylesheet's output encoding.
            return os.toString(templates.getOutputProperties().getProperty(OutputKeys.ENCODING));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void transform(final Source source, final Result result) {
        try {
            templates.newTransformer().transform(source, result);
        } catch (TransformerException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void transform(final Source source, final Result result, final Map<String,Object> xsltParams) {
        try {
            Transformer transformer = templates.newTransformer();
            // Every map entry becomes a stylesheet parameter of the same name before the transform
            // runs.
            for (String param : xsltParams.keySet()) {
                transformer.setParameter(param, xsltParams.get(param));
            }
            transformer.transform(source, result);
        } catch (TransformerException e) {
            throw new RuntimeException(e);
        }
    }
}
