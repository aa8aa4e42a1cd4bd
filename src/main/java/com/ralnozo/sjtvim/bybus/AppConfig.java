/*
 * Static app settings: a public enabled flag, and a city code that is readable only through
 * getCityCode.
 */
package com.ralnozo.sjtvim.bybus;

public class AppConfig {

	public static boolean enabled;

	private static String city = "沈阳";
	private static int cityCode = 2101;

	private static boolean active = true;

	public static int getCityCode() {
		return cityCode;
	}
}
