package com.selvevik.call;

import android.telecom.Call;
import android.telecom.VideoProfile;

/**
 * The call the default dialer is handling, shared by every instance. When it becomes active
 * CallService posts the in-call notification; when it ends, CallActivity closes (CallActivity
 * follows the call's state itself).
 */
public class OngoingCall {
    private static Call sCall;

    private static final Call.Callback sCallback = new Call.Callback() {
        @Override
        public void onStateChanged(Call call, int state) {
            CallService service = CallService.getInstance();
            if (state == Call.STATE_ACTIVE && service != null) {
                service.createInCallNotification(service, call);
            }
        }
    };

    public void setCall(Call call) {
        if (sCall != null) {
            sCall.unregisterCallback(sCallback);
        }
        if (call != null) {
            call.registerCallback(sCallback);
        }
        sCall = call;
    }

    public Call getCall() {
        return sCall;
    }

    public void answer() {
        Call call = sCall;
        if (call != null) {
            call.answer(VideoProfile.STATE_AUDIO_ONLY);
        }
    }

    public void hangup() {
        Call call = sCall;
        if (call != null) {
            call.disconnect();
        }
    }
}
