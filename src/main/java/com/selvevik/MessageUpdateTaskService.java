package com.selvevik;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

/**
 * Started by the SMS and MMS receivers while the app is in the background. Hands the intent's
 * extras (sms_data, mms_data, sms_data_read or mms_data_read, each a JSON row) to the headless JS
 * task "MessageUpdateTask", which saves them in the app's store.
 */
public class MessageUpdateTaskService extends HeadlessJsTaskService {
    public static final String TASK_NAME = "MessageUpdateTask";

    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return null;
        }
        return new HeadlessJsTaskConfig(TASK_NAME, Arguments.fromBundle(extras), 5000, true);
    }
}
