package com.hydata;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in for the HyData analytics SDK: it keeps the super properties and the role id, and logs
 * each event with them under the tag "HyData" instead of sending it anywhere.
 */
public class HyData {
    private static final JSONObject superProperty = new JSONObject();
    private static String roleId = "";

    public static void setSuperProperty(JSONObject params) throws JSONException {
        copy(params, superProperty);
    }

    public static JSONObject getSuperProperty() {
        return superProperty;
    }

    public static void setRoleId(String id) {
        roleId = id;
    }

    public static void event(String name, JSONObject params) throws JSONException {
        JSONObject props = new JSONObject();
        copy(superProperty, props);
        props.put("role_id", roleId);
        copy(params, props);
        Log.d("HyData", name + " " + props);
    }

    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }
}
