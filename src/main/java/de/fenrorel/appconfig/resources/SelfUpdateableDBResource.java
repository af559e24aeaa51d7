/*
 * Refreshes a database-backed configuration resource on a fixed schedule, with its start and stop
 * driven by Spring's SmartLifecycle. start wraps the inherited update() in a task that logs every
 * exception and swallows it. This matters because scheduleAtFixedRate stops all later runs once a
 * task throws, so one failed refresh would otherwise end the schedule. Both stop variants shut the
 * executor down and clear running. start replaces a shut-down executor, so a stop followed by a
 * start schedules again instead of being rejected.
 */
package de.fenrorel.appconfig.resources;

import de.fenrorel.appconfig.ConfigurationException;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.SmartLifecycle;

public class SelfUpdateableDBResource extends UpdateableDBResource implements SmartLifecycle {
    private static final Logger                 LOG            = LoggerFactory.getLogger(
            SelfUpdateableDBResource.class);
    private static final String                 SCHEDULER_NAME = "Online Configuration Scheduler";
    /**
     * Built at construction and replaced in start once shut down, because a shut-down executor
     * rejects new tasks.
     */
    private ScheduledThreadPoolExecutor         executor       = newExecutor();
    private final long                          updateInitialDelay;
    private final long                          updatePeriod;
    private final TimeUnit                      updateTimeUnit;
    /**
     * Set only after scheduling succeeds, so isRunning reports false if scheduleAtFixedRate
     * throws.
     */
    private boolean running;

    public SelfUpdateableDBResource(final ConfigurationManager configurationManager, final long updateInitialDelay,
            final long updatePeriod, final TimeUnit updateTimeUnit,
            final ResourceUpdateListener resourceUpdateListener) {
        super(configurationManager, resourceUpdateListener);
        this.updateInitialDelay = updateInitialDelay;
        this.updatePeriod = updatePeriod;
        this.updateTimeUnit = updateTimeUnit;
    }

    @Override
    public boolean isAutoStartup() {
        return true;
    }

    @Override
    public void stop(final Runnable callback) {
        LOG.info("Shutting down {}", SCHEDULER_NAME);
        // Interrupts a run in progress; a later start schedules on a new executor.
        this.executor.shutdownNow();
        this.running = false;

        // The container waits for this callback during asynchronous shutdown, so it must run even
        // though no work remains.
        callback.run();
    }

    @Override
    public boolean isRunning() {
        return this.running;
    }

    @Override
    public void start() {
        final Runnable updater = new Runnable() {
            @Override
            public void run() {
                try {
                    update();
                }
                catch (ConfigurationException ex) {
                    LOG.error("Error while trying to update online configuration.", ex);
                }
                catch (Throwable ex) {
                    LOG.error("Unexpected exception while trying to update online configuration.", ex);
                }
            }
        };

        LOG.info("Starting {} (scheduled each {} {})", new Object[] {SCHEDULER_NAME, updatePeriod, updateTimeUnit});
        if (this.executor.isShutdown()) {
            this.executor = newExecutor();
        }
        // Runs of one fixed-rate task never overlap; if a refresh outlasts the period, the next
        // one starts late rather than concurrently.
        this.executor.scheduleAtFixedRate(updater, updateInitialDelay, updatePeriod, updateTimeUnit);
        this.running = true;
    }

    @Override
    public void stop() {
        this.executor.shutdownNow();
        this.running = false;
    }

    private static ScheduledThreadPoolExecutor newExecutor() {
        // One core thread runs the single scheduled task.
        return new ScheduledThreadPoolExecutor(1, new DaemonThreadFactory("ConfigUpdater"));
    }

    @Override
    public int getPhase() {
        // Spring starts lower phases first and stops higher phases first, so this starts near the
        // end and stops near the beginning.
        return Integer.MAX_VALUE - 1;
    }
}
