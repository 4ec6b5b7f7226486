/*
 * Checks that XsltXmlTransformer applies a stylesheet loaded from a stream or from a URL, and that
 * it passes parameters to it.
 */
package cpdt.util.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XsltXmlTransformerTest {
    /**
     * A text-output stylesheet that prints the greeting parameter ("Hi" by default), a space, then
     * the root element's text.
     */
    private static final String XSL = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + "<xsl:output method=\"text\"/><xsl:param name=\"greeting\" select=\"'Hi'\"/>"
            + "<xsl:template match=\"/\"><xsl:value-of select=\"concat($greeting, ' ', /a)\"/></xsl:template>"
            + "</xsl:stylesheet>";

    private static ByteArrayInputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void stylesheetFromAStreamTransforms() {
        assertEquals("Hi world", new XsltXmlTransformer(stream(XSL)).transform(stream("<a>world</a>")));
        // The same stylesheet with ISO-8859-1 output still yields the accented text unchanged in
        // the returned string.
        String latin1 = XSL.replace("method=\"text\"", "method=\"text\" encoding=\"ISO-8859-1\"");
        assertEquals("Hi café", new XsltXmlTransformer(stream(latin1)).transform(stream("<a>café</a>")));
    }

    @Test
    void stylesheetFromAUrlTakesParameters(@TempDir File dir) throws Exception {
        File xsl = new File(dir, "greet.xsl");
        Files.writeString(xsl.toPath(), XSL);
        XsltXmlTransformer transformer = new XsltXmlTransformer();
        // The stylesheet comes from a file URL instead of a stream given to the constructor.
        transformer.setResourcePath(xsl.toURI().toURL());
        StringWriter out = new StringWriter();
        transformer.transform(XmlTransformUtils.stringToSource("<a>world</a>"), new StreamResult(out),
                Map.of("greeting", "Hello"));
        assertEquals("Hello world", out.toString());
    }
}
