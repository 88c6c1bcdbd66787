/*
 * Turns a string map into a URL-encoded form body; doJuHePost passes a TreeMap, so pairs come out
 * sorted by key.
 */
package com.gartavia.tools;

import android.net.Uri;

import java.util.Map;

public class JuHeWebParamsTools {
    /** URL-encoded k=v&amp;… of params, in the map's order. */
    public static String paramEncode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // An '&' goes before every pair except the first.
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Keys and values are encoded separately: {a: "x y", b: "1"} gives "a=x%20y&b=1".
            sb.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
        }
        return sb.toString();
    }
}
