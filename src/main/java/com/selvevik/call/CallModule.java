/*
 * Exposes call helpers to React Native JavaScript as "CallModule". makeCall and makeCallWithSlot
 * start an ACTION_CALL activity and return nothing, the second steering the call to a SIM slot.
 * formatPhoneNumber and getNetworkCountryIso answer through a Promise, formatting with
 * libphonenumber against the current network country. The telephony manager and the last country
 * code sit in fields that each of those calls overwrites.
 */
package com.selvevik.call;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.List;

public class CallModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;
    private PhoneNumberUtil phoneUtil;
    private TelephonyManager tm;
    private String countryCodeValue;
    /**
     * Sixteen extra key names, each given the same slot index in makeCallWithSlot.
     */
    private static final String[] simSlotName = {
            "extra_asus_dial_use_dualsim",
            "com.android.phone.extra.slot",
            "slot",
            "simslot",
            "sim_slot",
            "subscription",
            "Subscription",
            "phone",
            "com.android.phone.DialingMode",
            "simSlot",
            "slot_id",
            "simId",
            "simnum",
            "phone_type",
            "slotId",
            "slotIdx"
    };
    private List<PhoneAccountHandle> phoneAccountHandleList;

    public CallModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        phoneUtil = PhoneNumberUtil.getInstance();
    }

    @Override
    public String getName() {
        return "CallModule";
    }

    @ReactMethod
    private void makeCall(String phoneNumber) {
        // Spaces are removed and the rest URI-encoded so the tel: URI stays parseable; e.g. " 555
        // 12 34" becomes "5551234".
        phoneNumber = phoneNumber.trim().replaceAll(" ", "");
        Uri uri = Uri.parse("tel:" + Uri.encode(phoneNumber));
        final Intent intent = new Intent(Intent.ACTION_CALL, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        reactContext.startActivity(intent);
    }

    @ReactMethod
    private void makeCallWithSlot(String phoneNumber, int slot) {
        TelecomManager telecomManager = (TelecomManager) reactContext.getSystemService(Context.TELECOM_SERVICE);

        // getCallCapablePhoneAccounts below needs READ_PHONE_STATE, so without it the call is
        // dropped silently with no error sent to JavaScript.
        if (ActivityCompat.checkSelfPermission(reactContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        phoneNumber = phoneNumber.trim().replaceAll(" ", "");
        Uri uri = Uri.parse("tel:" + Uri.encode(phoneNumber));

        Intent intent = new Intent(Intent.ACTION_CALL, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.android.phone.force.slot", true);
        intent.putExtra("Cdma_Supp", true);
        // Different devices read the SIM slot from different extra keys, so set all of them
        for (String s : simSlotName){
            intent.putExtra(s, slot);
        }
        // Phone account selection requires API >= 23
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            final List<PhoneAccountHandle> phoneAccountHandleList = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? telecomManager.getCallCapablePhoneAccounts() : null;
            // slot is a zero-based index into the call-capable accounts: with two SIM accounts,
            // slot 1 attaches the second handle, while slot 2 fails the size check and only the
            // slot extras remain.
            if (phoneAccountHandleList != null && phoneAccountHandleList.size() > slot)
                intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", phoneAccountHandleList.get(slot));
        }

        reactContext.startActivity(intent);
    }


    @ReactMethod
    private void formatPhoneNumber(String phoneNumber, Promise promise) {
        // Only numbers containing "+" are reformatted; others, and any that fail to parse, are
        // resolved exactly as passed in.
        if(phoneNumber.contains("+")){
            try {
                tm = (TelephonyManager) this.reactContext.getSystemService(Context.TELEPHONY_SERVICE);
                countryCodeValue = tm.getNetworkCountryIso();
                // The network country ISO is the default region, but a leading "+" makes the
                // number carry its own country code; e.g. "+16502530000" formats nationally as
                // "(650) 253-0000".
                Phonenumber.PhoneNumber phoneNum  = phoneUtil.parse(phoneNumber, countryCodeValue);
                phoneNumber =  phoneUtil.format(phoneNum, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        }
        promise.resolve(phoneNumber);
    }

    @ReactMethod
    private void getNetworkCountryIso(Promise promise) {
        // Reset first so a failed lookup resolves "" rather than the value left by an earlier
        // call.
        countryCodeValue = "";
        try {
            tm = (TelephonyManager) this.reactContext.getSystemService(Context.TELEPHONY_SERVICE);
            countryCodeValue = tm.getNetworkCountryIso();
        } catch (Exception e) {
            e.printStackTrace();
        }
        promise.resolve(countryCodeValue);
    }
}
