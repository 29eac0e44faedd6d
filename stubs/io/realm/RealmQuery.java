// Stand-in for Realm's RealmQuery: here only findAll, every stored object of the class.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E> {
    private final List<RealmModel> mObjects;
    private final Class<E> mClass;

    RealmQuery(List<RealmModel> objects, Class<E> clazz) {
        mObjects = objects;
        mClass = clazz;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        synchronized (mObjects) {
            for (RealmModel object : mObjects) {
                if (mClass.isInstance(object)) found.add(mClass.cast(object));
            }
        }
        return new RealmResults<>(found);
    }
}
