/*
 * Shows the caller and the state of the call held statically by OngoingCall, and keeps both up to
 * date. The call is followed only between onStart and onStop, and onNewIntent swaps to the newly
 * held call while the screen is visible. Every OngoingCall instance reads the same static call, so
 * a fresh instance is enough for answering and hanging up.
 */
package com.selvevik.call;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telecom.Call;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvevik.R;
import com.selvevik.sms.SmsModule;

/**
 * The in-call screen: the caller's name, the call's state, and answer and hang-up buttons that act
 * on the held call. It closes when the call disconnects.
 */
public class CallActivity extends AppCompatActivity {
    private TextView callState;
    /**
     * Non-null only while the callback is registered on it, so it also tells whether the screen is
     * following a call.
     */
    private Call call;

    private final Call.Callback callback = new Call.Callback() {
        @Override
        public void onStateChanged(Call call, int state) {
            showState(state);
        }
    };

    /** Opens the screen for the call; the call's handle travels as the intent's data. */
    public static void start(Context context, Call call) {
        Intent intent = new Intent(context, CallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A telecom handle is a URI such as tel: followed by the number; showCaller reads the part
        // after the scheme.
        intent.setData(call.getDetails().getHandle());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        callState = findViewById(R.id.call_state);
        showCaller();

        findViewById(R.id.answer).setOnClickListener(v -> new OngoingCall().answer());
        findViewById(R.id.hangup).setOnClickListener(v -> new OngoingCall().hangup());
    }

    /** The screen is singleTop: started again for another call, it shows and follows that call. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showCaller();
        // While the screen is stopped, call is null and onStart will follow the held call anyway,
        // so the swap is needed only while the screen is visible.
        if (call != null) {
            unfollowCall();
            followHeldCall();
        }
    }

    private void showCaller() {
        // Falls back to Unknown when the call has no handle. Otherwise it shows the contact's
        // name, or the number itself when no contact matches.
        String number = getIntent().getData() == null ? null : getIntent().getData().getSchemeSpecificPart();
        TextView caller = findViewById(R.id.tvCaller);
        caller.setText(number == null ? "Unknown" : SmsModule.getContactNameFromPhoneNumber(this, number));
    }

    @Override
    protected void onStart() {
        super.onStart();
        followHeldCall();
    }

    @Override
    protected void onStop() {
        unfollowCall();
        super.onStop();
    }

    private void followHeldCall() {
        call = new OngoingCall().getCall();
        if (call == null) {
            // Without a held call there is nothing to show, so the screen closes rather than stay
            // blank.
            finish();
            return;
        }
        call.registerCallback(callback);
        // Shows the current state at once, because the callback fires only on later changes.
        showState(call.getState());
    }

    private void unfollowCall() {
        if (call != null) {
            call.unregisterCallback(callback);
            call = null;
        }
    }

    private void showState(int state) {
        switch (state) {
            case Call.STATE_RINGING:
                callState.setText("Incoming call");
                break;
            case Call.STATE_DIALING:
            case Call.STATE_CONNECTING:
                callState.setText("Calling…");
                break;
            case Call.STATE_ACTIVE:
                callState.setText("In call");
                break;
            case Call.STATE_HOLDING:
                callState.setText("On hold");
                break;
            // A disconnect also closes the screen; states not listed leave the text as it is.
            case Call.STATE_DISCONNECTED:
                callState.setText("Call ended");
                finish();
                break;
            default:
                break;
        }
    }
}
