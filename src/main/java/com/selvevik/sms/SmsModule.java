package com.selvevik.sms;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.selvevik.MainActivity;
import com.selvevik.MainApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Native module "SmsModule". Its static helpers serve the SMS, MMS and call receivers, which run
 * whether or not JS is running.
 */
public class SmsModule extends ReactContextBaseJavaModule {
    /** MMS addr row types: the sender, and each recipient. */
    private static final String ADDRESS_FROM = "137";
    private static final String ADDRESS_TO = "151";

    public SmsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SmsModule";
    }

    /**
     * Sends message to the number to as an SMS, in parts when it is too long for one. When the app
     * is the default SMS app the message is stored in the provider's sent box; in any case it is
     * then saved to the local Realm (SaveSentMessageTask). A null or empty number or message sends nothing.
     */
    public static void autoSendNative(String to, String message) {
        if (TextUtils.isEmpty(to) || TextUtils.isEmpty(message)) {
            return;
        }
        Context context = MainApplication.getAppContext();
        SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId());
        ArrayList<String> parts = smsManager.divideMessage(message);
        if (parts.size() > 1) {
            smsManager.sendMultipartTextMessage(to, null, parts, null, null);
        } else {
            smsManager.sendTextMessage(to, null, message, null, null);
        }

        long date = System.currentTimeMillis();
        int id = -1;
        int threadId = -1;
        if (context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context))) {
            ContentValues values = new ContentValues();
            values.put(Telephony.Sms.ADDRESS, to);
            values.put(Telephony.Sms.BODY, message);
            values.put(Telephony.Sms.DATE, date);
            values.put(Telephony.Sms.READ, 1);
            values.put(Telephony.Sms.SEEN, 1);
            Uri row = context.getContentResolver().insert(Telephony.Sms.Sent.CONTENT_URI, values);
            if (row != null) {
                id = (int) ContentUris.parseId(row);
                try (Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/" + id),
                        new String[]{Telephony.Sms.THREAD_ID}, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        threadId = cursor.getInt(0);
                    }
                }
            }
        }
        new SaveSentMessageTask(to, message, id, getContactNameFromPhoneNumber(context, to), threadId, date).execute();
    }

    /**
     * Marks a message read in the provider: n is 0 for an SMS (content://sms), anything else for
     * an MMS (content://mms).
     */
    public static void markReadNative(String messageId, int n) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        values.put("seen", 1);
        Uri uri = Uri.parse((n == 0 ? "content://sms/" : "content://mms/") + messageId);
        MainApplication.getAppContext().getContentResolver().update(uri, values, null, null);
    }

    /**
     * One normal form of a number: E.164, read with the network's country when it carries none.
     * A text that is not a phone number comes back as it is.
     */
    public static String formatPhoneNumber(String number, Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String region = tm.getNetworkCountryIso().toUpperCase(Locale.ROOT);
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            return phoneUtil.format(phoneUtil.parse(number, region), PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            return number;
        }
    }

    /**
     * Whether number matches any number of list (numbers separated by commas), whatever spaces,
     * dashes or country prefix either carries.
     */
    public static boolean compareMultiPhoneNumber(String list, String number) {
        if (list == null || number == null) {
            return false;
        }
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        for (String item : list.split(",")) {
            if (item.trim().isEmpty()) {
                continue;
            }
            PhoneNumberUtil.MatchType match = phoneUtil.isNumberMatch(number, item);
            if (match == PhoneNumberUtil.MatchType.EXACT_MATCH || match == PhoneNumberUtil.MatchType.NSN_MATCH) {
                return true;
            }
        }
        return false;
    }

    /** The name of the contact with this number, or the number when there is none. */
    public static String getContactNameFromPhoneNumber(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (SecurityException e) {
            // Without READ_CONTACTS the number is all there is.
        }
        return number;
    }

    /**
     * The address of an MMS from its addr rows: the sender when recipients is false, else the
     * recipients, separated by commas.
     */
    public static String getMMSAddress(Context context, String id, boolean recipients) {
        StringBuilder address = new StringBuilder();
        try (Cursor cursor = context.getContentResolver().query(Uri.parse("content://mms/" + id + "/addr"),
                new String[]{"address"}, "type = ?", new String[]{recipients ? ADDRESS_TO : ADDRESS_FROM}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                if (address.length() > 0) address.append(',');
                address.append(cursor.getString(0));
            }
        }
        return address.toString();
    }

    /**
     * The parts of an MMS, one object a part, with the fields of the Attachment model: _id, ct,
     * text, _data, and width and height for an image that can be read.
     */
    public static JSONArray getMMSWithId(Context context, String id) throws JSONException {
        JSONArray attachments = new JSONArray();
        ContentResolver contentResolver = context.getContentResolver();
        try (Cursor part = contentResolver.query(Uri.parse("content://mms/part"), null, "mid = ?", new String[]{id}, null)) {
            while (part != null && part.moveToNext()) {
                int partId = part.getInt(part.getColumnIndexOrThrow("_id"));
                String contentType = part.getString(part.getColumnIndexOrThrow("ct"));
                JSONObject attachment = new JSONObject();
                attachment.put("_id", partId);
                attachment.put("ct", contentType);
                attachment.put("text", part.getString(part.getColumnIndexOrThrow("text")));
                attachment.put("_data", part.getString(part.getColumnIndexOrThrow("_data")));
                if (contentType != null && contentType.startsWith("image/")) {
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    try (InputStream image = contentResolver.openInputStream(Uri.parse("content://mms/part/" + partId))) {
                        BitmapFactory.decodeStream(image, null, bounds);
                    } catch (IOException e) {
                        bounds.outWidth = -1;
                    }
                    if (bounds.outWidth > 0) {
                        attachment.put("width", bounds.outWidth);
                        attachment.put("height", bounds.outHeight);
                    }
                }
                attachments.put(attachment);
            }
        }
        return attachments;
    }

    /** The cursor's current row, one key a column. */
    public static JSONObject getJsonFromCursor(Cursor cursor) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                    json.put(cursor.getColumnName(i), JSONObject.NULL);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    json.put(cursor.getColumnName(i), cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    json.put(cursor.getColumnName(i), cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    json.put(cursor.getColumnName(i), cursor.getString(i));
                    break;
                default:
                    // Binary columns have no JSON form.
                    break;
            }
        }
        return json;
    }

    /**
     * The background save that autoSendNative starts: stores the sent message in the local Realm
     * named MainActivity.REALM_NAME, as an SmsObject, through SmsModule3Transaction.
     */
    static class SaveSentMessageTask extends AsyncTask<Void, Void, Void> {
        private final String address;
        private final String body;
        private final int id;
        private final String contactName;
        private final int threadId;
        private final long date;

        SaveSentMessageTask(String address, String body, int id, String contactName, int threadId, long date) {
            this.address = address;
            this.body = body;
            this.id = id;
            this.contactName = contactName;
            this.threadId = threadId;
            this.date = date;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            RealmConfiguration config = new RealmConfiguration.Builder().name(MainActivity.REALM_NAME).build();
            Realm realm = Realm.getInstance(config);
            try {
                // A message the app sends has no thumbnail, private-box list, subject or
                // service centre; it is read and seen, with no delivery status and the default
                // subscription.
                realm.executeTransaction(new SmsModule3Transaction(this,
                        address, body, id, contactName, null, threadId, Telephony.Sms.MESSAGE_TYPE_SENT,
                        null, null, null, date, date, 1, 1, Telephony.Sms.STATUS_NONE, -1));
            } finally {
                realm.close();
            }
            return null;
        }

        /**
         * Stores one SmsObject made from the values, in the order SmsModule3Transaction passes
         * them. SmsObject has no field for the subject and the service centre.
         */
        public void saveSentMessage(String address, String body, int id, String contactName,
                String thumbnailPath, int threadId, int type, String arrPrivateMessage, String subject,
                String serviceCenter, long date, long dateSent, int read, int seen, int status, int subId, Realm realm) {
            SmsObject smsObject = new SmsObject();
            smsObject.setAddress(address);
            smsObject.setBody(body);
            smsObject.set_id(id);
            smsObject.setContactName(contactName);
            smsObject.setThumbnailPath(thumbnailPath);
            smsObject.setThread_id(threadId);
            smsObject.setType(type);
            smsObject.setArrPrivateMessage(arrPrivateMessage);
            smsObject.setDate(date);
            smsObject.setDate_sent(dateSent);
            smsObject.setRead(read);
            smsObject.setSeen(seen);
            smsObject.setStatus(status);
            smsObject.setSub_id(subId);
            realm.copyToRealm(smsObject);
        }
    }
}
