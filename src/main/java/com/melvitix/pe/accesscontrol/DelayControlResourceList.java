/*
 * Keeps items in insertion order in one map guarded by the instance lock, and drops expired ones
 * lazily: get removes an expired entry when it is looked up, and find sweeps the whole map. add
 * reads the listed item through get, so an expired predecessor passes no count on. isDelayed also
 * builds on get, so expiry ends a delay as well.
 */
package com.melvitix.pe.accesscontrol;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Items in memory. Adding an id that is listed counts up the listed item's counter into the new
 * one; an item expires "expiry" milliseconds after its access date (0: never). An id is delayed
 * while its item has reached maxCounter.
 */
public class DelayControlResourceList implements ResourceList {
    private final Map items = new LinkedHashMap();
    private long expiry;
    private int maxCounter = 3;

    public synchronized ResourceItem get(String uniqueId) {
        ResourceItem item = (ResourceItem) items.get(uniqueId);
        if (isExpired(item)) {
            items.remove(uniqueId);
            return null;
        }
        return item;
    }

    public synchronized Map find(String patternString) {
        Map result = new HashMap();
        for (Iterator i = items.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            if (isExpired((ResourceItem) entry.getValue())) {
                i.remove();
            } else if (patternString == null || Pattern.matches(patternString, (String) entry.getKey())) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    public synchronized void add(String uniqueId, ResourceItem item) {
        ResourceItem listed = get(uniqueId);
        if (listed instanceof DelayControlItem && item instanceof DelayControlItem) {
            ((DelayControlItem) item).setCounter(((DelayControlItem) listed).getCounter() + 1);
        }
        items.put(uniqueId, item);
    }

    public synchronized boolean remove(String uniqueId) {
        return items.remove(uniqueId) != null;
    }

    public boolean isDelayed(String uniqueId) {
        ResourceItem item = get(uniqueId);
        return item instanceof DelayControlItem && ((DelayControlItem) item).getCounter() >= maxCounter;
    }

    private boolean isExpired(ResourceItem item) {
        // Only DelayControlItems expire, and only when expiry is positive; an item whose age is
        // exactly expiry ms is still kept.
        return expiry > 0 && item instanceof DelayControlItem
                && System.currentTimeMillis() - ((DelayControlItem) item).getAccessDate() > expiry;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void setMaxCounter(int maxCounter) {
        this.maxCounter = maxCounter;
    }
}
