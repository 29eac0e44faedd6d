/*
 * Handles the broadcasts fired by the call notification buttons, branching on the intent action:
 * "hangup" and "cancel" both hang up through OngoingCall, and "answer" opens CallActivity for the
 * stored call before answering it.
 */
package com.selvevik.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telecom.Call;

public class ButtonListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("hangup")) {
            OngoingCall ongoingCall = new OngoingCall();
            ongoingCall.hangup();
        }
        if (intent.getAction().equals("answer")) {
            OngoingCall call = new OngoingCall();
            Call callObj = call.getCall();
            // Answering is skipped when no call is stored.
            if (callObj != null){
                CallActivity.start(context, callObj);
                call.answer();
            }
        }
        if(intent.getAction().equals("cancel")){
          OngoingCall call = new OngoingCall();
          call.hangup();
        }
        
    }
}
