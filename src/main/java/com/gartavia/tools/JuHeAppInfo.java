/*
 * Supplies the JuHe app id and secret for request signing. Values set through
 * JuHeUtils.setJuHePackageIdAndSecret take priority; otherwise juhe_config.xml is read.
 */
package com.gartavia.tools;

import android.content.Context;

import com.gartavia.utils.JuHeXmlTools;

/** The JuHe app id and secret: those set by doJuHeSetNewParams, else juhe_config.xml's. */
public class JuHeAppInfo {
    private static JuHeAppInfo appInfo;
    /**
     * Null until JuHeUtils.setJuHePackageIdAndSecret writes them; while null the getters fall back
     * to the config file.
     */
    public String juHeAppId;
    public String juHeAppSecret;

    public static JuHeAppInfo instance() {
        if (appInfo == null) {
            appInfo = new JuHeAppInfo();
        }
        return appInfo;
    }

    public String getJuHeAppId(Context context) {
        // While unset, the config file is read on every call rather than cached.
        return juHeAppId != null ? juHeAppId : JuHeXmlTools.readJuHeXmlMsg(context, "juhe_config.xml", "JuHe_AppId");
    }

    public String getJuHeAppSecret(Context context) {
        return juHeAppSecret != null ? juHeAppSecret : JuHeXmlTools.readJuHeXmlMsg(context, "juhe_config.xml", "JuHe_AppSecret");
    }
}
