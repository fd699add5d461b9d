package com.prilevio.plat.entrance;

/**
 * The kind of platform the SDK serves, stored by name (UrlUtils.getPlatformType).
 */
public enum PlatformType {
    /**
     * Stored by name, so renaming this constant stops stored values from matching it.
     */
    GAMESWORD
}
