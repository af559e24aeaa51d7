/*
 * Stand-in for the maker's config-service domain library (de.fenrorel.config.domain), which can't
 * be had: the context dimensions a configuration value may be specified for.
 */
package de.fenrorel.config.domain.context;

import com.google.common.base.Objects;

import de.fenrorel.domain.ShopFrontendType;
import de.fenrorel.domain.globalization.ISOCountryCode;

import java.util.Locale;

/**
 * Shop id, app domain id, country, locale and shop frontend type of a request; unset dimensions
 * are null.
 */
public class ApplicationContext {

    private Integer shopId;
    private Integer appDomainId;
    private ISOCountryCode countryCode;
    private Locale locale;
    private ShopFrontendType shopFrontendType;

    public ApplicationContext() { }

    public ApplicationContext(final ApplicationContext other) {
        this.shopId = other.shopId;
        this.appDomainId = other.appDomainId;
        this.countryCode = other.countryCode;
        this.locale = other.locale;
        this.shopFrontendType = other.shopFrontendType;
    }

    public Integer getShopId() {
        return shopId;
    }

    public void setShopId(final Integer shopId) {
        this.shopId = shopId;
    }

    public Integer getAppDomainId() {
        return appDomainId;
    }

    public void setAppDomainId(final Integer appDomainId) {
        this.appDomainId = appDomainId;
    }

    public ISOCountryCode getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(final ISOCountryCode countryCode) {
        this.countryCode = countryCode;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(final Locale locale) {
        this.locale = locale;
    }

    public ShopFrontendType getShopFrontendType() {
        return shopFrontendType;
    }

    public void setShopFrontendType(final ShopFrontendType shopFrontendType) {
        this.shopFrontendType = shopFrontendType;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final ApplicationContext other = (ApplicationContext) obj;
        return Objects.equal(shopId, other.shopId) && Objects.equal(appDomainId, other.appDomainId)
                && countryCode == other.countryCode && Objects.equal(locale, other.locale)
                && shopFrontendType == other.shopFrontendType;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(shopId, appDomainId, countryCode, locale, shopFrontendType);
    }
}
