/*
 * Supplies the upgrade link through one static method returning a constant string.
 */
package com.prilarel;

public class ConfigProvider {
	public static String getUpgradeUrl() {
		return "";
	}
}
