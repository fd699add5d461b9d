package com.prinodor.gnms.fuction.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prinodor.gnms.base.GNMSLog;

import java.util.List;
import java.util.Map;

/**
 * Static JSON helpers over one shared Gson instance; every method returns null instead of throwing
 * when conversion fails or the input cannot be mapped.
 */
public class GsonUtils {
    private static final String TAG = "http";

    private GsonUtils(){};

    private static Gson gson = new Gson();
    /**
     * 转成json
     * @param object
     * @return
     */
    public static String toString(Object object){
        // Stays null when serialization throws, so callers must handle a null string.
        String gsonString = null;
        try {
            if (gson != null) {
                gsonString = gson.toJson(object);
            }
        }catch (Exception e){

        }
        return gsonString;
    }

    /**
     * 转成bean
     * @param gsonString
     * @param cls
     * @param <T>
     * @return
     */
    public static <T> T toBean(String gsonString, Class<T> cls) {
        T t = null;
        // The whole input string is logged before parsing, so long payloads appear in full in the
        // log.
        GNMSLog.i(TAG,"开始解析json "+gsonString);
        try {
            if (gson != null) {
                //传入json对象和对象类型,将json转成对象
                t = gson.fromJson(gsonString, cls);
            }
        }catch (Exception e){
            GNMSLog.d(TAG,"解析json出错:"+e.getMessage());
        }
        return t;
    }

    /**
     * 转成list
     * 解决泛型问题
     * @param json
     * @param cls
     * @param <T>
     * @return
     */
    public static <T> List<T> toList(String json, Class<T> cls) {
        // Unlike toBean and toMaps, this has no try/catch, so malformed JSON throws to the caller.
        List<T> list=null;
        if (gson != null) {
            // The element type comes from cls, so the elements are instances of cls.
            list = gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
        }
        return list;
    }

    /**
     * 转成list中有map的
     * 解决泛型问题
     * @param gsonString
     * @param <T>
     * @return
     */
    public static <T> List<Map<String, T>> toListMaps(String gsonString) {
        List<Map<String, T>> list =null;
        if (gson != null) {
            // T is erased, so map values are Gson's default types rather than a chosen class;
            // malformed JSON throws because there is no catch.
            list = gson.fromJson(gsonString, new TypeToken<List<Map<String, T>>>() {
            }.getType());
        }
        return list;
    }

    /**
     * 转成map的
     * 解决泛型问题
     * @param gsonString
     * @param <T>
     * @return
     */
    public static <T> Map<String, T> toMaps(String gsonString) {
        Map<String, T> map =null;
        try {
            if (gson != null) {
                // Parse errors are swallowed and null is returned, so a null result covers both
                // bad input and JSON null.
                map = gson.fromJson(gsonString, new TypeToken<Map<String, T>>() {
                }.getType());
            }
        }catch (Exception e){

        }
        return map;
    }

}
