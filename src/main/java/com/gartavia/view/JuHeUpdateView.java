/*
 * Builds an update prompt from JSON carried in the starting intent, taking msg, url and force from
 * its data object.
 */
package com.gartavia.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gartavia.juhesdk.R;

import org.json.JSONException;
import org.json.JSONObject;

/** Shows the update reply of extra JUHE_UPDATE: update opens its url; later, unless forced, closes. */
public class JuHeUpdateView extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juhe_update);
        try {
            // If the extra is not a JSON object with a data object, JSONException is thrown and
            // the catch finishes the activity instead of showing a half-built screen.
            final JSONObject data = new JSONObject(getIntent().getStringExtra("JUHE_UPDATE")).getJSONObject("data");
            ((TextView) findViewById(R.id.juhe_update_msg)).setText(data.optString("msg"));
            findViewById(R.id.juhe_update_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.optString("url"))));
                }
            });
            View later = findViewById(R.id.juhe_update_later);
            // optBoolean treats a missing force as false, so the later button stays and closes the
            // screen. When force is true it is hidden and only the update button is left.
            if (data.optBoolean("force")) {
                later.setVisibility(View.GONE);
            } else {
                later.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
        }
    }
}
