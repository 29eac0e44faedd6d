// Stand-in for Realm's RealmObjectProxy, the interface of the managed proxies Realm generates.
// This in-memory stand-in stores the models themselves, so no proxy ever exists.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
