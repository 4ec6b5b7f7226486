/*
 * Checks that XPathPropertyEditor, registered with Spring for XPathExpression, turns a text
 * property into a compiled expression on a bean.
 */
package cpdt.util.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;

import javax.xml.xpath.XPathExpression;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.xml.sax.InputSource;

class XPathPropertyEditorTest {
    /**
     * Public and with a setter, since Spring must create it and set path by reflection.
     */
    public static class Holder {
        private XPathExpression path;

        public void setPath(XPathExpression path) {
            this.path = path;
        }
    }

    @Test
    void springSetsAnXPathPropertyFromText() throws Exception {
        DefaultListableBeanFactory factory = new DefaultListableBeanFactory();
        // From here on, the editor converts from text every XPathExpression property of beans
        // built by this factory.
        factory.registerCustomEditor(XPathExpression.class, XPathPropertyEditor.class);
        RootBeanDefinition holder = new RootBeanDefinition(Holder.class);
        holder.getPropertyValues().add("path", "count(/a/b)");
        factory.registerBeanDefinition("holder", holder);
        XPathExpression path = factory.getBean(Holder.class).path;
        assertEquals("2", path.evaluate(new InputSource(new StringReader("<a><b/><b/></a>"))));
    }
}
