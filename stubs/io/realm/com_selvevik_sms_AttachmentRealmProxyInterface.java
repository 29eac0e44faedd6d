// Stand-in for the proxy interface Realm's annotation processor generates for
// com.selvevik.sms.Attachment: one realmGet$/realmSet$ pair per field.
package io.realm;

public interface com_selvevik_sms_AttachmentRealmProxyInterface {
    String realmGet$_data();
    int realmGet$_id();
    String realmGet$ct();
    int realmGet$height();
    String realmGet$text();
    int realmGet$width();
    void realmSet$_data(String _data);
    void realmSet$_id(int _id);
    void realmSet$ct(String ct);
    void realmSet$height(int height);
    void realmSet$text(String text);
    void realmSet$width(int width);
}
