/*
 * Realm-stored record for one message: an id, address and body, three long timestamps, several int
 * status values, five boolean markers, three more strings including thumbnailPath and contactName,
 * an optional RemindType link and a list of Attachment records. Each public accessor calls the
 * matching realmGet$ or realmSet$ method, and on this class those read and write the private
 * fields, so a subclass overriding them, as a Realm proxy does, decides where values live. Nothing
 * here validates values: any int, long or string, including null, is stored as given.
 */
package com.selvevik.sms;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.com_selvevik_sms_SmsObjectRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class SmsObject extends RealmObject implements com_selvevik_sms_SmsObjectRealmProxyInterface {
    private int _id;
    private String address;
    private String body;
    /**
     * date, display_date and date_sent are separate fields; setting one does not update the
     * others.
     */
    private long date;
    private long display_date;
    private long date_sent;
    /**
     * These numbers are plain ints with no range checks; read, seen and locked are ints rather
     * than booleans, so callers choose the values they hold.
     */
    private int error_code;
    private int locked;
    private int read;
    private int seen;
    private int status;
    private int sub_id;
    private int thread_id;
    private int type;
    private int msg_box;
    /**
     * Setter and getter names drop the "is" of these field names: setPined writes isPined, and
     * isPined() reads it.
     */
    private boolean isPined;
    private boolean isStoraged;
    private boolean isBlocked;
    private boolean isPrivateBox;
    /**
     * hasThumbnail is kept apart from thumbnailPath; setting a path does not set this flag, so
     * callers must update both to keep them in step.
     */
    private boolean hasThumbnail;
    private String thumbnailPath;
    private String contactName;
    private String arrPrivateMessage;
    /**
     * Single link to a RemindType; null on a new plain instance until setRemind is called.
     */
    private RemindType remind;
    /**
     * List of Attachment records, null on a new plain instance; getAttachments does not create
     * one.
     */
    private RealmList<Attachment> attachments;

    public String getArrPrivateMessage() {
        return realmGet$arrPrivateMessage();
    }

    public void setArrPrivateMessage(String arrPrivateMessage) {
        realmSet$arrPrivateMessage(arrPrivateMessage);
    }

    /**
     * Only an instance that is a RealmObjectProxy gets its object context injected; new
     * SmsObject() outside Realm keeps values in its own fields, with numbers 0, booleans false and
     * references null.
     */
    public SmsObject() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads the same field as isThumbnailPath further down; the matching setter is
     * setThumbnailPath.
     */
    public String getThumbnailPath() {
        return realmGet$thumbnailPath();
    }

    public String getContactName() {
        return realmGet$contactName();
    }

    public void setContactName(String contactName) {
        realmSet$contactName(contactName);
    }

    /**
     * _id is whatever set_id last stored; this class neither generates ids nor checks that they
     * are unique.
     */
    public int get_id() {
        return realmGet$_id();
    }

    public void set_id(int _id) {
        realmSet$_id(_id);
    }

    public String getAddress() {
        return realmGet$address();
    }

    public void setAddress(String address) {
        realmSet$address(address);
    }

    public String getBody() {
        return realmGet$body();
    }

    public void setBody(String body) {
        realmSet$body(body);
    }

    /**
     * Getters such as this one return the realmGet$ result unchanged, so the value comes from the
     * field on a plain instance and from the proxy override otherwise.
     */
    public long getDate() {
        return realmGet$date();
    }

    public void setDate(long date) {
        realmSet$date(date);
    }

    public long getDisplay_date() {
        return realmGet$display_date();
    }

    public void setDisplay_date(long display_date) {
        realmSet$display_date(display_date);
    }

    public long getDate_sent() {
        return realmGet$date_sent();
    }

    public void setDate_sent(long date_sent) {
        realmSet$date_sent(date_sent);
    }

    /**
     * error_code is stored as given; 0 is also what a new plain instance holds, so a 0 does not
     * tell set from unset.
     */
    public int getError_code() {
        return realmGet$error_code();
    }

    public void setError_code(int error_code) {
        realmSet$error_code(error_code);
    }

    public int getLocked() {
        return realmGet$locked();
    }

    public void setLocked(int locked) {
        realmSet$locked(locked);
    }

    public int getRead() {
        return realmGet$read();
    }

    public void setRead(int read) {
        realmSet$read(read);
    }

    public int getSeen() {
        return realmGet$seen();
    }

    public void setSeen(int seen) {
        realmSet$seen(seen);
    }

    public int getStatus() {
        return realmGet$status();
    }

    public void setStatus(int status) {
        realmSet$status(status);
    }

    public int getSub_id() {
        return realmGet$sub_id();
    }

    public void setSub_id(int sub_id) {
        realmSet$sub_id(sub_id);
    }

    public int getThread_id() {
        return realmGet$thread_id();
    }

    public void setThread_id(int thread_id) {
        realmSet$thread_id(thread_id);
    }

    public int getType() {
        return realmGet$type();
    }

    public void setType(int type) {
        realmSet$type(type);
    }

    /**
     * msg_box and type are separate ints; setting one leaves the other unchanged.
     */
    public int getMsg_box() {
        return realmGet$msg_box();
    }

    public void setMsg_box(int msg_box) {
        realmSet$msg_box(msg_box);
    }

    public boolean isPined() {
        return realmGet$isPined();
    }

    public void setPined(boolean pined) {
        realmSet$isPined(pined);
    }

    public boolean isStoraged() {
        return realmGet$isStoraged();
    }

    public void setStoraged(boolean storaged) {
        realmSet$isStoraged(storaged);
    }

    public boolean isBlocked() {
        return realmGet$isBlocked();
    }

    public void setBlocked(boolean blocked) {
        realmSet$isBlocked(blocked);
    }

    public boolean isPrivateBox() {
        return realmGet$isPrivateBox();
    }

    public void setPrivateBox(boolean privateBox) {
        realmSet$isPrivateBox(privateBox);
    }

    public boolean isHasThumbnail() {
        return realmGet$hasThumbnail();
    }

    public void setHasThumbnail(boolean hasThumbnail) {
        realmSet$hasThumbnail(hasThumbnail);
    }

    /**
     * Returns the thumbnail path String, the same value as getThumbnailPath.
     */
    public String isThumbnailPath() {
        return realmGet$thumbnailPath();
    }

    public void setThumbnailPath(String thumbnailPath) {
        realmSet$thumbnailPath(thumbnailPath);
    }

    public RemindType getRemind() {
        return realmGet$remind();
    }

    /**
     * On a plain instance the given RemindType reference is kept as is, so later changes to that
     * object show through getRemind.
     */
    public void setRemind(RemindType remind) {
        realmSet$remind(remind);
    }

    public RealmList<Attachment> getAttachments() {
        return realmGet$attachments();
    }

    /**
     * On a plain instance the list reference is kept as is, so adding to it afterwards shows
     * through getAttachments.
     */
    public void setAttachments(RealmList<Attachment> attachments) {
        realmSet$attachments(attachments);
    }

    /**
     * The realmGet$ and realmSet$ overrides below satisfy the proxy interface and are the only
     * code in this class that reads or writes the fields.
     */
    @Override
    public int realmGet$_id() {
        return _id;
    }

    @Override
    public String realmGet$address() {
        return address;
    }

    @Override
    public String realmGet$arrPrivateMessage() {
        return arrPrivateMessage;
    }

    /**
     * Returns a raw RealmList; getAttachments gives it back as RealmList<Attachment> by unchecked
     * conversion, so element types are not checked here.
     */
    @Override
    public RealmList realmGet$attachments() {
        return attachments;
    }

    @Override
    public String realmGet$body() {
        return body;
    }

    @Override
    public String realmGet$contactName() {
        return contactName;
    }

    @Override
    public long realmGet$date() {
        return date;
    }

    @Override
    public long realmGet$date_sent() {
        return date_sent;
    }

    @Override
    public long realmGet$display_date() {
        return display_date;
    }

    @Override
    public int realmGet$error_code() {
        return error_code;
    }

    @Override
    public boolean realmGet$hasThumbnail() {
        return hasThumbnail;
    }

    @Override
    public boolean realmGet$isBlocked() {
        return isBlocked;
    }

    @Override
    public boolean realmGet$isPined() {
        return isPined;
    }

    @Override
    public boolean realmGet$isPrivateBox() {
        return isPrivateBox;
    }

    @Override
    public boolean realmGet$isStoraged() {
        return isStoraged;
    }

    @Override
    public int realmGet$locked() {
        return locked;
    }

    @Override
    public int realmGet$msg_box() {
        return msg_box;
    }

    @Override
    public int realmGet$read() {
        return read;
    }

    /**
     * Returns the linked RemindType, or null when none has been set.
     */
    @Override
    public RemindType realmGet$remind() {
        return remind;
    }

    @Override
    public int realmGet$seen() {
        return seen;
    }

    @Override
    public int realmGet$status() {
        return status;
    }

    @Override
    public int realmGet$sub_id() {
        return sub_id;
    }

    @Override
    public int realmGet$thread_id() {
        return thread_id;
    }

    @Override
    public String realmGet$thumbnailPath() {
        return thumbnailPath;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    /**
     * Each realmSet$ override below assigns exactly one field with no validation.
     */
    @Override
    public void realmSet$_id(int _id) {
        this._id = _id;
    }

    @Override
    public void realmSet$address(String address) {
        this.address = address;
    }

    @Override
    public void realmSet$arrPrivateMessage(String arrPrivateMessage) {
        this.arrPrivateMessage = arrPrivateMessage;
    }

    @Override
    public void realmSet$attachments(RealmList attachments) {
        this.attachments = attachments;
    }

    @Override
    public void realmSet$body(String body) {
        this.body = body;
    }

    @Override
    public void realmSet$contactName(String contactName) {
        this.contactName = contactName;
    }

    @Override
    public void realmSet$date(long date) {
        this.date = date;
    }

    @Override
    public void realmSet$date_sent(long date_sent) {
        this.date_sent = date_sent;
    }

    @Override
    public void realmSet$display_date(long display_date) {
        this.display_date = display_date;
    }

    @Override
    public void realmSet$error_code(int error_code) {
        this.error_code = error_code;
    }

    @Override
    public void realmSet$hasThumbnail(boolean hasThumbnail) {
        this.hasThumbnail = hasThumbnail;
    }

    @Override
    public void realmSet$isBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    @Override
    public void realmSet$isPined(boolean isPined) {
        this.isPined = isPined;
    }

    @Override
    public void realmSet$isPrivateBox(boolean isPrivateBox) {
        this.isPrivateBox = isPrivateBox;
    }

    @Override
    public void realmSet$isStoraged(boolean isStoraged) {
        this.isStoraged = isStoraged;
    }

    @Override
    public void realmSet$locked(int locked) {
        this.locked = locked;
    }

    @Override
    public void realmSet$msg_box(int msg_box) {
        this.msg_box = msg_box;
    }

    @Override
    public void realmSet$read(int read) {
        this.read = read;
    }

    @Override
    public void realmSet$remind(RemindType remind) {
        this.remind = remind;
    }

    @Override
    public void realmSet$seen(int seen) {
        this.seen = seen;
    }

    @Override
    public void realmSet$status(int status) {
        this.status = status;
    }

    @Override
    public void realmSet$sub_id(int sub_id) {
        this.sub_id = sub_id;
    }

    @Override
    public void realmSet$thread_id(int thread_id) {
        this.thread_id = thread_id;
    }

    /**
     * Writes only thumbnailPath; hasThumbnail keeps its old value.
     */
    @Override
    public void realmSet$thumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }
}
