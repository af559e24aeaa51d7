/*
 * Stand-in for the maker's database library (de.fenrorel.dbutils), which can't be had.
 */
package de.fenrorel.dbutils.sproc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The parameters of the function that a BaseStoredProcedure subclass calls, in call order.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SProcParameters {
    SProcParameter[] value();
}
