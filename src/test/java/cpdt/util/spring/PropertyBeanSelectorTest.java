/*
 * Checks that PropertyBeanSelector resolves to a bean chosen by a property value and falls back to
 * its default for an unknown value.
 */
package cpdt.util.spring;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.RootBeanDefinition;

class PropertyBeanSelectorTest {
    /**
     * Candidates are registered under the selector's name, a dot and the value, so propValue db
     * yields store.db and an unknown value yields the default store.file.
     */
    private static Object select(String propValue) {
        DefaultListableBeanFactory factory = new DefaultListableBeanFactory();
        factory.registerSingleton("store.db", "database store");
        factory.registerSingleton("store.file", "file store");
        RootBeanDefinition selector = new RootBeanDefinition(PropertyBeanSelector.class);
        selector.getPropertyValues().add("default", "file").add("propValue", propValue);
        factory.registerBeanDefinition("store", selector);
        return factory.getBean("store");
    }

    @Test
    void propertyValueSelectsTheBean() {
        assertEquals("database store", select("db"));
    }

    @Test
    void unknownValueFallsBackToTheDefault() {
        assertEquals("file store", select("memory"));
    }
}
