package de.fenrorel.appconfig.resources;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates daemon threads named after the given name, so that update threads never keep the JVM
 * alive.
 */
public class DaemonThreadFactory implements ThreadFactory {

    private final String name;
    /**
     * Atomic, so concurrent calls never share a number; the first thread gets "name-1", the next
     * "name-2".
     */
    private final AtomicInteger count = new AtomicInteger();

    public DaemonThreadFactory(final String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        final Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
        // This must be set before the thread starts; here it has not started yet.
        thread.setDaemon(true);
        return thread;
    }
}
