/*
 * Converts between JSON and Java objects through one shared static Gson instance. The fromJson
 * overloads log syntax errors and return null instead of throwing, and fromJsonList builds on
 * them.
 */
package com.pelnotia.gamebox.base.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GsonUtils {

    private static Gson gson = new Gson();

    /**
     * @param json     需要转换的json数据
     * @param classOfT 被转换的类型
     * @return 返回被转换的类型
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        T t = null;
        try {
            t = gson.fromJson(json, classOfT);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // Only JsonSyntaxException is caught; other exceptions from Gson still reach the
            // caller.
            Logger.errorThrowable("GsonTools", e);
        }
        return t;
    }

    public static <T> T fromJson(String json, final Type typeOfT) {
        T t = null;
        try {
            t = gson.fromJson(json, typeOfT);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            Logger.errorThrowable("GsonTools", e);
        }

        return t;
    }

    @SuppressWarnings("unchecked")
    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * 将 json 解析为 ArrayList
     *
     * @param json  需要转换的 jsonstr
     * @param clazz 列表中被转换的 item 类型
     */
    public static <T> List<T> fromJsonList(String json, final Class<T> clazz) {
        // List<T>.class cannot be written because of erasure. So a ParameterizedType describing
        // ArrayList<clazz> is built at runtime, and Gson uses it to create an ArrayList of clazz
        // items.
        return fromJson(json, new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return new Type[]{clazz};
            }

            @Override
            public Type getRawType() {
                return ArrayList.class;
            }

            @Override
            public Type getOwnerType() {
                // A null owner marks ArrayList as a top-level class, not a nested type.
                return null;
            }
        });
    }
}
