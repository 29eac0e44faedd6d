// Stand-in for the proxy interface Realm's annotation processor generates for
// com.selvevik.sms.SmsObject: one realmGet$/realmSet$ pair per field.
package io.realm;

import com.selvevik.sms.RemindType;

public interface com_selvevik_sms_SmsObjectRealmProxyInterface {
    int realmGet$_id();
    String realmGet$address();
    String realmGet$arrPrivateMessage();
    RealmList realmGet$attachments();
    String realmGet$body();
    String realmGet$contactName();
    long realmGet$date();
    long realmGet$date_sent();
    long realmGet$display_date();
    int realmGet$error_code();
    boolean realmGet$hasThumbnail();
    boolean realmGet$isBlocked();
    boolean realmGet$isPined();
    boolean realmGet$isPrivateBox();
    boolean realmGet$isStoraged();
    int realmGet$locked();
    int realmGet$msg_box();
    int realmGet$read();
    RemindType realmGet$remind();
    int realmGet$seen();
    int realmGet$status();
    int realmGet$sub_id();
    int realmGet$thread_id();
    String realmGet$thumbnailPath();
    int realmGet$type();
    void realmSet$_id(int _id);
    void realmSet$address(String address);
    void realmSet$arrPrivateMessage(String arrPrivateMessage);
    void realmSet$attachments(RealmList attachments);
    void realmSet$body(String body);
    void realmSet$contactName(String contactName);
    void realmSet$date(long date);
    void realmSet$date_sent(long date_sent);
    void realmSet$display_date(long display_date);
    void realmSet$error_code(int error_code);
    void realmSet$hasThumbnail(boolean hasThumbnail);
    void realmSet$isBlocked(boolean isBlocked);
    void realmSet$isPined(boolean isPined);
    void realmSet$isPrivateBox(boolean isPrivateBox);
    void realmSet$isStoraged(boolean isStoraged);
    void realmSet$locked(int locked);
    void realmSet$msg_box(int msg_box);
    void realmSet$read(int read);
    void realmSet$remind(RemindType remind);
    void realmSet$seen(int seen);
    void realmSet$status(int status);
    void realmSet$sub_id(int sub_id);
    void realmSet$thread_id(int thread_id);
    void realmSet$thumbnailPath(String thumbnailPath);
    void realmSet$type(int type);
}
