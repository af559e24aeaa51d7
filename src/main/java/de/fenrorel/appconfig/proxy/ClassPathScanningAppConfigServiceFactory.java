/*
 * Spring registry post-processor that, before any bean is created, scans each comma-separated
 * package for types annotated with @AppConfigService. For each type it registers one
 * ProxyFactoryBean definition carrying the interface, the configuration bean name and a single
 * AppConfigServiceFactory shared by all of them. The Configuration bean is looked up by name only
 * when Spring asks a factory bean for its object. configBeanName and basePackage must be set
 * before the registry is processed.
 */
package de.fenrorel.appconfig.proxy;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.Sets;

import de.fenrorel.appconfig.Configuration;
import de.fenrorel.appconfig.proxy.annotation.AppConfigService;

import java.util.Set;

import org.reflections.Reflections;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ClassPathScanningAppConfigServiceFactory implements BeanDefinitionRegistryPostProcessor {

    private static final Logger LOG = LoggerFactory.getLogger(ClassPathScanningAppConfigServiceFactory.class);

    /**
     * Example: " a.b, ,c.d " splits into "a.b" and "c.d"; blank entries are dropped.
     */
    private static final Splitter PACKAGE_SPLITTER = Splitter.on(',').trimResults().omitEmptyStrings();

    private String configBeanName;
    private String basePackage;

    @Override
    public final void postProcessBeanDefinitionRegistry(final BeanDefinitionRegistry registry) throws BeansException {
        // Checked here rather than in the setters, so a missing property fails when Spring
        // processes the registry.
        Preconditions.checkNotNull(configBeanName, "configBeanName property is required");
        Preconditions.checkNotNull(basePackage, "basePackage property is required");

        // One factory serves every registered service, so all of them share its default value and
        // parameter mapping providers.
        AppConfigServiceFactory factory = new AppConfigServiceFactory();
        // An interface found under two listed packages, such as a parent package and its child, is
        // registered once only.
        Set<Class<?>> registered = Sets.newHashSet();

        for (String singlePackage : PACKAGE_SPLITTER.split(basePackage)) {
            // Reflections scans everything under the package name, so child packages are included.
            Set<Class<?>> appConfigServices = new Reflections(singlePackage).getTypesAnnotatedWith(
                    AppConfigService.class);

            for (Class<?> interfaceToImplement : appConfigServices) {
                if (!registered.add(interfaceToImplement)) {
                    continue;
                }

                BeanDefinitionBuilder
                        builder = BeanDefinitionBuilder.genericBeanDefinition(ProxyFactoryBean.class);
                builder.addPropertyValue("factory", factory);
                builder.addPropertyValue("interfaceToImplement", interfaceToImplement);
                builder.addPropertyValue("configBeanName", configBeanName);

                // Built from the fully qualified interface name, so interfaces with the same
                // simple name in different packages get distinct bean names.
                String beanName = interfaceToImplement.getName() + "AppConfigServiceFactoryBean";

                BeanDefinition beanDefinition = builder.getBeanDefinition();
                registry.registerBeanDefinition(beanName, beanDefinition);
            }

            // Logs the full scan result for the package, including interfaces skipped above as
            // already registered.
            LOG.debug("Registered beans for the following AppConfigServices: {}", appConfigServices);
        }
    }

    /**
     * All work happens in the registry phase; nothing is changed on the bean factory.
     */
    @Override
    public final void postProcessBeanFactory(final ConfigurableListableBeanFactory beanFactory) throws BeansException {
        // empty
    }


    public String getConfigBeanName() {
        return configBeanName;
    }

    public void setConfigBeanName(final String configBeanName) {
        this.configBeanName = configBeanName;
    }

    public void setBasePackage(final String basePackage) {
        this.basePackage = basePackage;
    }

    /**
     * Factory bean through which each service proxy is created; its properties are filled from the
     * values added to the bean definition.
     */
    private static class ProxyFactoryBean extends AbstractFactoryBean<Object> implements ApplicationContextAware {

        private Class<?> interfaceToImplement;
        private String configBeanName;
        private AppConfigServiceFactory factory;

        private ApplicationContext applicationContext;

        @Override
        public final void setApplicationContext(final ApplicationContext applicationContext) throws BeansException {
            this.applicationContext = applicationContext;
        }

        public void setInterfaceToImplement(final Class<?> interfaceToImplement) {
            this.interfaceToImplement = interfaceToImplement;
        }

        public void setConfigBeanName(final String configBeanName) {
            this.configBeanName = configBeanName;
        }

        public void setFactory(final AppConfigServiceFactory factory) {
            this.factory = factory;
        }


        /**
         * Returning the interface lets Spring match this bean by type before the proxy exists.
         */
        @Override
        public final Class<?> getObjectType() {
            return interfaceToImplement;
        }

        @Override
        protected final Object createInstance() throws Exception {
            // Looked up at creation time, so the configuration bean can be defined anywhere in the
            // application context.
            Object bean = applicationContext.getBean(configBeanName);

            // An explicit check gives a message naming the bean instead of a bare
            // ClassCastException.
            if (!(bean instanceof Configuration)) {
                throw new IllegalStateException(
                        String
                                .format("Expected bean %s to be of type Configuration, but found: %s", configBeanName,
                                        bean));
            }

            return factory.createAppConfigService(interfaceToImplement, (Configuration) bean);
        }
    }
}
