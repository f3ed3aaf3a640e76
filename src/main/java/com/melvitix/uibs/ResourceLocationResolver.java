/*
 * Holds an array of Spring resources set through configuration and returns that same array to
 * callers.
 */
package com.melvitix.uibs;

import org.springframework.core.io.Resource;

public class ResourceLocationResolver {

    private Resource[] locations;

    public Resource[] getLocations() {
        return locations;
    }

    public void setLocations(Resource[] locations) {
        this.locations = locations;
    }

}
