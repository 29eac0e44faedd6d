package com.selvevik.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Follows the phone state from one PHONE_STATE broadcast to the next (and the number of an
 * outgoing call from NEW_OUTGOING_CALL) and reports each call's transitions. The state text given
 * with each is what the app passes on as the call's status.
 */
public abstract class PhoneCallReceiver extends BroadcastReceiver {
    // A receiver instance lives for one broadcast, so the call is followed in static fields.
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean isIncoming;
    private static String savedNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            savedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return;
        }
        String stateText = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        int state;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateText)) {
            state = TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateText)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(stateText)) {
            state = TelephonyManager.CALL_STATE_IDLE;
        } else {
            return;
        }
        onCallStateChanged(context, state, number);
    }

    protected abstract void onIncomingCallReceived(Context ctx, String number, Date start, String state);

    protected abstract void onIncomingCallAnswered(Context ctx, String number, Date start, String state);

    protected abstract void onIncomingCallEnded(Context ctx, String number, Date start, Date end, String state);

    protected abstract void onOutgoingCallStarted(Context ctx, String number, Date start, String state);

    protected abstract void onOutgoingCallEnded(Context ctx, String number, Date start, Date end, String state);

    protected abstract void onMissedCall(Context ctx, String number, Date start, String state);

    /**
     * Ringing starts an incoming call; off-hook after ringing answers it, off-hook from idle starts
     * an outgoing call; idle right after ringing is a missed call, otherwise the end of the call.
     * Since Android 9 an app that may read the call log gets each state twice, with and without
     * the number, in no set order: a ringing call takes its number from whichever copy has it.
     */
    private void onCallStateChanged(Context context, int state, String number) {
        if (lastState == state) {
            if (state == TelephonyManager.CALL_STATE_RINGING && savedNumber == null && number != null) {
                savedNumber = number;
                onIncomingCallReceived(context, number, callStartTime, "Incoming Call Received");
            }
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = number;
                onIncomingCallReceived(context, number, callStartTime, "Incoming Call Received");
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                callStartTime = new Date();
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    isIncoming = true;
                    onIncomingCallAnswered(context, savedNumber, callStartTime, "Incoming Call Answered");
                } else {
                    isIncoming = false;
                    onOutgoingCallStarted(context, savedNumber, callStartTime, "Outgoing Call Started");
                }
                break;
            default:
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    onMissedCall(context, savedNumber, callStartTime, "Missed Call");
                } else if (isIncoming) {
                    onIncomingCallEnded(context, savedNumber, callStartTime, new Date(), "Incoming Call Ended");
                } else {
                    onOutgoingCallEnded(context, savedNumber, callStartTime, new Date(), "Outgoing Call Ended");
                }
                break;
        }
        lastState = state;
    }
}
