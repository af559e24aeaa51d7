/*
 * Stand-in for the maker's domain library (de.fenrorel.domain), which can't be had: countries by
 * their ISO 3166-1 alpha-2 codes, only those in use.
 */
package de.fenrorel.domain.globalization;

/**
 * ISO 3166-1 alpha-2 country codes.
 */
public enum ISOCountryCode {
    AT,
    CH,
    DE
}
