/*
 * Logs the action, data URI and every extra of the intent the activity holds, at error level, each
 * time it is created and each time it resumes. It sets no content view and stores nothing.
 */
package com.selvevik;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Set;

public class ComposeSmsActivity  extends AppCompatActivity {
    Intent extraIntent;
    int conversationID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extraIntent = getIntent();

        processIntentData();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // On a first launch onCreate and onResume both run, so the same intent is logged twice.
        // getIntent keeps returning the starting intent unless setIntent replaced it.
        extraIntent = getIntent();
        processIntentData();
    }

    private void processIntentData() {
        if (extraIntent != null) {

            // Log needs a message, so a missing action or data is logged as "null".
            Log.e("processIntentData",String.valueOf(extraIntent.getAction()));
            Log.e("processIntentData",String.valueOf(extraIntent.getDataString()));

            Bundle bundle = extraIntent.getExtras();
            // getExtras is null when the intent carries no extras, so nothing past the action and
            // data is logged then.
            if (bundle != null) {
                Set<String> keys = bundle.keySet();
                for (String key : keys) {
                    Object value = bundle.get(key);
                    // A key mapped to null is logged with the text "NULL" instead of Java's
                    // "null".
                    Log.e("processIntentData",key + " : " + (value != null ? value : "NULL"));
                }
            }
        }
    }

}
