// Stand-in for the device's own content providers, which an app only reaches on a phone: the
// SMS store (content://sms), the MMS store (content://mms, its addr and part rows, and the
// part files), the thread lookup (content://mms-sms/threadID) and the contacts' phone lookup
// (content://com.android.contacts). One small SQLite database holds them, with the columns the
// app and the MMS library read and write. The app's manifest does not declare it: runs and tests
// register it with Robolectric under the four authorities, "sms;mms;mms-sms;com.android.contacts".
// As on the device, rows come newest first when no order is given, a message inserted into an
// inbox or sent box gets that box, the current date and the thread of its address, and a part
// that is not text gets a file of its own, which openFile reads and writes.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Set;
import java.util.TreeSet;

public class DeviceContentProvider extends ContentProvider {
    public static final String AUTHORITIES = "sms;mms;mms-sms;com.android.contacts";

    private static final int SMS = 1, SMS_INBOX = 2, SMS_SENT = 3, SMS_ID = 4;
    private static final int MMS = 5, MMS_INBOX = 6, MMS_SENT = 7, MMS_ID = 8, MMS_ADDR = 9,
            MMS_ID_PART = 10, MMS_PART = 11, MMS_PART_ID = 12;
    private static final int PHONE_LOOKUP = 13, PHONES = 14, MMS_INBOX_ID = 15, THREAD_ID = 16;
    private static final String NEWEST_FIRST = "date DESC, _id DESC";
    /** Part types whose content the MMS library keeps in the text column rather than a file. */
    private static final Set<String> TEXT_TYPES = Set.of("text/plain", "application/smil", "text/html");
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("sms", null, SMS);
        MATCHER.addURI("sms", "inbox", SMS_INBOX);
        MATCHER.addURI("sms", "sent", SMS_SENT);
        MATCHER.addURI("sms", "#", SMS_ID);
        MATCHER.addURI("mms", null, MMS);
        MATCHER.addURI("mms", "inbox", MMS_INBOX);
        MATCHER.addURI("mms", "sent", MMS_SENT);
        MATCHER.addURI("mms", "#", MMS_ID);
        MATCHER.addURI("mms", "inbox/#", MMS_INBOX_ID);
        MATCHER.addURI("mms", "#/addr", MMS_ADDR);
        MATCHER.addURI("mms", "#/part", MMS_ID_PART);
        MATCHER.addURI("mms", "part", MMS_PART);
        MATCHER.addURI("mms", "part/#", MMS_PART_ID);
        MATCHER.addURI("mms-sms", "threadID", THREAD_ID);
        MATCHER.addURI("com.android.contacts", "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI("com.android.contacts", "data/phones", PHONES);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "device-providers.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT UNIQUE)");
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                        + " address TEXT, date INTEGER, date_sent INTEGER DEFAULT 0, read INTEGER DEFAULT 0,"
                        + " seen INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER DEFAULT 1, body TEXT,"
                        + " locked INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1)");
                db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                        + " date INTEGER, date_sent INTEGER DEFAULT 0, msg_box INTEGER DEFAULT 1,"
                        + " read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, sub TEXT, sub_cs INTEGER, ct_t TEXT,"
                        + " ct_l TEXT, ct_cls INTEGER, exp INTEGER, m_cls TEXT, m_id TEXT, m_size INTEGER,"
                        + " m_type INTEGER, v INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER, resp_st INTEGER,"
                        + " resp_txt TEXT, st INTEGER, tr_id TEXT, retr_st INTEGER, retr_txt TEXT,"
                        + " retr_txt_cs INTEGER, read_status INTEGER, d_rpt INTEGER, d_tm INTEGER, creator TEXT,"
                        + " text_only INTEGER DEFAULT 0, locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1)");
                db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER,"
                        + " address TEXT, type INTEGER, charset INTEGER DEFAULT 106)");
                db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER,"
                        + " seq INTEGER DEFAULT 0, ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT,"
                        + " cl TEXT, _data TEXT, text TEXT)");
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, number TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        int match = MATCHER.match(uri);
        if (match == PHONE_LOOKUP) {
            return lookUpPhone(db, uri.getLastPathSegment(), projection);
        }
        if (match == THREAD_ID) {
            MatrixCursor thread = new MatrixCursor(new String[]{"_id"});
            thread.addRow(new Object[]{threadOf(mHelper.getWritableDatabase(),
                    String.join(";", new TreeSet<>(uri.getQueryParameters("recipient"))))});
            return thread;
        }
        Table table = table(uri, match);
        String order = sortOrder != null ? sortOrder : table.newestFirst ? NEWEST_FIRST : "_id";
        return db.query(table.name, projection, and(table.where, selection), join(table.args, selectionArgs), null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int match = MATCHER.match(uri);
        Table table = table(uri, match);
        ContentValues values = new ContentValues(initialValues);
        switch (match) {
            case SMS_INBOX: case SMS_SENT:
                values.put("type", match == SMS_INBOX ? 1 : 2);
                // fall through
            case SMS:
                if (!values.containsKey("date")) values.put("date", System.currentTimeMillis());
                if (!values.containsKey("thread_id")) values.put("thread_id", threadOf(db, values.getAsString("address")));
                break;
            case MMS_INBOX: case MMS_SENT:
                values.put("msg_box", match == MMS_INBOX ? 1 : 2);
                // fall through
            case MMS:
                if (!values.containsKey("date")) values.put("date", System.currentTimeMillis() / 1000);
                break;
            case MMS_ADDR:
                values.put("msg_id", table.args[0]);
                break;
            case MMS_ID_PART:
                values.put("mid", table.args[0]);
                if (!TEXT_TYPES.contains(values.getAsString("ct")) && !values.containsKey("_data")) {
                    values.put("_data", new File(getContext().getDir("parts", 0), "PART_" + System.nanoTime()).getPath());
                }
                break;
            case PHONES:
                values.remove("data1");
                values.put("number", initialValues.getAsString("data1"));
                break;
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = db.insertOrThrow(table.name, null, values);
        notifyChange(uri);
        // As on the device, a part is then reached as content://mms/part/<id>.
        return ContentUris.withAppendedId(match == MMS_ID_PART ? Uri.parse("content://mms/part") : uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Table table = table(uri, MATCHER.match(uri));
        int count = mHelper.getWritableDatabase().update(table.name, values, and(table.where, selection), join(table.args, selectionArgs));
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Table table = table(uri, MATCHER.match(uri));
        // Deletes only the rows the URI and selection match. A message's addr and part rows and
        // any part files stay behind, where the device's MMS provider removes them along with the
        // message.
        int count = mHelper.getWritableDatabase().delete(table.name, and(table.where, selection), join(table.args, selectionArgs));
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Gives no MIME type for any URI, unlike the device's SMS and MMS providers, which name a
        // cursor type for their URIs.
        return null;
    }

    /** An MMS part's content, in the file its _data names, to read or (mode "w") to write. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Table table = table(uri, MATCHER.match(uri));
        try (Cursor cursor = mHelper.getReadableDatabase().query(table.name, new String[]{"_data"}, table.where, table.args, null, null, null)) {
            if (table.name.equals("part") && cursor.moveToFirst() && cursor.getString(0) != null) {
                return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
            }
        }
        throw new FileNotFoundException("No file for " + uri);
    }

    private Cursor lookUpPhone(SQLiteDatabase db, String number, String[] projection) {
        String[] columns = projection != null ? projection : new String[]{"_id", "display_name", "number"};
        MatrixCursor result = new MatrixCursor(columns);
        try (Cursor contacts = db.query("contacts", null, null, null, null, null, "_id")) {
            while (contacts.moveToNext()) {
                if (!PhoneNumberUtils.compare(getContext(), contacts.getString(contacts.getColumnIndexOrThrow("number")), number)) continue;
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    int index = contacts.getColumnIndex(columns[i]);
                    row[i] = index < 0 ? null : contacts.getString(index);
                }
                result.addRow(row);
            }
        }
        return result;
    }

    /** The thread of an address (or of recipients joined by ";"): one each, made on its first message. */
    private long threadOf(SQLiteDatabase db, String address) {
        // A thread is found by its exact address text, so "+4712345678" and "12345678" get two
        // threads. A recipient list from threadID is sorted before joining, so its order does not
        // matter, but an SMS insert keys on its raw address. The device compares phone numbers
        // loosely and keeps recipient ids, not raw text.
        String key = address == null ? "" : address;
        try (Cursor cursor = db.query("threads", new String[]{"_id"}, "address = ?", new String[]{key}, null, null, null)) {
            if (cursor.moveToFirst()) return cursor.getLong(0);
        }
        ContentValues values = new ContentValues();
        values.put("address", key);
        return db.insertOrThrow("threads", null, values);
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        if (context != null) context.getContentResolver().notifyChange(uri, null);
    }

    private static Table table(Uri uri, int match) {
        String id = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        switch (match) {
            case SMS: return new Table("sms", true, null);
            case SMS_INBOX: return new Table("sms", true, "type = 1");
            case SMS_SENT: return new Table("sms", true, "type = 2");
            case SMS_ID: return new Table("sms", true, "_id = ?", id);
            case MMS: return new Table("pdu", true, null);
            case MMS_INBOX: return new Table("pdu", true, "msg_box = 1");
            case MMS_SENT: return new Table("pdu", true, "msg_box = 2");
            case MMS_ID: return new Table("pdu", true, "_id = ?", id);
            case MMS_INBOX_ID: return new Table("pdu", true, "_id = ?", uri.getLastPathSegment());
            case MMS_ADDR: return new Table("addr", false, "msg_id = ?", id);
            case MMS_ID_PART: return new Table("part", false, "mid = ?", id);
            case MMS_PART: return new Table("part", false, null);
            case MMS_PART_ID: return new Table("part", false, "_id = ?", uri.getLastPathSegment());
            case PHONES: return new Table("contacts", false, null);
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String and(String where, String selection) {
        boolean hasSelection = selection != null && !selection.isEmpty();
        if (where == null) return hasSelection ? selection : null;
        return hasSelection ? "(" + where + ") AND (" + selection + ")" : where;
    }

    private static String[] join(String[] first, String[] second) {
        if (second == null || second.length == 0) return first.length == 0 ? null : first;
        String[] all = new String[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    /** The table a URI names, the rows of it the URI itself selects, and its default order. */
    private static final class Table {
        final String name;
        final boolean newestFirst;
        final String where;
        final String[] args;

        Table(String name, boolean newestFirst, String where, String... args) {
            this.name = name;
            this.newestFirst = newestFirst;
            this.where = where;
            this.args = args;
        }
    }
}
