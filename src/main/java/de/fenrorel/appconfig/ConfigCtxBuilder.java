/*
 * Builds one ConfigCtx through chained with-calls; each setter call writes into the same context
 * and returns the builder, so the context is filled in call order.
 */
package de.fenrorel.appconfig;

import de.fenrorel.domain.ShopFrontendType;
import de.fenrorel.domain.globalization.ISOCountryCode;

import java.util.Locale;

public class ConfigCtxBuilder {

    /**
     * Created once per builder; getConfigCtx returns this same object, so with-calls made after
     * that still change a context already handed out.
     */
    private final ConfigCtx ctx = new ConfigCtx();

    /**
     * Protected, so code outside the package and its subclasses gets builders through configCtx().
     */
    protected ConfigCtxBuilder() { }

    public static ConfigCtxBuilder configCtx() {
        return new ConfigCtxBuilder();
    }

    public ConfigCtx getConfigCtx() {
        return ctx;
    }

    public ConfigCtxBuilder withShopId(final Integer shopId) {
        ctx.setShopId(shopId);
        return this;
    }

    public ConfigCtxBuilder withAppDomainId(final Integer appDomainId) {
        ctx.setAppDomainId(appDomainId);
        return this;
    }

    public ConfigCtxBuilder withCountryCode(final ISOCountryCode countryCode) {
        ctx.setCountryCode(countryCode);
        return this;
    }

    public ConfigCtxBuilder withLocale(final Locale locale) {
        ctx.setLocale(locale);
        return this;
    }

    public ConfigCtxBuilder withShopFrontendType(final ShopFrontendType shopFrontendType) {
        ctx.setShopFrontendType(shopFrontendType);
        return this;
    }

    public ConfigCtxBuilder withFallback(final boolean fallback) {
        ctx.setFallback(fallback);
        return this;
    }

    public ConfigCtxBuilder withCustomContext(final String customContext) {
        ctx.setCustomContext(customContext);
        return this;
    }
}
