// Stand-in for React Native's HeadlessJsTaskService: in place of handing the task to a headless
// JS runtime it logs (tag "ReactNative") the task's name and data.
package com.facebook.react;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.facebook.react.jstasks.HeadlessJsTaskConfig;

public abstract class HeadlessJsTaskService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HeadlessJsTaskConfig taskConfig = getTaskConfig(intent);
        if (taskConfig == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Log.i(ReactInstanceManager.TAG, "Running headless task \"" + taskConfig.getTaskKey() + "\" with " + taskConfig.getData());
        return START_REDELIVER_INTENT;
    }

    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
