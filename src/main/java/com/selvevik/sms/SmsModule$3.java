package com.selvevik.sms;

import android.os.AsyncTask;
import android.provider.Telephony;

import com.selvevik.MainActivity;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The background save that SmsModule.autoSendNative starts: stores the sent message in the local
 * Realm named MainActivity.REALM_NAME, as an SmsObject, through SmsModule3Transaction.
 */
public class SmsModule$3 extends AsyncTask<Void, Void, Void> {
    private final String address;
    private final String body;
    private final int id;
    private final String contactName;
    private final int threadId;
    private final long date;

    SmsModule$3(String address, String body, int id, String contactName, int threadId, long date) {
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
            // A message the app sends has no thumbnail, private-box list, subject or service
            // centre; it is read and seen, with no delivery status and the default subscription.
            realm.executeTransaction(new SmsModule3Transaction(this,
                    address, body, id, contactName, null, threadId, Telephony.Sms.MESSAGE_TYPE_SENT,
                    null, null, null, date, date, 1, 1, Telephony.Sms.STATUS_NONE, -1));
        } finally {
            realm.close();
        }
        return null;
    }

    /**
     * Stores one SmsObject made from the values, in the order SmsModule3Transaction passes them.
     * SmsObject has no field for the subject and the service centre.
     */
    public void _lambda$doInBackground$0$SmsModule$3(String address, String body, int id, String contactName,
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
