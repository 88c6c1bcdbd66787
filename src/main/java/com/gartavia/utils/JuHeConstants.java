package com.gartavia.utils;

import android.content.Context;

import com.gartavia.callback.JuHeWebResult;

public class JuHeConstants {
    public static String SJJH_SERVER_URL = "";
    public static final String JUHE_NETWORK_NONE = "none";
    public static final String JUHE_DATA_ROLE_LOGIN = "role_login";

    /**
     * Tries each server line of JuHe_Server_Url (comma separated) with the server status request,
     * keeps the first that answers as SJJH_SERVER_URL and hands its reply to cb; none gives null.
     */
    public static void initRealSJJHUrl(Context context, JuHeWebResult cb) {
        String[] lines = JuHeXmlTools.readJuHeXmlMsg(context, "juhe_config.xml", "JuHe_Server_Url").split(",");
        tryJuHeServerLine(context, lines, 0, cb);
    }

    private static void tryJuHeServerLine(final Context context, final String[] lines, final int index, final JuHeWebResult cb) {
        if (index == lines.length) {
            cb.resultJuHe(null);
            return;
        }
        SJJH_SERVER_URL = lines[index].trim();
        JuHeUtils.doJuHeRequestJuHeServerStatus(context, new JuHeWebResult() {
            @Override
            public void resultJuHe(String result) {
                if (result == null) {
                    tryJuHeServerLine(context, lines, index + 1, cb);
                } else {
                    cb.resultJuHe(result);
                }
            }
        });
    }
}
