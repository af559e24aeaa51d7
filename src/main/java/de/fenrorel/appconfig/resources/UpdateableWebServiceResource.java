/*
 * Exposes configuration held by a ConfigServiceClient as a configuration resource. Lookups,
 * context listings and change-listener registration are all delegated to the client. update makes
 * the client pull fresh data and, only if that succeeds, notifies the optional
 * ResourceUpdateListener. The client's ConfigUpdateException is converted into the
 * ConfigurationException that callers of update expect.
 */
package de.fenrorel.appconfig.resources;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import de.fenrorel.appconfig.ConfigCtx;
import de.fenrorel.appconfig.ConfigurationException;
import de.fenrorel.config.client.ConfigServiceClient;
import de.fenrorel.config.client.listener.ConfigChangeListener;
import de.fenrorel.config.domain.context.ApplicationContext;
import de.fenrorel.config.domain.exception.ConfigUpdateException;
import de.fenrorel.utils.Pair;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateableWebServiceResource extends AbstractConfigurationResource {
    private static final Logger LOG = LoggerFactory.getLogger(UpdateableWebServiceResource.class);
    private final ConfigServiceClient    configServiceClient;
    private final ResourceUpdateListener resourceUpdateListener;

    public UpdateableWebServiceResource(final ConfigServiceClient configServiceClient,
            final ResourceUpdateListener resourceUpdateListener) {
        this.configServiceClient = configServiceClient;
        this.resourceUpdateListener = resourceUpdateListener;
    }

    public void update() throws ConfigurationException {
        try {
            LOG.debug("Updating configuration from central config service now...");
            this.configServiceClient.update();
        }
        catch (ConfigUpdateException e) {
            // Rethrowing here skips the listener notification below, so listeners only hear of
            // successful pulls.
            throw new ConfigurationException(e);
        }

        if (this.resourceUpdateListener != null) {
            LOG.debug("Notifying resourceUpdateListener of updated configuration.");
            this.resourceUpdateListener.onUpdate();
        }
    }

    @Override
    public Object getProperty(final String key, final ConfigCtx ctx) {
        // ctx must be non-null, because its custom context is read and passed alongside it.
        return configServiceClient.getValue(key, ctx, ctx.getCustomContext());
    }

    @Override
    public Set<ConfigCtx> getSpecifiedContexts(final String key) {
        final Set<Pair<ApplicationContext, String>> contexts = configServiceClient.getSpecifiedContexts(key);

        // A null from the client is passed through as null rather than turned into an empty set.
        if (contexts == null) {
            return null;
        }

        // Each pair becomes a ConfigCtx from its first and second parts; for example, a pair of an
        // application context A and "x" yields new ConfigCtx(A, "x"). The lazy transform is copied
        // once into a new HashSet, which drops pairs that map to equal contexts.
        return Sets.newHashSet(Iterables.transform(contexts,
                new Function<Pair<ApplicationContext, String>, ConfigCtx>() {
                    @Override
                    public ConfigCtx apply(final Pair<ApplicationContext, String> context) {
                        return new ConfigCtx(context.getFirst(), context.getSecond());
                    }
                }));
    }

    @Override
    public void registerConfigChangeListener(final ConfigChangeListener listener, final Set<String> keyPrefixes) {
        // Registration is delegated to the client; this resource keeps no listener list itself.
        configServiceClient.registerConfigChangeListener(listener, keyPrefixes);
    }
}
