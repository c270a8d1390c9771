/*
 * Holds static string constants only; the private constructor keeps the class from being
 * instantiated.
 */
package com.rensaria.android.apps.lion.util;

/**
 * Identifiers the app sends with its searches and seller click-outs so the shopping site can
 * attribute the traffic: the publisher id and the campaign keyword (null sends no keyword).
 */
public final class Consts {

	public static final String PUBLISHER_ID = "lion_android";

	public static final String CAMP_KEYWD = "lion_android_app";

	private Consts() {
	}
}
