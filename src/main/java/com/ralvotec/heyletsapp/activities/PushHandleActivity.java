/*
 * Receives a notification tap and forwards it to MainActivity, marked to bring an existing
 * instance to the top. When the push carries "hldata", its "list_type" value is added as the home
 * page extra, and the activity then finishes.
 */
package com.ralvotec.heyletsapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.util.Log;
import com.urbanairship.push.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

/** Notification tap target: opens MainActivity on the home list named by the push "hldata", then finishes. */
public class PushHandleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity at the top receives onNewIntent
        // instead of a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PushMessage message = getIntent().getParcelableExtra("PUSH_MESSAGE");
        // No push message or no "hldata" adds no extra, so MainActivity opens without changing
        // page.
        String hldata = message != null ? message.getPushBundle().getString("hldata") : null;
        if (hldata != null) {
            try {
                // e.g. {"note_id":"NT_NewRecommendations","list_type":"2"}: list_type is the home page index.
                intent.putExtra(MainActivity.EXTRA_HOME_PAGE, new JSONObject(hldata).optInt("list_type", -1));
            } catch (JSONException e) {
                // Malformed JSON is only logged; MainActivity still opens, just without a page.
                Log.e("PushHandleActivity hldata", e);
            }
        }
        startActivity(intent);
        finish();
    }
}
