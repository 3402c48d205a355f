package com.solnovik.confpal.c.util;

import android.graphics.Color;
import android.util.Patterns;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * Null-safe string helpers; none of them throws.
 */
public class StringUtil {

    /**
     * Matches a tag whose name starts with a letter, or a named or numeric entity. A lone "<" or
     * "3 < 4" does not match, because a letter and a closing ">" must follow it.
     */
    private static final Pattern HTML_TAG = Pattern.compile("<\\s*/?\\s*[a-zA-Z][^>]*>|&[a-zA-Z]+;|&#[0-9]+;");

    /**
     * True for null, "" and text made only of white space.
     */
    public static boolean isEmpty(String str) {
        // trim() drops every char up to ' ', including tabs, newlines and control chars, so "\t\n"
        // counts as empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Trimmed text, "" for null.
     */
    public static String myTrim(String str) {
        return str == null ? "" : str.trim();
    }

    public static String getTextStringTrim(EditText et) {
        return et.getText().toString().trim();
    }

    /**
     * URL-encodes a file name for a query value, with spaces as %20; "" for null.
     */
    public static String encodeUTF8ForPath(String str) {
        if (str == null) {
            return "";
        }
        try {
            // URLEncoder writes a space as "+" and a literal "+" as "%2B", so the replace changes
            // only the spaces: "my file+1.pdf" gives "my%20file%2B1.pdf".
            return URLEncoder.encode(str, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform has UTF-8, so this branch is not expected to run; it would
            // return the text unencoded.
            return str;
        }
    }

    /**
     * Colours are stored as the decimal RRRGGGBBB (for example 255000000 is red); 0 stays 0
     * (transparent), as in Configuration.getUIColor.
     */
    public static int convertToAndroidColor(int color) {
        if (color == 0) {
            return 0;
        }
        // Example: 255128000 gives red 255, green 128, blue 0. Each three-digit part must be
        // 0..255, and every nonzero value comes out fully opaque.
        return Color.rgb(color / 1000000, (color / 1000) % 1000, color % 1000);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; "" for null.
     */
    public static String md5Str(String str) {
        if (str == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The & 0xff makes the byte unsigned, so -1 prints "ff" and not "ffffffff". %02x
                // pads to two digits, so the result is always 32 chars.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are required on every Java platform, so neither catch is expected to
            // run.
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * defaultValue for null or text that is not an integer.
     */
    public static int parseInt(String str, int defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        try {
            // The trim lets " 42 " parse. "4.2", "", "0x10" and values outside the int range give
            // defaultValue.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * True when the text starts with http:// or https:// (any case).
     */
    public static boolean isAUrl(String str) {
        if (str == null) {
            return false;
        }
        String lower = str.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * True when the text holds an HTML tag or entity.
     */
    public static boolean isHtml(String str) {
        return str != null && HTML_TAG.matcher(str).find();
    }

    public static boolean isValidEmail(String str) {
        return str != null && Patterns.EMAIL_ADDRESS.matcher(str.trim()).matches();
    }

    /**
     * True for an http or https URL with a host, for example https://www.eventhub.example.
     */
    public static boolean checkURL(String str) {
        if (!isAUrl(str)) {
            return false;
        }
        try {
            URL url = new URL(str.trim());
            return isNotEmpty(url.getHost());
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * The non-empty parts on separate lines: street1, street2, "city, state zip", country; "" when
     * every part is empty.
     */
    public static String getFullAddress(String street1, String street2, String city, String state,
            String zip, String country) {
        StringBuilder cityLine = new StringBuilder(myTrim(city));
        if (isNotEmpty(state)) {
            // The separators go in only when something precedes them: "Town", "ST", "12345" gives
            // "Town, ST 12345", and "", "ST", "12345" gives "ST 12345".
            if (cityLine.length() > 0) {
                cityLine.append(", ");
            }
            cityLine.append(myTrim(state));
        }
        if (isNotEmpty(zip)) {
            if (cityLine.length() > 0) {
                cityLine.append(" ");
            }
            cityLine.append(myTrim(zip));
        }
        return join("\n", street1, street2, cityLine.toString(), country);
    }

    /**
     * "city, state, country" without the empty parts; "" (never null) when all are empty.
     */
    public static String getHalfFullAddress(String city, String state, String country) {
        return join(", ", city, state, country);
    }

    /**
     * "star+.png" gives "star+"; a name without an extension is returned as is.
     */
    public static String getNameWithoutExt(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name such as ".nomedia" whole. Only the last dot counts, so
        // "a.b.c" gives "a.b".
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /**
     * Key of a time period for maps of sessions: both times are HHMM ints (below 10000), so
     * 900 and 1030 give 9001030.
     */
    public static int getTimeKey(int startTime, int endTime) {
        // The largest key is 9999 * 10000 + 9999 = 99999999, which fits an int. Keys sort by start
        // time, then by end time.
        return startTime * 10000 + endTime;
    }

    private static String join(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (isNotEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                // Blank parts are skipped and kept parts are trimmed, so no separator ever leads,
                // trails or doubles up.
                sb.append(part.trim());
            }
        }
        return sb.toString();
    }
}
