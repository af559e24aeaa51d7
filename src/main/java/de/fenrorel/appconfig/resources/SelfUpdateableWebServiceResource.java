/*
 * Pulls configuration from the central config service on a fixed schedule, with its start and stop
 * driven by Spring's SmartLifecycle. start builds a task that calls the inherited update() and
 * logs any exception instead of letting it escape. This keeps later runs alive, because a
 * fixed-rate task that throws is never run again. The stop methods shut the executor down and
 * clear running. start then swaps in a fresh executor if the current one is shut down, so the
 * component can be stopped and started repeatedly.
 */
package de.fenrorel.appconfig.resources;

import de.fenrorel.appconfig.ConfigurationException;
import de.fenrorel.config.client.ConfigServiceClient;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.SmartLifecycle;

public class SelfUpdateableWebServiceResource extends UpdateableWebServiceResource implements SmartLifecycle {
    private static final Logger                 LOG            = LoggerFactory.getLogger(
            SelfUpdateableWebServiceResource.class);
    private static final String                 SCHEDULER_NAME = "Config Service Configuration Scheduler";
    /**
     * Created eagerly with the instance; start replaces it whenever a stop has shut it down.
     */
    private ScheduledThreadPoolExecutor         executor       = newExecutor();
    private final long                          updateInitialDelay;
    private final long                          updatePeriod;
    private final TimeUnit                      updateTimeUnit;
    /**
     * Reported by isRunning; set only once scheduling returns without throwing.
     */
    private boolean running;

    public SelfUpdateableWebServiceResource(final ConfigServiceClient configServiceClient,
            final long updateInitialDelay, final long updatePeriod, final TimeUnit updateTimeUnit,
            final ResourceUpdateListener resourceUpdateListener) {
        super(configServiceClient, resourceUpdateListener);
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
        // Interrupts a pull in progress; a shut-down executor rejects any later schedule, so start
        // makes a new one.
        this.executor.shutdownNow();
        this.running = false;

        // Must always be invoked so the container's asynchronous shutdown can continue.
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
                    // Update failures from the service client arrive here wrapped as
                    // ConfigurationException by the parent's update.
                    LOG.error("Error while trying to update configuration from central Config Service", ex);
                }
                catch (Throwable ex) {
                    // Any other throwable is caught too, since letting it out would suppress every
                    // later pull.
                    LOG.error("Strange exception while trying to update configuration from central Config Service.",
                        ex);
                }
            }
        };

        LOG.info("Starting {} (scheduled each {} {})", new Object[] {SCHEDULER_NAME, updatePeriod, updateTimeUnit});
        if (this.executor.isShutdown()) {
            this.executor = newExecutor();
        }
        // With scheduleAtFixedRate a slow pull delays the next run instead of overlapping it.
        this.executor.scheduleAtFixedRate(updater, updateInitialDelay, updatePeriod, updateTimeUnit);
        this.running = true;
    }

    @Override
    public void stop() {
        this.executor.shutdownNow();
        this.running = false;
    }

    private static ScheduledThreadPoolExecutor newExecutor() {
        // Single core thread for the one scheduled pull task.
        return new ScheduledThreadPoolExecutor(1, new DaemonThreadFactory("ConfigServiceUpdater"));
    }

    @Override
    public int getPhase() {
        // A high phase makes Spring start this late and stop it early relative to lower-phase
        // beans.
        return Integer.MAX_VALUE - 1;
    }
}
