/*
 * Loads an XML properties stream and replaces each key in the given array, in place, with its
 * value, or with defaultText when the key is missing.
 */
package com.jalveza.yiqisi2107.game.utils;

import java.io.InputStream;
import java.util.Properties;

public class PropertyReader {
	private Properties props = new Properties();
	private String defaultText = "";
	private String fallbackText = "";

	public PropertyReader() throws Exception {
	}

	public String[] readProperties(InputStream fstream, String[] aText)
			throws Exception {
		try {
			props.loadFromXML(fstream);
		} finally {
			// The stream is closed even when parsing fails, so the caller must not use it
			// afterwards.
			fstream.close();
		}

		for (int c = 0; c < aText.length; ++c) {
			aText[c] = props.getProperty(aText[c], defaultText);
		}

		return aText;
	}
}
