package com.gartavia.models;

import android.app.Activity;
import android.content.DialogInterface;

import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.view.zdy.JuHeDialog;

/** Asks the player to agree to the refund terms before a purchase. */
public class JuHeRefundModel {
    /**
     * Created on first use and shared afterwards.
     */
    private static JuHeRefundModel refundModel;

    public static JuHeRefundModel instance() {
        if (refundModel == null) {
            refundModel = new JuHeRefundModel();
        }
        return refundModel;
    }

    public void showRefundDialog(Activity activity, final JuHeCommonCb cb) {
        // Title, message and button texts are looked up by resource name through JuHeResModel.
        JuHeResModel res = JuHeResModel.instance();
        JuHeDialog.Builder builder = new JuHeDialog.Builder(activity);
        builder.setTitle(res.getJuHeString(activity, "juhe_refund_title"));
        builder.setMessage(res.getJuHeString(activity, "juhe_refund_msg"));
        // Agreeing reports onJuHeSuccess with "agree".
        builder.setPositiveButton(res.getJuHeString(activity, "juhe_refund_agree"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cb.onJuHeSuccess("agree");
            }
        });
        // Refusing reports onJuHeFail with "refuse".
        builder.setNegativeButton(res.getJuHeString(activity, "juhe_refund_refuse"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cb.onJuHeFail("refuse");
            }
        });
        builder.create().show();
    }
}
