// Stand-in for Realm (io.realm), whose storage engine is native Android code: each Realm name
// keeps its objects in memory for the life of the process. As with Realm, init(Context) must run
// before getInstance; transactions on one Realm run one at a time.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {
    private static final Map<String, List<RealmModel>> STORE = new HashMap<>();
    private static Context applicationContext;
    private final List<RealmModel> mObjects;

    private Realm(List<RealmModel> objects) {
        mObjects = objects;
    }

    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        if (applicationContext == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        List<RealmModel> objects = STORE.get(configuration.getRealmFileName());
        if (objects == null) {
            objects = new ArrayList<>();
            STORE.put(configuration.getRealmFileName(), objects);
        }
        return new Realm(objects);
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (mObjects) {
            transaction.execute(this);
        }
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        synchronized (mObjects) {
            mObjects.add(object);
        }
        return object;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(mObjects, clazz);
    }

    @Override
    public void close() {
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
