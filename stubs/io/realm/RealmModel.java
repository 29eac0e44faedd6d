// Stand-in for Realm (io.realm), whose storage engine is native Android code: RealmModel marks
// a class Realm can store.
package io.realm;

public interface RealmModel {
}
