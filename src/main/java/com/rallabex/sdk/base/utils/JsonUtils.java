package com.rallabex.sdk.base.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * json解析
     *
     * @param json JSON格式数据
     * @param cls  类型
     * @param <T>  泛型
     * @return 类
     */
    public static <T> T jsonToClass(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }

    /**
     * json获取string数据
     *
     * @param json JSON格式数据
     * @param key  Key值
     * @return Key对应的string包装对象
     */
    public static String getStringValue(String json, String key) {
        if (TextUtils.isEmpty(json))
            return "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * json获取int数据
     *
     * @param json JSON格式数据
     * @param key  Key值
     * @return Key对应的int包装对象
     */
    public static int getIntValue(String json, String key) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * json获取double数据
     *
     * @param json JSON格式数据
     * @param key  Key值
     * @return Key对应的double包装对象
     */
    public static double getDoubleValue(String json, String key) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.getDouble(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0f;
    }

    /**
     * json获取Boolean数据
     *
     * @param json JSON格式数据
     * @param key  Key值
     * @return Key对应的Boolean包装对象
     */
    public static boolean getBooleanValue(String json, String key) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.getBoolean(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Json数据转有序字符串列表
     *
     * @param json json数组的String数据
     * @return 包含json数组数据的字符串列表
     */
    public static List<String> jsonArrayToStringList(String json) {
        try {
            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray.length() != 0) {
                List<String> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.getString(i));
                }
                return list;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 有序字符串列表数据转json数组形式
     */
    public static String stringListToJsonString(List<String> list) {
        if (list == null) {
            return "";
        } else {
            return new JSONArray(list).toString();
        }
    }

    /**
     * HashMap 转为 JsonString
     *
     * @param map 参数
     * @return 转化后的json
     */
    public static String mapToJsonString(Map map) {
        return new JSONObject(map).toString();
    }


}
