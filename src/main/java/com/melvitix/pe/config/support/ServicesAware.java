package com.melvitix.pe.config.support;

import java.util.Map;

/**
 * A bean that is handed the named services (name to service) at start.
 */
public interface ServicesAware {
    void setServices(Map services);
}
