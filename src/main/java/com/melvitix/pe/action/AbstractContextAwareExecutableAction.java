package com.melvitix.pe.action;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * An executable action that is handed the Spring application context it lives in.
 */
public abstract class AbstractContextAwareExecutableAction extends AbstractExecutableAction
        implements ApplicationContextAware {
    private ApplicationContext applicationContext;

    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    protected ApplicationContext getApplicationContext() {
        return applicationContext;
    }
}
