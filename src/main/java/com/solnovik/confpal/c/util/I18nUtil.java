package com.solnovik.confpal.c.util;

import android.content.Context;

/**
 * Localised string resources.
 */
public class I18nUtil {

    public static String getStr(Context context, int resId) {
        // An unknown resId throws Resources.NotFoundException.
        return context.getString(resId);
    }

    /**
     * Reads a string resource holding a number; defaultValue when it does not parse.
     */
    public static int getInt(Context context, int resId, int defaultValue) {
        // Only a parse failure gives defaultValue; a missing resource still throws.
        return StringUtil.parseInt(context.getString(resId), defaultValue);
    }
}
