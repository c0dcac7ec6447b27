/*
 * Static helpers that read and write org.json values, with most readers catching failures and
 * falling back to null, an empty value or a caller default. getJSONObject, getJSONArray and
 * getString walk dotted keys such as "data.user.name" one object at a time. The boolean and
 * numeric getters all parse the text that getString returns, so they share its handling of missing
 * keys and JSON nulls. toObject and toList fill plain classes by reflection, calling each other
 * for nested objects and arrays.
 */
package com.pelnotia.gamebox.ad.util;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
    /**
     * Tag for the Log calls made while toObject maps fields.
     */
    private static String TAG = JSONUtil.class.getName();

    /**
     * Null objects and empty keys are ignored. With a null value the standard org.json put removes
     * the key. A JSONException from put is printed and dropped, leaving json unchanged.
     */
    public static void put(JSONObject json, String key, Object value) {
        if (json == null || TextUtils.isEmpty(key)) return;
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null values are skipped rather than appended, so later values take lower indices than their
     * position in the calls.
     */
    public static void add(JSONArray json, Object value) {
        if (json == null) return;
        if (value != null)
            json.put(value);
    }

    /**
     * Only JSONException is caught: an out-of-range index or a non-object element gives null, but
     * jsonArray itself must be non-null.
     */
    public static JSONObject getJSONObjectAt(JSONArray jsonArray, int index) {
        try {
            return jsonArray.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        if (json == null || TextUtils.isEmpty(key)) return null;
        JSONObject result = null;
        try {
            // Every segment but the last must hold an object. For "data.user", json becomes the
            // "data" object, then "user" is read from it. Any missing segment returns null.
            if (key.contains(".")) {
                String[] keys = key.split("\\.");
                for (int i = 0; i < keys.length; i++) {
                    key = keys[i];
                    if (json.has(key))
                        if (i == keys.length - 1)
                            result = json.getJSONObject(key);
                        else
                            json = json.getJSONObject(key);
                    else
                        return null;
                }
            } else {
                if (json.has(key)) {
                    result = json.getJSONObject(key);
                }
            }
            if ("null".equals("" + result)) {
                result = null;
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        if (json == null || TextUtils.isEmpty(key)) return null;
        JSONArray result = null;
        try {
            if (key.contains(".")) {
                String[] keys = key.split("\\.");
                for (int i = 0; i < keys.length; i++) {
                    key = keys[i];
                    // A missing last segment is tolerated and later turns into an empty array,
                    // while a missing middle segment returns null. For {"a":{}} with "a.list" the
                    // result is [], and with "x.list" it is null.
                    if (json.has(key))
                        if (i == keys.length - 1)
                            result = json.getJSONArray(key);
                        else
                            json = json.getJSONObject(key);
                    else if (i < keys.length - 1)
                        return null;
                }
            } else {
                if (json.has(key)) {
                    result = json.getJSONArray(key);
                }
            }
            if ("null".equals("" + result)) {
                result = null;
            }
        } catch (Exception e) {
            return null;
        }
        // A missing plain key or last segment gives an empty array, so callers can iterate without
        // a null check in that case.
        if (result == null) result = new JSONArray();
        return result;
    }

    public static String getString(JSONObject json, String key) {
        if (json == null) return null;
        // A dotted path with a missing segment returns this empty string, unlike a missing plain
        // key, which returns null.
        String result = "";
        try {
            // key must be non-null: only JSONException is caught below.
            if (key.contains(".")) {
                String[] keys = key.split("\\.");
                String value = null;
                for (int i = 0; i < keys.length; i++) {
                    key = keys[i];
                    if (json.has(key))
                        if (i == keys.length - 1)
                            value = json.getString(key);
                        else
                            json = json.getJSONObject(key);
                    else {
                        return result;
                    }
                }
                result = value;
            } else {
                if (json.has(key)) {
                    result = json.getString(key);
                } else {
                    // a missing plain key yields null
                    result = null;
                }
            }
            // getString renders a JSON null as the text "null". That text, and a stored string
            // "null", both become "".
            if ("null".equals(result)) {
                result = "";
            }
        } catch (JSONException e) {
        }
        return result;
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        String result = getString(json, key);
        // Null and "" both fall back to defaultValue, so a present but empty value is replaced
        // too.
        return !TextUtils.isEmpty(result)
                ? result
                : defaultValue;
    }


    public static Boolean getBoolean(JSONObject json, String key) {
        String result = getString(json, key);
        if (!TextUtils.isEmpty(result)) {
            try {
                // "1" and "0" are accepted besides true/false. parseBoolean ignores case and gives
                // false for any other text, so "yes" returns false, as does a missing key.
                if (result.equals("1")) return true;
                else if (result.equals("0")) return false;
                return Boolean.parseBoolean(result);
            } catch (Exception e) {
            }

        }
        return false;
    }

    public static int getInt(String jsonStr, String key) {
        if (TextUtils.isEmpty(jsonStr)) return 0;
        int result = 0;
        try {
            // Bad JSON, a missing key (parseInt(null) throws) or non-integer text all leave 0. For
            // {"n":"12"} and "n" the result is 12, and for "12.5" it is 0.
            result = Integer.parseInt(getString(new JSONObject(jsonStr), key));
        } catch (Exception e) {
        }
        return result;

    }

    public static Integer getInt(JSONObject json, String key, Integer defaultValue) {
        String result = getString(json, key);
        if (!TextUtils.isEmpty(result)) {
            try {
                // Only whole numbers within int range parse. A JSON 3.0 reads as the text "3.0"
                // and yields defaultValue.
                return Integer.parseInt(result);
            } catch (Exception e) {
            }

        }
        return defaultValue;
    }

    public static Integer getInt(JSONObject json, String key) {
        String result = getString(json, key);
        if (!TextUtils.isEmpty(result)) {
            try {
                // Same parsing as the overload above, with 0 for missing, empty or unparsable
                // values.
                return Integer.parseInt(result);
            } catch (Exception e) {
            }

        }
        return 0;
    }

    public static Long getLong(JSONObject json, String key) {
        String result = getString(json, key);
        if (!TextUtils.isEmpty(result)) {
            try {
                // Missing, empty or non-integer text gives 0L. For example "5.0" fails parseLong.
                return Long.parseLong(result);
            } catch (Exception e) {
            }

        }
        return 0L;
    }

    public static Long getLong(JSONObject json, String key, Long defaultValue) {
        String result = getString(json, key);
        if (!TextUtils.isEmpty(result)) {
            try {
                // As getLong, but failures return the caller's defaultValue, which may be null.
                return Long.parseLong(result);
            } catch (Exception e) {
            }

        }
        return defaultValue;
    }

    public static Float getFloat(JSONObject json, String key) {
        String result = getString(json, key);
        if (!TextUtils.isEmpty(result)) {
            try {
                // Missing, empty or unparsable text gives 0.0f. "1e3" parses to 1000.0.
                return Float.parseFloat(result);
            } catch (Exception e) {
            }

        }
        return 0.0f;
    }

    public static Double getDouble(JSONObject json, String key) {
        String result = getString(json, key);
        if (!TextUtils.isEmpty(result)) {
            try {
                // Missing, empty or unparsable text gives 0.0.
                return Double.parseDouble(result);
            } catch (Exception e) {
            }

        }
        return 0.0;
    }

    /**
     * Only top-level scalar values are copied, and nested objects and arrays are dropped. A JSON
     * null is kept as the JSONObject.NULL sentinel.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) {
        if (json == null) {
            return null;
        }

        // HashMap does not keep the key order of the source object.
        Map<String, Object> retMap = new HashMap<String, Object>();

        @SuppressWarnings("unchecked")
        Iterator<String> keysIterator = json.keys();
        while (keysIterator.hasNext()) {
            String key = keysIterator.next();

            try {
                Object value = json.get(key);
                if (value instanceof JSONObject || value instanceof JSONArray) {
                    continue;
                }
                retMap.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return retMap;
    }

    /**
     * String 转换成 JSONArray
     */
    public static JSONArray str2JsonArray(String json) {
        // Null, empty or unparsable text returns null, unlike getJSONArray, which returns an empty
        // array for a missing key.
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONArray(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean isEmpty(JSONArray jsonArray) {
        // Treats null and zero-length arrays alike.
        return jsonArray == null || jsonArray.length() == 0;
    }

    /**
     * Convert a JSON array into a list
     *
     * @param <T>
     * @param jsonArray Json array
     * @param clazz     return the clazz object in list
     * @return object in list
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> toList(JSONArray jsonArray, Class<T> clazz) {
        List<T> list = null;
        try {
            // isNull(0) is true for an empty array or a JSON-null first element, so either case
            // returns null rather than an empty list.
            if (!jsonArray.isNull(0)) {
                list = new ArrayList<T>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element must be an object. A string or number element throws, and the
                    // list built up to that point is returned. toObject failures add null entries.
                    list.add((T) toObject(jsonArray.getJSONObject(i), clazz));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Converted to a class object
     *
     * @param <T>
     * @param json  Json object
     * @param clazz return a class object
     * @return Object
     */
    @SuppressWarnings("unchecked")
    public static <T> T toObject(JSONObject json, Class<T> clazz) {
        // clazz needs an accessible no-argument constructor. A declared field without a key of the
        // same name keeps its default.
        try {
            // Any failure, from construction or from setting a field, drops the whole entity and
            // returns null, never a partly filled one.
            T entity = clazz.newInstance();
            // Only fields declared by clazz itself are filled; inherited fields keep their
            // defaults.
            Field[] fields = clazz.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Object object = null;
                Field field = fields[i];
                String fieldName = field.getName();
                // Lets private fields be written.
                field.setAccessible(true);
                Type type = field.getGenericType();
                Type fieldClass = null;
                // For a field such as List<Item>, fieldClass is Item and is used for the elements
                // of a JSON array.
                if (type instanceof ParameterizedType) {
                    fieldClass = ((ParameterizedType) type)
                            .getActualTypeArguments()[0];
                }
                if (!json.has(fieldName)) continue;
                object = json.get(fieldName);
                // The field type must accept an ArrayList. An empty array makes toList return
                // null, so the field is set to null.
                if (object instanceof JSONArray) {
                    if (fieldClass != null) {
                        field.set(entity,
                                JSONUtil.toList((JSONArray) object, (Class<?>) fieldClass));
                    } else {
                        // Without a type argument, each element becomes a bare Object, and the
                        // JSON contents are not copied.
                        field.set(entity,
                                JSONUtil.toList((JSONArray) object, Object.class));
                    }
                } else if (object instanceof JSONObject) {
                    // The nested object is mapped with the field's declared type, so that type
                    // needs its own no-argument constructor.
                    field.set(entity,
                            JSONUtil.toObject((JSONObject) object, (Class<T>) type));
                } else {
                    Log.d(TAG, fieldName + " ------- " + type);
                    // A JSON string only fills a String field. Otherwise the field is logged and
                    // left at its default, so "5" never reaches an int field.
                    if (object instanceof String && !type.equals(String.class)) {
                        //判断字段是否为String类型
                        Log.e(TAG, "not support String to none String class");
                    } else if (object == JSONObject.NULL) {
                        // a JSON null leaves the field at its default
                    } else if (object instanceof Number && type.equals(Long.class)) {
                        // Field.set does not convert between wrapper types, so an Integer 5 is
                        // widened to 5L here for a Long field. The next branch does the same for
                        // Double, so 2 becomes 2.0.
                        field.set(entity, ((Number) object).longValue());
                    } else if (object instanceof Number && type.equals(Double.class)) {
                        field.set(entity, ((Number) object).doubleValue());
                    } else
                        field.set(entity, json.get(fieldName));
                }
            }
            return entity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
