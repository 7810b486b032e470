/*
 * Treats null, empty and whitespace-only strings alike as empty.
 */
package com.game.xg.lib.update.utils;

public class StringUtils {
	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}
}
