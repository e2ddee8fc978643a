/*
 * Returns a new random UUID in its standard 36-character hyphenated form.
 */
package com.drasania.utils;

import java.util.UUID;

public class UUIDHelper {
	public static String getUUID()
	{
		UUID uuid=UUID.randomUUID();
		String str = uuid.toString();
		return str;
	}
}
