package com.melvitix.pe.service.id;

/**
 * Ids as Strings of a sequence that starts from the clock's milliseconds at start, so that they
 * stay unique across restarts.
 */
public class TimeSequenceIdFactory implements IdFactory {
    private long sequence = System.currentTimeMillis();

    public synchronized Object generate() {
        return String.valueOf(++sequence);
    }
}
