/*
 * Carries the context a configuration lookup runs in. It holds the inherited application context
 * dimensions, a custom context string and a fallback flag. The copy constructor copies all three
 * parts. equals and hashCode both cover the inherited state, customContext and fallback, so two
 * contexts that differ only in the flag are not equal.
 */
package de.fenrorel.appconfig;

import com.google.common.base.Objects;

import de.fenrorel.config.domain.context.ApplicationContext;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Lookup context: the application context dimensions plus a custom context and whether a general
 * value may stand in where no specific one is configured.
 */
public class ConfigCtx extends ApplicationContext {

    private String customContext;
    /**
     * Starts as true, so a context built by any constructor except the copy constructor allows
     * fallback until setFallback(false) is called.
     */
    private boolean fallback = true;

    public ConfigCtx() { }

    public ConfigCtx(final Integer appDomainId) {
        setAppDomainId(appDomainId);
    }

    public ConfigCtx(final ConfigCtx ctx) {
        // The two-argument constructor leaves fallback at its default of true, so the source's
        // flag is copied afterwards; without the next line a copy of a non-fallback context would
        // silently allow fallback.
        this(ctx, ctx.getCustomContext());
        this.fallback = ctx.isFallback();
    }

    public ConfigCtx(final ApplicationContext applicationContext, final String customContext) {
        super(applicationContext);
        this.customContext = customContext;
    }

    public String getCustomContext() {
        return customContext;
    }

    public void setCustomContext(final String customContext) {
        this.customContext = customContext;
    }

    public boolean isFallback() {
        return fallback;
    }

    public void setFallback(final boolean fallback) {
        this.fallback = fallback;
    }

    @Override
    public boolean equals(final Object obj) {
        // The cast below is reached only once super.equals has accepted obj, so both the null case
        // and the inherited dimensions are decided there first.
        if (!super.equals(obj)) {
            return false;
        }
        final ConfigCtx other = (ConfigCtx) obj;
        return fallback == other.fallback && Objects.equal(customContext, other.customContext);
    }

    @Override
    public int hashCode() {
        // Mixes the same three parts that equals compares, so equal contexts always hash alike.
        return Objects.hashCode(super.hashCode(), customContext, fallback);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
