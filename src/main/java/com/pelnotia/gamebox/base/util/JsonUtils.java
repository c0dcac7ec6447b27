/*
 * Lenient readers over org.json objects that never throw JSONException to callers. getString and
 * getJsonObject accept dotted paths such as "data.user.name", walking one nested object per
 * segment. The numeric getters read the value through getString, parse it, and fall back to zero
 * or a given default when it is missing, empty, JSON null or unparsable.
 */
package com.pelnotia.gamebox.base.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonString 解析
 *
 */

public class JsonUtils {

    /**
     * Parses the string form of the value. For example, "3.5" gives 3.5, while a missing key, ""
     * or "abc" gives 0.0.
     */
    public static Double getDouble(JSONObject json, String key) {
        String s = getString(json, key);
        double v = 0L;
        if (TextUtils.isEmpty(s)) {
            return v;
        } else {
            try {
                v = Double.parseDouble(s);
            } catch (Exception e) {
                return v;

            }
        }
        return v;
    }

    /**
     * Same fallbacks as getDouble, producing a float.
     */
    public static Float getFloat(JSONObject json, String key) {
        String s = getString(json, key);
        float v = 0L;
        if (TextUtils.isEmpty(s)) {
            return v;
        } else {
            try {
                v = Float.parseFloat(s);
            } catch (Exception e) {
                return v;
            }
        }
        return v;
    }

    /**
     * Integer.parseInt rejects decimals, so a JSON value 12.5 or "12.0" yields 0, while 12 or "12"
     * yields 12.
     */
    public static Integer getInt(JSONObject json, String key) {
        String s = getString(json, key);
        int v = 0;
        if (TextUtils.isEmpty(s)) {
            return v;
        } else {
            try {
                v = Integer.parseInt(s);
            } catch (Exception e) {
                return v;
            }
        }
        return v;
    }

    /**
     * Returns defaultV, which may itself be null, for a missing, empty or unparsable value.
     */
    public static Integer getIntOrDefault(JSONObject json, String key, Integer defaultV) {
        String s = getString(json, key);
        Integer v = defaultV;
        if (TextUtils.isEmpty(s)) {
            return v;
        } else {
            try {
                v = Integer.parseInt(s);
            } catch (Exception e) {
                return v;
            }
        }
        return v;
    }

    /**
     * Every segment of a dotted path must exist, and the last must hold an object. A missing
     * segment, a non-object value, or a null json or key gives null.
     */
    public static JSONObject getJsonObject(JSONObject json, String key) {
        if (json == null || TextUtils.isEmpty(key)) {
            return null;
        }
        JSONObject v = null;

        try {

            if (key.contains(".")) {
                String[] keys = key.split("\\.");
                for (int i = 0; i < keys.length; i++) {
                    String childKey = keys[i];
                    if (json.has(childKey)) {
                        if (i == keys.length - 1) {
                            v = json.getJSONObject(childKey);
                        } else {
                            json = json.getJSONObject(childKey);
                        }
                    } else {
                        return null;
                    }

                }
                return v;
            } else {
                if (json.has(key)) {
                    v = json.getJSONObject(key);
                }
                if ("null".equals("" + v)) {
                    return null;
                }
            }

            return v;
        } catch (Exception e) {
            return v;
        }
    }

    public static Long getLongOrDefault(JSONObject json, String key, Long defaultV) {
        String s = getString(json, key);
        Long v = defaultV;
        if (TextUtils.isEmpty(s)) {
            return v;
        } else {
            try {
                v = Long.parseLong(s);
            } catch (Exception e) {
                return v;
            }
        }
        return v;
    }

    /**
     * A null json gives null. A missing plain key gives null, but a missing dotted-path segment
     * gives "". JSON null (read back as the text "null") and a non-object intermediate segment
     * also give "". Example: "data.user.name" on {"data":{"user":{"name":"x"}}} gives "x".
     */
    public static String getString(JSONObject json, String key) {
        if (json == null) {
            return null;
        }

        String v = null;
        try {

            if (key.contains(".")) {
                String[] keys = key.split("\\.");
                for (int i = 0; i < keys.length; i++) {
                    String childKey = keys[i];
                    if (json.has(childKey)) {
                        if (i == keys.length - 1) {
                            v = json.getString(childKey);
                        } else {
                            json = json.getJSONObject(childKey);
                        }
                    } else {
                        return "";
                    }

                }
                if ("null".equals(v)) {
                    return "";
                }
                return v;
            } else {
                if (json.has(key)) {
                    v = json.getString(key);
                }
                if ("null".equals(v)) {
                    return "";
                }
            }

            return v;
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Both null and "" from getString fall back to defaultStr.
     */
    public static String getStringOrDefault(JSONObject json, String key, String defaultStr) {
        String v = getString(json, key);
        if (TextUtils.isEmpty(v)) {
            return defaultStr;
        }
        return v;
    }

    /**
     * Returns null for empty input or text that is not a valid JSON array.
     */
    public static JSONArray parseJsonArray(String result) {
        JSONArray jArray = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                jArray = new JSONArray(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jArray;
    }
}
