/*
 * Plain mutable bean for one stored configuration value: an id, the key and its value, and the app
 * domain, country and language the value applies to. It is filled through setters and read through
 * getters, with no validation and no derived state.
 */
package de.fenrorel.appconfig;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * One configured value as stored in the database, with the app domain, country or language it is
 * meant for.
 */
public class ConfigurationEntry {

    /**
     * Boxed like appDomainId, so it stays null until a setter is called.
     */
    private Integer id;
    private Integer appDomainId;
    private String key;
    private String value;
    /**
     * A boxed Boolean, so besides true and false it may be null when never set; unboxing it
     * directly would throw in that case.
     */
    private Boolean onlineUpdateable;
    private String countryCode;
    private String languageCode;

    public Integer getId() {
        return id;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public Integer getAppDomainId() {
        return appDomainId;
    }

    public void setAppDomainId(final Integer appDomainId) {
        this.appDomainId = appDomainId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public Boolean getOnlineUpdateable() {
        return onlineUpdateable;
    }

    public void setOnlineUpdateable(final Boolean onlineUpdateable) {
        this.onlineUpdateable = onlineUpdateable;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(final String countryCode) {
        this.countryCode = countryCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(final String languageCode) {
        this.languageCode = languageCode;
    }

    @Override
    public String toString() {
        // Reflection-based, so a field added later appears in the output without changing this
        // method.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
