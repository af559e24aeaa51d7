/*
 * Stand-in for the maker's database library (de.fenrorel.dbutils), which can't be had.
 */
package de.fenrorel.dbutils.sproc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the database function that a BaseStoredProcedure subclass calls.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SProc {
    String name();

    String resultName();
}
