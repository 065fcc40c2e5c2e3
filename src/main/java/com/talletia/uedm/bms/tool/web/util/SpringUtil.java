package com.talletia.uedm.bms.tool.web.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/**
 * Spring Util to implement spring actions
 *
 */
@Component
public class SpringUtil implements ApplicationContextAware {

    /**
     * Injected application context
     */
    private static ApplicationContext CONTEXT;

    /**
     * Environment of the application context
     */
    private static Environment ENVIRONMENT;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Spring sets these when it creates this component; the static getters fail until then.
        CONTEXT = applicationContext;
        ENVIRONMENT = applicationContext.getEnvironment();
    }

    /**
     * To get Application Context data
     *
     * @return
     */
    public static ApplicationContext getApplicationContext() {
        // Throws IllegalStateException if called before the context is injected.
        assertApplicationContext();

        return CONTEXT;
    }

    /**
     * To get Bean data
     *
     * @param beanName
     * @return
     */
    public static Object getBean(String beanName) {
        return getApplicationContext().getBean(beanName);
    }

    /**
     * To get Bean by its type
     *
     * @param requiredType
     * @param <T>
     * @return
     */
    public static <T> T getBean(Class<T> requiredType) {
        assertApplicationContext();

        return getApplicationContext().getBean(requiredType);
    }

    /**
     * To get Spring Property value
     *
     * @param propertyName
     * @return
     */
    public static String getSpringProperty(String propertyName) {
        // Spring's Assert throws IllegalArgumentException here if the environment is not yet set.
        Assert.notNull(ENVIRONMENT, "Environment is null");

        return ENVIRONMENT.getProperty(propertyName);
    }

    public static void assertApplicationContext() {
        if (null == CONTEXT) {
            throw new IllegalStateException("application context inject fail");
        }
    }
}
