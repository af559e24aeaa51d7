/*
 * Stand-in for the maker's database library (de.fenrorel.dbutils), which can't be had.
 */
package de.fenrorel.dbutils.sproc;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One named, typed parameter of a stored procedure call.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface SProcParameter {
    String name();

    SqlType type();
}
