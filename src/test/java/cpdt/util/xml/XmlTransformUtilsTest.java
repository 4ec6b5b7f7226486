/*
 * Checks that XmlTransformUtils carries XML between strings, byte arrays, files and DOM nodes
 * without loss, and that it strips tags from text.
 */
package cpdt.util.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class XmlTransformUtilsTest {
    private static final String XML = "<a>é<b/></a>";

    @Test
    void sourcesSerializeToTextBytesFilesAndNodes(@TempDir File dir) throws Exception {
        // endsWith leaves room for an XML declaration that the serializer may write first.
        assertTrue(XmlTransformUtils.sourceToString(XmlTransformUtils.stringToSource(XML)).endsWith(XML));
        byte[] bytes = XmlTransformUtils.sourceToByteArray(XmlTransformUtils.stringToSource(XML));
        assertTrue(new String(bytes, StandardCharsets.UTF_8).endsWith(XML));

        File file = new File(dir, "out.xml");
        XmlTransformUtils.sourceToFile(XmlTransformUtils.byteArrayToSource(bytes), file);
        assertTrue(Files.readString(file.toPath()).endsWith(XML));

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // The source's root element is added to the empty document, so a becomes its document
        // element with é and b inside.
        XmlTransformUtils.sourceToDomNode(XmlTransformUtils.stringToSource(XML), doc);
        assertEquals("é", doc.getDocumentElement().getTextContent());
        assertEquals("b", doc.getDocumentElement().getLastChild().getNodeName());
    }

    @Test
    void stripXmlTagsKeepsTheText() {
        // Tags are removed, a self-closing one with attributes included, while the text around
        // them is kept, giving "x y".
        assertEquals("x y", XmlTransformUtils.stripXmlTags("<a>x <b attr=\"1\"/>y</a>"));
    }
}
