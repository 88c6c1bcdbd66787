/*
 * Shows and removes a single age-rating label placed on the activity's decor view.
 * showJuHeAgeTipsIcon first removes any earlier label, inflates a new one and adds it. It then
 * reports the tips content to the callback at once. The icon field links show and hide, so hide
 * only removes the label this instance added.
 */
package com.gartavia.models;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.juhesdk.R;
import com.gartavia.utils.JuHeUtils;

import org.json.JSONObject;

/** A small icon with the age over the activity; a tap shows the tips text. */
public class JuHeAgeTipsModel {
    private static JuHeAgeTipsModel ageTipsModel;
    private View icon;

    public static JuHeAgeTipsModel instance() {
        if (ageTipsModel == null) {
            ageTipsModel = new JuHeAgeTipsModel();
        }
        return ageTipsModel;
    }

    public void showJuHeAgeTipsIcon(final Activity activity, final JSONObject ageTips, JuHeCommonCb cb) {
        // Removing the old label first keeps at most one label on screen across repeated calls.
        hideJuHeAgeTipsIcon(activity);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor is passed as parent only to get layout params; attachToRoot false defers
        // adding to the explicit addView below.
        TextView tipsIcon = (TextView) LayoutInflater.from(activity).inflate(R.layout.juhe_age_tips, decor, false);
        // An age of "16" shows "16+"; a missing age shows just "+".
        tipsIcon.setText(ageTips.optString("age") + "+");
        tipsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog uses the title resource and the content; the confirm button gets a
                // null listener.
                JuHeUtils.showJuHeWarningDialog(activity, JuHeResModel.instance().getJuHeString(activity, "juhe_age_tips_title"),
                        ageTips.optString("content"), JuHeResModel.instance().getJuHeString(activity, "juhe_str_confirm"), null);
            }
        });
        decor.addView(tipsIcon);
        icon = tipsIcon;
        // The callback fires right after the label is added, not when it is tapped.
        cb.onJuHeSuccess(ageTips.optString("content"));
    }

    /**
     * The activity argument is not read; the label is detached from whatever parent it has.
     */
    public void hideJuHeAgeTipsIcon(Activity activity) {
        if (icon != null) {
            ((ViewGroup) icon.getParent()).removeView(icon);
            icon = null;
        }
    }
}
