/*
 * Realm-stored record describing one attachment: an int _id, width and height, and the strings ct,
 * text and _data. Each public getter and setter calls the matching realmGet$ or realmSet$ method,
 * which on this class reads or writes the private field; a subclass overriding those methods, as a
 * Realm proxy does, takes over where values come from.
 */
package com.selvevik.sms;

import io.realm.RealmObject;
import io.realm.com_selvevik_sms_AttachmentRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Attachment extends RealmObject implements com_selvevik_sms_AttachmentRealmProxyInterface {
    private int _id;
    private String ct;
    private int height;
    private int width;
    private String text;
    private String _data;

    /**
     * Only an instance that is a RealmObjectProxy has its object context injected; a plain new
     * Attachment() keeps values in its own fields, with ints at 0 and strings null until set.
     */
    public Attachment(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int get_id() {
        return realmGet$_id();
    }

    public void set_id(int _id) {
        realmSet$_id(_id);
    }

    public String getCt() {
        return realmGet$ct();
    }

    public void setCt(String ct) {
        realmSet$ct(ct);
    }

    public String getText() {
        return realmGet$text();
    }

    public void setText(String text) {
        realmSet$text(text);
    }

    public String get_data() {
        return realmGet$_data();
    }

    public void set_data(String _data) {
        realmSet$_data(_data);
    }

    public int getWidth() {
        return realmGet$width();
    }

    public void setWidth(int width) {
        realmSet$width(width);
    }

    public int getHeight() {
        return realmGet$height();
    }

    public void setHeight(int height) {
        realmSet$height(height);
    }

    /**
     * These overrides satisfy the proxy interface and are the only code here that touches the
     * fields directly.
     */
    @Override
    public String realmGet$_data() {
        return _data;
    }

    @Override
    public int realmGet$_id() {
        return _id;
    }

    @Override
    public String realmGet$ct() {
        return ct;
    }

    @Override
    public int realmGet$height() {
        return height;
    }

    @Override
    public String realmGet$text() {
        return text;
    }

    @Override
    public int realmGet$width() {
        return width;
    }

    @Override
    public void realmSet$_data(String _data) {
        this._data = _data;
    }

    @Override
    public void realmSet$_id(int _id) {
        this._id = _id;
    }

    @Override
    public void realmSet$ct(String ct) {
        this.ct = ct;
    }

    @Override
    public void realmSet$height(int height) {
        this.height = height;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
    }

    @Override
    public void realmSet$width(int width) {
        this.width = width;
    }
}
