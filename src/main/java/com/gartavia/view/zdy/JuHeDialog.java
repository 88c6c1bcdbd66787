/*
 * Builds a dialog on the juhe_dialog layout. Builder collects a title, a message and up to two
 * labelled buttons with listeners. create inflates the layout with no window title and wires each
 * button through bindButton. The dialog appears only when the caller shows what create returns.
 */
package com.gartavia.view.zdy;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.gartavia.juhesdk.R;

/** The SDK's dialog: a title, a message and up to two buttons; a button dismisses it, then runs its listener. */
public class JuHeDialog extends Dialog {
    public JuHeDialog(Context context) {
        super(context);
    }

    /**
     * Each setter returns this so calls can be chained. Calling a button setter twice keeps only
     * the last text and listener.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * The builder's values are copied into views here, so changing the builder later does not
         * touch an existing dialog. A null title or message leaves that text view empty.
         */
        public JuHeDialog create() {
            JuHeDialog dialog = new JuHeDialog(context);
            // This has to come before setContentView, because the platform throws if a feature is
            // requested after content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.juhe_dialog);
            ((TextView) dialog.findViewById(R.id.juhe_dialog_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.juhe_dialog_message)).setText(message);
            bindButton(dialog, R.id.juhe_dialog_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, R.id.juhe_dialog_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private static void bindButton(final JuHeDialog dialog, int id, String text, final DialogInterface.OnClickListener listener, final int which) {
            Button button = dialog.findViewById(id);
            // A button whose text was never set is hidden, and its listener is ignored. For
            // example, a builder given only setPositiveButton yields a one-button dialog.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the listener runs, and a null listener only closes
                    // it. which passes BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can
                    // serve both buttons.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
