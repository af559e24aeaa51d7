/*
 * Yields an iterator of lookup keys for a property and shop id.
 */
package de.fenrorel.appconfig;

import java.util.Iterator;

public interface RetrievalStrategy {

	Iterator<?> keys(String propertyName, Integer shopId);
}
