package de.fenrorel.appconfig.proxy.scan;

import de.fenrorel.appconfig.proxy.annotation.AppConfigService;
import de.fenrorel.appconfig.proxy.annotation.DefaultStringValue;

/**
 * An AppConfigService found by the class path scan in ClassPathScanningAppConfigServiceFactoryTest.
 */
@AppConfigService(namespace = "scanned")
public interface ScannedSettings {

    /**
     * Returned when scanned.name is not set.
     */
    @DefaultStringValue("unnamed")
    String name();
}
