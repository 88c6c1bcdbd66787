package com.gartavia.models;

import android.content.Context;

public class JuHeResModel {
    private static JuHeResModel resModel;

    /**
     * Created on first use and shared afterwards.
     */
    public static JuHeResModel instance() {
        if (resModel == null) {
            resModel = new JuHeResModel();
        }
        return resModel;
    }

    /** The string resource of that name. */
    public String getJuHeString(Context context, String name) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
