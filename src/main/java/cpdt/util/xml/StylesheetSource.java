package cpdt.util.xml;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;

/**
 * Looks up compiled stylesheet templates or ready transformers by name.
 */
public interface StylesheetSource {
    Templates findTemplates(String name);

    Transformer getTransformer(String name);
}
