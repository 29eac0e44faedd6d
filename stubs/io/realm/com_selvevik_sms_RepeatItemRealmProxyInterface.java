// Stand-in for the proxy interface Realm's annotation processor generates for
// com.selvevik.sms.RepeatItem: one realmGet$/realmSet$ pair per field.
package io.realm;

public interface com_selvevik_sms_RepeatItemRealmProxyInterface {
    boolean realmGet$check();
    int realmGet$index();
    boolean realmGet$label();
    void realmSet$check(boolean check);
    void realmSet$index(int index);
    void realmSet$label(boolean label);
}
