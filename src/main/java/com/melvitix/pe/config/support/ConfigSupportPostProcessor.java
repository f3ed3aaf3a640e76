/*
 * Spring calls postProcessBeforeInitialization for each bean before its init methods, and it
 * injects beans looked up by name in the factory that setBeanFactory handed over;
 * postProcessAfterInitialization returns beans unchanged.
 */
package com.melvitix.pe.config.support;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.orm.ibatis.SqlMapClientOperations;

/**
 * Hands the SQL map and the services map (the bean "services") to the beans that declare them.
 */
public class ConfigSupportPostProcessor implements BeanPostProcessor, BeanFactoryAware {
    private BeanFactory beanFactory;

    public void setBeanFactory(BeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }

    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        if (bean instanceof SqlMapAware) {
            // The id picks the bean name: an id "loan" asks for "loanSqlMap", while a null id, or
            // a bean that is no SqlMapIdResolver, gets "sqlMap".
            String id = bean instanceof SqlMapIdResolver ? ((SqlMapIdResolver) bean).getSqlMapId() : null;
            ((SqlMapAware) bean).setSqlMap(
                    (SqlMapClientOperations) beanFactory.getBean(id == null ? "sqlMap" : id + "SqlMap"));
        }
        if (bean instanceof ServicesAware) {
            ((ServicesAware) bean).setServices((Map) beanFactory.getBean("services"));
        }
        return bean;
    }

    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        return bean;
    }
}
