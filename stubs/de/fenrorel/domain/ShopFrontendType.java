/*
 * Stand-in for the maker's domain library (de.fenrorel.domain), which can't be had: the shop
 * frontend types that this library's users name.
 */
package de.fenrorel.domain;

/**
 * Kind of shop frontend a request comes from.
 */
public enum ShopFrontendType {
    MOBILE
}
