/*
 * Helpers that convert between JSON strings and objects. fromJson, fromJsonArray and toJson use
 * createGson, whose date pattern is "yyyy/MM/dd HH:mm:ss". fromJsonList and toJsonPlain use a
 * default Gson, so Date fields there follow Gson's default format.
 */
package com.ralnozo.sjtvim.sjtv.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GsonUtil {
    public static boolean logEnabled=true;
    private static String parseErrorPrefix="Gson解析异常：";

    /**
     * Builds a new Gson on every call. The pattern applies to Date fields when both reading and
     * writing.
     */
    public static Gson createGson() {
        return new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").create();
    }

    /**
     * 将jsonStr转换为实体对象
     */
    public static <T> T fromJson(String jsonStr, Class<T> tClass) {
        // Returns null for null or empty input. Malformed JSON throws JsonSyntaxException to the
        // caller.
        Gson gson=createGson();
        return gson.fromJson(jsonStr, tClass);
    }

    /**
     * 将json转换为List<T>集合
     */
    public static <T> List<T> fromJsonList(String json, Class<T> cls) {
        // The list exists before the try block, so a failure returns the elements parsed so far.
        // For example, if the second of three elements fails, the list holds one element, and
        // input that is not an array gives an empty list.
        List<T> mList = new ArrayList<>();
        try {
            Gson gson = new Gson();
            JsonArray array = new JsonParser().parse(json).getAsJsonArray();
            for (JsonElement elem : array) {
                mList.add(gson.fromJson(elem, cls));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * json 转换为List<T>集合
     */
    public static <T> List<T> fromJsonArray(String json, Class<T[]> clazz) {
        Gson gson=createGson();
        T[] arr = gson.fromJson(json, clazz);
        // Arrays.asList gives a fixed-size list, so add and remove throw
        // UnsupportedOperationException. Null or empty input makes Gson return null, and then
        // asList throws NullPointerException.
        return Arrays.asList(arr);
    }

    /**
     * 将实体对象转换为JsonStr，结果为空时返回空字符串
     */
    public static String toJson(Object obj) {
        Gson gson=createGson();
        String json=gson.toJson(obj);
        // Gson writes a null obj as the text "null", which passes these checks and is returned.
        if(json != null && !"".equals(json) && json.length() != 0){
            return json;
        }
        return "";
    }

    //如果传递的是 Object 类型的数据，则调用该方法
    public static String toJsonPlain(Object obj){
        // Unlike toJson, it returns Gson's output as is and ignores createGson's date pattern.
        Gson gson=new Gson();
        return gson.toJson(obj);
    }

}
