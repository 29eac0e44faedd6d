/*
 * Covers the app's call handling on two paths. On the first, phone-state broadcasts (ringing,
 * off-hook, idle and new outgoing call) lead to an auto-reply SMS in driving mode, to MainActivity
 * opened with call extras, or to a notice under id 22 when drawing overlays is not allowed. On the
 * second, CallService receives Telecom Call objects, holds the current one in OngoingCall, and
 * posts ringing and in-call notifications, while ButtonListener and CallActivity act on the held
 * call. Calls are built by reflection around a proxied adapter, so each answer or disconnect
 * request is recorded by name in telecom. The held call is shared between OngoingCall instances,
 * which is why it is cleared before each test.
 */
package com.selvevik.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.telecom.Call;
import android.telecom.InCallAdapter;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.android.internal.telecom.IInCallAdapter;
import com.selvevik.AppTestBase;
import com.selvevik.MainActivity;
import com.selvevik.R;
import com.selvevik.sms.SmsObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class CallsTest extends AppTestBase {
    /**
     * The caller is in international form, while the contact below is stored as "6505550101" and
     * block-list entries use "650-555-0101" or "650 555 0101"; the tests expect all of these to
     * match.
     */
    private static final String CALLER = "+16505550101";
    /** What the app asked Telecom to do with its calls: "answerCall", "disconnectCall". */
    private final List<String> telecom = new ArrayList<>();

    @Before
    public void noHeldCall() {
        // A new OngoingCall instance sees the same held call as every other instance, so setting
        // it to null here clears whatever the previous test left behind.
        new OngoingCall().setCall(null);
    }

    /**
     * Idles after the broadcast so that any work the receiver posted runs before the test checks
     * results.
     */
    private void phoneState(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        idle();
    }

    /**
     * Consumes the next started activity, so a later call sees only activities started after this
     * one.
     */
    private Intent openedApp() {
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull("the app was not opened", opened);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        return opened;
    }

    private String callInfoText() {
        // The call-info notice is always posted under id 22; this returns its body text.
        return shadowOf(notifications()).getNotification(22).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private void drivingWithAutoReply() {
        // Auto-reply needs driving mode, auto-reply and a message all set; the overlay permission
        // makes a call's end open the app instead of posting a notice.
        setting(MainActivity.DRIVING_MODE, "true");
        setting(MainActivity.DRIVING_MODE_AUTO_REP, "true");
        setting(MainActivity.DRIVING_MODE_AUTO_REP_MESSAGE, "Driving, call you later");
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void ringingWhileDrivingRepliesAndAnUnansweredCallIsMissed() {
        drivingWithAutoReply();
        // Since Android 9 each state comes twice, with and without the number, in no set order.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, null);
        // The reply goes out once the numbered broadcast arrives, sent to CALLER with the
        // configured text. A copy is also stored as an SmsObject in the Realm named REALM_NAME.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, CALLER);
        SmsManager radio = SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId());
        assertEquals(CALLER, shadowOf(radio).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Driving, call you later", shadowOf(radio).getLastSentTextMessageParams().getText());
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name(MainActivity.REALM_NAME).build());
        // The Realm write lands asynchronously, so await polls until a matching row appears.
        await(() -> realm.where(SmsObject.class).findAll().stream()
                .anyMatch(sms -> CALLER.equals(sms.getAddress()) && "Driving, call you later".equals(sms.getBody())));

        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Although idle arrives twice, the app opens only once, with status "Missed Call" and
        // equal start and end times because the call was never answered; the final assertNull
        // proves there is no second opening.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, CALLER);
        Intent opened = openedApp();
        assertEquals(CALLER, opened.getStringExtra("phoneNumber"));
        assertEquals("Missed Call", opened.getStringExtra("status"));
        assertEquals(opened.getStringExtra("startTime"), opened.getStringExtra("endTime"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withheldCallerGetsNoAutoReplyAndItsMissedCallStillOpensTheApp() {
        drivingWithAutoReply();
        // An empty number gets no auto-reply, yet the unanswered call still opens the app as
        // missed.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(shadowOf(SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId())).getLastSentTextMessageParams());
        assertEquals("Missed Call", openedApp().getStringExtra("status"));
    }

    @Test
    public void answeredCallEndsWithTheIncomingNoticeAndNoReplyWithoutAutoReply() {
        // Driving mode is on without auto-reply and overlays are denied. An answered call
        // (off-hook, then idle) therefore sends no SMS and opens nothing, and instead posts the
        // notice with the contact's name and an "Incoming Call Ended" intent.
        setting(MainActivity.DRIVING_MODE, "true");
        addContact("Alice", "6505550101");
        ShadowSettings.setCanDrawOverlays(false);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, CALLER);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        SmsManager radio = SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId());
        assertNull(shadowOf(radio).getLastSentTextMessageParams());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("You get a call from Alice, click to get more info!", callInfoText());
        Intent content = shadowOf(shadowOf(notifications()).getNotification(22).contentIntent).getSavedIntent();
        assertEquals("Incoming Call Ended", content.getStringExtra("status"));
    }

    @Test
    public void outgoingCallEndOpensTheAppOrPostsTheOutgoingNotice() {
        ShadowSettings.setCanDrawOverlays(true);
        // The number comes from the NEW_OUTGOING_CALL broadcast. With overlays allowed the app
        // opens with "Outgoing Call Ended"; the second round denies overlays and gets a notice
        // that shows the bare number, because no contact matches it.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550123"));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        Intent opened = openedApp();
        assertEquals("5550123", opened.getStringExtra("phoneNumber"));
        assertEquals("Outgoing Call Ended", opened.getStringExtra("status"));

        ShadowSettings.setCanDrawOverlays(false);
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550123"));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals("You make a call to 5550123, click to get more info!", callInfoText());
    }

    @Test
    public void blockedCallerOpensNothingButJsHearsTheCallEnd() {
        // Launching first gives the app a React context to emit to; the launch's own started
        // activity is then cleared so it does not count as an opening.
        launch(launcherIntent());
        shadowOf(app).clearNextStartedActivities();
        ShadowSettings.setCanDrawOverlays(true);
        // The dashed form of the blocked number matches CALLER, so nothing opens, yet JS still
        // receives OnCallEnd with an empty map.
        setting(MainActivity.CALL_BLOCK_KEY, "650-555-0101");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, CALLER);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(reactLog().contains("emit OnCallEnd {}"));
    }

    /** A Telecom call with this handle and state, whose requests land in telecom. */
    private Call call(String number, int state) {
        // The dynamic proxy implements IInCallAdapter; every method called on it records its name
        // and returns null.
        IInCallAdapter adapter = (IInCallAdapter) Proxy.newProxyInstance(IInCallAdapter.class.getClassLoader(),
                new Class<?>[]{IInCallAdapter.class}, (proxy, method, args) -> {
                    telecom.add(method.getName());
                    return null;
                });
        // Builds the Call through its hidden constructor with no Phone, the id "call-1" and an
        // InCallAdapter wrapping the proxy.
        Call call = ReflectionHelpers.callConstructor(Call.class,
                ClassParameter.from(android.telecom.Phone.class, null), ClassParameter.from(String.class, "call-1"),
                ClassParameter.from(InCallAdapter.class, new InCallAdapter(adapter)),
                ClassParameter.from(String.class, app.getPackageName()), ClassParameter.from(int.class, 34));
        // The Details object is created without running a constructor, and its handle is set to a
        // tel: URI, or left null to model a call without a handle.
        Call.Details details = Shadow.newInstanceOf(Call.Details.class);
        ReflectionHelpers.setField(details, "mHandle", number == null ? null : Uri.fromParts("tel", number, null));
        shadowOf(call).setDetails(details);
        shadowOf(call).setState(state);
        return call;
    }

    private CallService dialer() {
        // Each call makes a new service; the held call survives because it lives in OngoingCall,
        // not in the service.
        return Robolectric.buildService(CallService.class).create().get();
    }

    @Test
    public void callsWithoutHandleOrFromTheBlockListAreDisconnected() {
        // The block list is comma-separated, and its spaced entry matches CALLER.
        setting(MainActivity.CALL_BLOCK_KEY, "5550199,650 555 0101");
        // A call without a handle and a blocked call are both disconnected; neither is held and no
        // notification is posted.
        dialer().onCallAdded(call(null, Call.STATE_RINGING));
        dialer().onCallAdded(call(CALLER, Call.STATE_RINGING));
        assertEquals(List.of("disconnectCall", "disconnectCall"), telecom);
        assertNull(new OngoingCall().getCall());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void ringingCallNotifiesAndItsButtonsAnswerOrHangUp() {
        addContact("Alice", "6505550101");
        Call call = call(CALLER, Call.STATE_RINGING);
        dialer().onCallAdded(call);
        assertSame(call, new OngoingCall().getCall());
        // The ringing notice uses id 0, shows the contact's name as its title and carries a
        // full-screen intent to CallActivity.
        Notification ringing = shadowOf(notifications()).getNotification(0);
        assertEquals("Alice", ringing.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(CallActivity.class.getName(), shadowOf(ringing.fullScreenIntent).getSavedIntent().getComponent().getClassName());

        // Answer requests answerCall and opens CallActivity; hangup and the "cancel" action both
        // request disconnectCall on the held call.
        View buttons = ringing.contentView.apply(app, null);
        assertEquals("Alice", ((TextView) buttons.findViewById(R.id.tvCaller)).getText().toString());
        buttons.findViewById(R.id.answer).performClick();
        idle();
        assertEquals(CallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        buttons.findViewById(R.id.hangup).performClick();
        idle();
        app.sendBroadcast(new Intent(app, ButtonListener.class).setAction("cancel"));
        idle();
        assertEquals(List.of("answerCall", "disconnectCall", "disconnectCall"), telecom);
    }

    @Test
    public void dialingOpensTheCallScreenAndRemovalClearsEverything() {
        // A dialing call opens CallActivity directly, with the number as tel: data.
        Call call = call("5550123", Call.STATE_DIALING);
        CallService dialer = dialer();
        dialer.onCallAdded(call);
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("tel:5550123", screen.getDataString());

        // Posts notices at ids 0 and 1 so the test can show that onCallRemoved cancels both and
        // clears the held call.
        notifications().notify(0, new Notification());
        notifications().notify(1, new Notification());
        dialer.onCallRemoved(call);
        assertNull(new OngoingCall().getCall());
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void buttonsDoNothingWithoutAHeldCall() {
        // With no held call, answer, hangup and cancel each do nothing: no Telecom request is made
        // and no activity is started.
        for (String action : new String[]{"answer", "hangup", "cancel"}) {
            app.sendBroadcast(new Intent(app, ButtonListener.class).setAction(action));
        }
        idle();
        assertEquals(List.of(), telecom);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void callScreenActsOnTheHeldCallPostsTheInCallNoticeAndClosesAtTheEnd() {
        addContact("Alice", "6505550101");
        Call call = call(CALLER, Call.STATE_RINGING);
        dialer().onCallAdded(call);
        // CallActivity.start builds the intent that opens the screen for this call, and the
        // controller builds the activity from that intent.
        CallActivity.start(app, call);
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        CallActivity activity = screen.get();
        assertEquals("Alice", ((TextView) activity.findViewById(R.id.tvCaller)).getText().toString());
        assertEquals("Incoming call", ((TextView) activity.findViewById(R.id.call_state)).getText().toString());

        // The click only requests answerCall; the label and the in-call notice (id 1, channel
        // "channelIdInCall") follow once the call reports STATE_ACTIVE.
        activity.findViewById(R.id.answer).performClick();
        shadowOf(call).setState(Call.STATE_ACTIVE);
        shadowOf(call).triggerStateChanged(Call.STATE_ACTIVE);
        idle();
        assertEquals("In call", ((TextView) activity.findViewById(R.id.call_state)).getText().toString());
        Notification inCall = shadowOf(notifications()).getNotification(1);
        assertEquals("Alice", inCall.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("In call", inCall.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("channelIdInCall", inCall.getChannelId());
        assertEquals(CallActivity.class.getName(), shadowOf(inCall.fullScreenIntent).getSavedIntent().getComponent().getClassName());

        // A second call, answered from its notification, takes over the screen.
        addContact("Bob", "6505550202");
        // A second ringing call becomes the held call. Answering it from its notification starts
        // CallActivity again, and that intent reaches the open screen as a new intent, so the
        // screen now shows Bob.
        Call second = call("+16505550202", Call.STATE_RINGING);
        dialer().onCallAdded(second);
        shadowOf(notifications()).getNotification(0).contentView.apply(app, null).findViewById(R.id.answer).performClick();
        idle();
        screen.newIntent(shadowOf(app).getNextStartedActivity());
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.tvCaller)).getText().toString());
        // Once the first call goes on hold, the screen still reads "Incoming call" for the newer
        // call.
        shadowOf(call).setState(Call.STATE_HOLDING);
        shadowOf(call).triggerStateChanged(Call.STATE_HOLDING);
        assertEquals("Incoming call", ((TextView) activity.findViewById(R.id.call_state)).getText().toString());

        // Hangup disconnects the second call, and its DISCONNECTED state finishes the screen;
        // telecom holds two answers and then this one disconnect.
        activity.findViewById(R.id.hangup).performClick();
        shadowOf(second).setState(Call.STATE_DISCONNECTED);
        shadowOf(second).triggerStateChanged(Call.STATE_DISCONNECTED);
        idle();
        assertEquals(List.of("answerCall", "answerCall", "disconnectCall"), telecom);
        assertTrue(activity.isFinishing());
    }
}
