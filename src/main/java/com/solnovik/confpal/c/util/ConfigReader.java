package com.solnovik.confpal.c.util;

import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Per-build settings read from config.properties on the class path (src/main/resources). It has no
 * Context, because ConfForApp reads it from static initialisers.
 */
public class ConfigReader {
    public static final String LOG_PREFIX_CONFPAL = "ConfigReader";

    private static final String CONFIG_FILE = "config.properties";

    /**
     * Loaded once at class initialisation. If the file is missing or unreadable, it stays empty
     * and the getters return null, false and 0.
     */
    private static final Properties properties = new Properties();

    static {
        try {
            InputStream in = ConfigReader.class.getClassLoader().getResourceAsStream(CONFIG_FILE);
            if (in == null) {
                Log.e(LOG_PREFIX_CONFPAL, CONFIG_FILE + " not found on the class path");
            } else {
                try {
                    // Read through a UTF-8 Reader, because Properties.load(InputStream) assumes
                    // ISO-8859-1.
                    properties.load(new InputStreamReader(in, "UTF-8"));
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "Could not read " + CONFIG_FILE + ": " + e);
        }
    }

    /**
     * The trimmed value, or null when the key is absent.
     */
    public static String getConfigString(String key) {
        String value = properties.getProperty(key);
        // Properties keep trailing spaces in values; trim drops them.
        return value == null ? null : value.trim();
    }

    /**
     * True only for the value "true" (any case).
     */
    public static boolean getConfigBoolean(String key) {
        return Boolean.parseBoolean(getConfigString(key));
    }

    /**
     * 0 when the key is absent or not an integer.
     */
    public static int getConfigInt(String key) {
        return StringUtil.parseInt(getConfigString(key), 0);
    }
}
