/*
 * Calls SmsModule's static helpers directly, with no JS running. It checks number formatting and
 * matching, automatic sending with storage in the sent box, marking rows read in either store, and
 * turning a cursor row into JSON. Sent messages are read back from the shadow of the default
 * subscription's SmsManager.
 */
package com.selvevik.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.selvevik.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;

public class SmsModuleTest extends AppTestBase {

    /**
     * The module sends through the default subscription's SmsManager, so its shadow is where sent
     * texts appear.
     */
    private ShadowSmsManager radio() {
        return shadowOf(SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId()));
    }

    @Test
    public void numbersMatchWhateverTheirSpacesDashesOrCountryPrefix() {
        // With the country set to us, a national number formats to +1 international form; text
        // that is not a number passes through unchanged.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("us");
        assertEquals("+16502530000", SmsModule.formatPhoneNumber("(650) 253-0000", app));
        assertEquals("Google", SmsModule.formatPhoneNumber("Google", app));

        String caller = SmsModule.formatPhoneNumber("650.253.0000", app);
        // The first argument is a comma-separated list; a match on any entry counts, with or
        // without spaces, dashes or the plus.
        assertTrue(SmsModule.compareMultiPhoneNumber("555 0199,+1 650-253-0000", caller));
        assertTrue(SmsModule.compareMultiPhoneNumber("16502530000", caller));
        // A local-only fragment such as 253-0000 does not match the full number, and blank entries
        // or null give false.
        assertFalse(SmsModule.compareMultiPhoneNumber("+44 20 7946 0000, 253-0000", caller));
        assertFalse(SmsModule.compareMultiPhoneNumber(" , ", caller));
        assertFalse(SmsModule.compareMultiPhoneNumber(null, caller));
    }

    @Test
    public void autoSendSplitsLongTextsStoresThemWhenDefaultAndSkipsEmptyOnes() {
        // As the default SMS app, the module also writes the sent message to the sent box, marked
        // read.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        // Five repeats make 245 characters, more than one SMS holds, so the text goes out in parts
        // that join back to the original.
        String longText = "This reply is far too long to travel in one SMS, ".repeat(5);
        SmsModule.autoSendNative("5550123", longText);
        ShadowSmsManager.TextMultipartParams sent = radio().getLastSentMultipartTextMessageParams();
        assertEquals("5550123", sent.getDestinationAddress());
        assertTrue(sent.getParts().size() > 1);
        assertEquals(longText, String.join("", sent.getParts()));
        try (Cursor row = app.getContentResolver().query(Uri.parse("content://sms/sent"), null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(longText, row.getString(row.getColumnIndexOrThrow("body")));
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow("read")));
        }

        // Cleared so the null check shows that empty and null texts send nothing.
        radio().clearLastSentTextMessageParams();
        SmsModule.autoSendNative("5550123", "");
        SmsModule.autoSendNative("5550123", null);
        assertNull(radio().getLastSentTextMessageParams());
    }

    @Test
    public void markReadTakesTheSmsOrTheMmsStore() {
        long sms = insertSms("inbox", "5550123", "hi");
        ContentValues pdu = new ContentValues();
        pdu.put("thread_id", 1);
        long mms = android.content.ContentUris.parseId(app.getContentResolver().insert(Uri.parse("content://mms/inbox"), pdu));
        // The second argument picks the store: 1 marks the MMS row and leaves the SMS unread,
        // while 0 marks the SMS row.
        SmsModule.markReadNative("" + mms, 1);
        assertEquals(0, read("content://sms/" + sms));
        assertEquals(1, read("content://mms/" + mms));
        SmsModule.markReadNative("" + sms, 0);
        assertEquals(1, read("content://sms/" + sms));
    }

    @Test
    public void cursorRowBecomesJsonWithEachColumnsType() throws Exception {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "body", "price", "subject"});
        // Long, string, double and null columns, so each can be checked for keeping its type.
        cursor.addRow(new Object[]{12L, "hi", 1.5, null});
        cursor.moveToFirst();
        JSONObject json = SmsModule.getJsonFromCursor(cursor);
        // The long stays a Long, and the null column becomes JSON null rather than being dropped,
        // so all four keys are present.
        assertEquals(12L, json.get("_id"));
        assertEquals("hi", json.get("body"));
        assertEquals(1.5, json.getDouble("price"), 0);
        assertTrue(json.isNull("subject"));
        assertEquals(4, json.length());
    }
}
