package com.selvevik.sms;

import io.realm.Realm;

/**
 * Realm transaction that passes its captured values on to {@code SmsModule$3}.
 */
public final class SmsModule3Transaction implements Realm.Transaction {
    /**
     * owner receives the call. The other fields are passed to it in constructor order, so this
     * order must match the parameter order of _lambda$doInBackground$0$SmsModule$3.
     */
    public final SmsModule$3 owner;
    public final String text1;
    public final String text2;
    public final int number1;
    public final String text3;
    public final String text4;
    public final int number2;
    public final int number3;
    public final String text5;
    public final String text6;
    public final String text7;
    public final long time1;
    public final long time2;
    public final int number4;
    public final int number5;
    public final int number6;
    public final int number7;
    /**
     * All values are final and captured here, so the transaction sees them exactly as they were
     * when it was built.
     */
    public SmsModule3Transaction(
            SmsModule$3 owner,
            String text1, String text2, int number1, String text3, String text4, int number2, int number3, String text5, String text6, String text7, long time1, long time2, int number4, int number5, int number6, int number7) {
        this.owner = owner;
        this.text1 = text1;
        this.text2 = text2;
        this.number1 = number1;
        this.text3 = text3;
        this.text4 = text4;
        this.number2 = number2;
        this.number3 = number3;
        this.text5 = text5;
        this.text6 = text6;
        this.text7 = text7;
        this.time1 = time1;
        this.time2 = time2;
        this.number4 = number4;
        this.number5 = number5;
        this.number6 = number6;
        this.number7 = number7;
    }

    /**
     * Realm calls this inside a write transaction and passes the open Realm, which goes last in
     * the argument list.
     */
    @Override
    public final void execute(Realm realm) {
        owner._lambda$doInBackground$0$SmsModule$3(text1, text2, number1, text3, text4, number2, number3, text5, text6, text7, time1, time2, number4, number5, number6, number7, realm);
    }
}
