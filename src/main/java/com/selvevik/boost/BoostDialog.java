/*
 * Shows a prompt that names an app, passed in the "packageName" extra, in bold red, followed by a
 * fixed message. Close finishes this screen; boost starts BoostActivity with the "boost" extra
 * set, in a new and cleared task.
 */
package com.selvevik.boost;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvevik.R;

public class BoostDialog extends AppCompatActivity {
    ImageView app_image;
    TextView close_button, boost_button, content_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost_dialog);

        app_image = findViewById(R.id.app_image);
        content_text = findViewById(R.id.content_text);
        close_button = findViewById(R.id.close_button);
        boost_button = findViewById(R.id.boost_button);

        close_button.setOnClickListener(v -> {
            finish();
        });

        boost_button.setOnClickListener(v -> {
            Intent intent = new Intent(this, BoostActivity.class);
            intent.putExtra("boost", true);
            // CLEAR_TASK with NEW_TASK clears the existing task, so BoostActivity starts as a new
            // instance through onCreate.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });

        receiveIntent();
    }

    public void receiveIntent() {
        // The extra's text is shown as the name exactly as given.
        String appName = getIntent().getStringExtra("packageName");
        SpannableString spannableName = new SpannableString(appName);
        SpannableString spannableContent = new SpannableString(" is installed, clean up your phone's memory to speed up.");

        // Both spans cover only the name's length, so the appended message keeps the default
        // style.
        spannableName.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableName.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(spannableName);
        stringBuilder.append(spannableContent);
        content_text.setText(stringBuilder);
    }
}
