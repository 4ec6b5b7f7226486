package cpdt.util.xml;

import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

/**
 * Take an XML source and transform it into a result
 */
public interface XmlTransformer {
    void transform(Source source, Result target);

    /**
     * Each map entry is passed to the stylesheet as a parameter of the same name.
     */
    void transform(Source source, Result target, Map<String,Object> xsltParams);
}
