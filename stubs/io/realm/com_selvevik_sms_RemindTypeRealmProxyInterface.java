// Stand-in for the proxy interface Realm's annotation processor generates for
// com.selvevik.sms.RemindType: one realmGet$/realmSet$ pair per field.
package io.realm;

public interface com_selvevik_sms_RemindTypeRealmProxyInterface {
    int realmGet$_id();
    boolean realmGet$content();
    boolean realmGet$only_me();
    boolean realmGet$repeat();
    RealmList realmGet$schedule();
    int realmGet$thread_id();
    int realmGet$time();
    void realmSet$_id(int _id);
    void realmSet$content(boolean content);
    void realmSet$only_me(boolean only_me);
    void realmSet$repeat(boolean repeat);
    void realmSet$schedule(RealmList schedule);
    void realmSet$thread_id(int thread_id);
    void realmSet$time(int time);
}
