/*
 * Parses JSON into the type held by a Gson TypeToken. It returns null for blank input, and for any
 * parse failure after printing the stack trace and logging it.
 */
package com.galsanix.lovebama.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public class JSONUtil {

    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json, TypeToken<T> type, String dateFormat) {
        T obj = null;
        if (!isBlank(json)) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            if (!isBlank(dateFormat)) {
            }
            Gson gson = gsonBuilder.create();
            try {
                // getType keeps generic parameters, so a token for List<Foo> yields Foo elements
                // rather than raw maps.
                obj = gson.fromJson(json, type.getType());
            } catch (Exception ex) {
            	ex.printStackTrace();
                Logger.e(json + " 无法转换为 " + type.getRawType().getName() + " 对象!", ex.getMessage());
            }
        }
        return obj;
    }
    
    public static <T> T fromJson(String json, TypeToken<T> type) {
        return fromJson(json, type, null);
    }  
    
    /**
     * Null, empty and whitespace-only strings all count as blank.
     */
    private static boolean isBlank(String value) {
        return value == null || "".equals(value.trim());
    }
    
}
