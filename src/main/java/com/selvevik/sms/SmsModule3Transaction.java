/*
 * Holds one sent message's values as final fields so they can be handed to Realm as a transaction.
 * When Realm runs execute, all sixteen values plus the Realm instance go to saveSentMessage in one
 * call.
 */
package com.selvevik.sms;

import io.realm.Realm;

/**
 * Realm transaction that passes its captured values on to {@code SmsModule.SaveSentMessageTask}.
 */
public final class SmsModule3Transaction implements Realm.Transaction {
    /**
     * owner receives the call. The other fields are passed to it in constructor order, so this
     * order must match the parameter order of saveSentMessage.
     */
    public final SmsModule.SaveSentMessageTask owner;
    public final String address;
    public final String body;
    public final int id;
    public final String contactName;
    public final String thumbnailPath;
    public final int threadId;
    public final int type;
    public final String arrPrivateMessage;
    public final String subject;
    public final String serviceCenter;
    public final long date;
    public final long dateSent;
    public final int read;
    public final int seen;
    public final int status;
    public final int subId;
    /**
     * Stores every argument unchanged with no null or range checks, so null strings and any int or
     * long value reach saveSentMessage as given; the values are fixed from here on.
     */
    public SmsModule3Transaction(
            SmsModule.SaveSentMessageTask owner,
            String address, String body, int id, String contactName, String thumbnailPath, int threadId, int type, String arrPrivateMessage, String subject, String serviceCenter, long date, long dateSent, int read, int seen, int status, int subId) {
        this.owner = owner;
        this.address = address;
        this.body = body;
        this.id = id;
        this.contactName = contactName;
        this.thumbnailPath = thumbnailPath;
        this.threadId = threadId;
        this.type = type;
        this.arrPrivateMessage = arrPrivateMessage;
        this.subject = subject;
        this.serviceCenter = serviceCenter;
        this.date = date;
        this.dateSent = dateSent;
        this.read = read;
        this.seen = seen;
        this.status = status;
        this.subId = subId;
    }

    /**
     * Realm calls this inside its write transaction and supplies realm, which is passed as the
     * last argument; whatever saveSentMessage throws propagates out of execute to Realm.
     */
    @Override
    public final void execute(Realm realm) {
        owner.saveSentMessage(address, body, id, contactName, thumbnailPath, threadId, type, arrPrivateMessage, subject, serviceCenter, date, dateSent, read, seen, status, subId, realm);
    }
}
