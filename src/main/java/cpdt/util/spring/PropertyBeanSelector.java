/*
 * Acts as a Spring factory bean that resolves to one of several other beans, picking it by the
 * configured property value and falling back to a default key. The container injects the bean
 * factory and this bean's own name before the object is requested. The chosen bean's name is the
 * base name plus the key.
 */
package cpdt.util.spring;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

/**
 * Selects a bean based on the value of a property.
 */
public class PropertyBeanSelector implements FactoryBean, BeanFactoryAware, BeanNameAware {
    private Logger logger = LoggerFactory.getLogger(PropertyBeanSelector.class);
    private String propValue;
    private String defaultKey;
    private String baseName;
    private BeanFactory beanFactory;
    private String beanName;

    /**
     * The key of the implementation to be used if the
     * property does not yet point to an actual
     * implementation
     * @param defaultVal implementation key
     */
    public void setDefault(final String defaultVal) {
        defaultKey = defaultVal;
    }

    public void setBaseName(final String baseName) {
        this.baseName = baseName;
    }

    public void setPropValue(final String propValue) {
        this.propValue = propValue;
    }

    /**
     * The base name defaults to this bean's name plus a dot and is kept after the first call; e.g.
     * bean 'store' with key 'db' looks up 'store.db'.
     */
    private String getImplementingBeanName(final String extension) {
        if (null == baseName) {
            baseName = beanName + '.';
        }
        return baseName + extension;
    }

    @Override
    public Object getObject() throws Exception {
        // An unset property is replaced by the default key, so this call and later ones compare
        // equal to the default and log nothing.
        if (propValue == null) {
            propValue = defaultKey;
        }
        try {
            final String name = getImplementingBeanName(propValue);
            final Object bean = beanFactory.getBean(name);
            if (!propValue.equals(defaultKey)) {
                logger.info("using non-default implementation {} for {}", name, beanName);
            }
            return bean;
        } catch (NoSuchBeanDefinitionException e) {
            logger.warn("invalid property value {} for {}", propValue, beanName);
            final String defaultBean = getImplementingBeanName(defaultKey);
            return beanFactory.getBean(defaultBean);
        }
    }

    @Override
    public Class getObjectType() {
        return null; // not known
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    public void setBeanFactory(final BeanFactory beanFactory) throws BeansException {
        this.beanFactory = beanFactory;
    }

    @Override
    public void setBeanName(final String name) {
        beanName = name;
    }
}
