package com.melvitix.pe.accesscontrol;

/**
 * An item counted on each add, whose access date starts its expiry.
 */
public interface DelayControlItem extends ResourceItem {
    int getCounter();

    void setCounter(int counter);

    long getAccessDate();

    void setAccessDate(long accessDate);
}
