package com.melvitix.uibs;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * A cache its subclass fills in updateCacheInner: on first use, when the application has started
 * and then every period (milliseconds). Readers hold lockCache; a refresh waits for them.
 */
public abstract class AutoFreshCachedData implements ApplicationListener {
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private volatile boolean loaded;
    private long period = 10 * 60 * 1000;
    private Timer timer;

    protected abstract void updateCacheInner();

    public void refresh() {
        lock.writeLock().lock();
        try {
            updateCacheInner();
            loaded = true;
        } finally {
            lock.writeLock().unlock();
        }
    }

    protected void lockCache() {
        if (!loaded) {
            refresh();
        }
        lock.readLock().lock();
    }

    protected void unlockCache() {
        lock.readLock().unlock();
    }

    public synchronized void onApplicationEvent(ApplicationEvent event) {
        if (event instanceof ContextRefreshedEvent && timer == null) {
            timer = new Timer(getClass().getName(), true);
            timer.schedule(new TimerTask() {
                public void run() {
                    try {
                        refresh();
                    } catch (RuntimeException e) {
                        LogFactory.getLog(AutoFreshCachedData.this.getClass()).error("fail_to_refresh_cache", e);
                    }
                }
            }, 0, period);
        } else if (event instanceof ContextClosedEvent && timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void setPeriod(long period) {
        this.period = period;
    }
}
