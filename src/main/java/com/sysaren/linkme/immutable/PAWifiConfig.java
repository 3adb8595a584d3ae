package com.sysaren.linkme.immutable;

/**
 * Base of the app's configuration classes.
 */
public class PAWifiConfig {
}
