package cpdt.util.xml;

import javax.xml.transform.Source;

/**
 * Pair of an XML source along with version of the XSL transformation to be applied
 * to the XML.
 */
public class VersionedSource {
    private final Source source;
    /**
     * Version of the XSL transformation to apply to source. Both fields are set once in the
     * constructor.
     */
    private final String version;

    public VersionedSource(final Source source, final String version) {
        this.source = source;
        this.version = version;
    }

    public Source getSource() {
        return source;
    }

    public String getVersion() {
        return version;
    }
}
