package com.melvitix.pe.accesscontrol;

import java.util.Map;

/**
 * Items by unique id.
 */
public interface ResourceList {
    ResourceItem get(String uniqueId);

    /**
     * The items whose ids match the regular expression, all of them for null.
     */
    Map find(String patternString);

    void add(String uniqueId, ResourceItem item);

    boolean remove(String uniqueId);
}
