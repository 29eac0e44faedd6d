/*
 * Realm-stored schedule entry holding an int index and two boolean flags, label and check;
 * RemindType keeps a list of these in its schedule. Accessors delegate to realmGet$ and realmSet$,
 * which read and write the private fields.
 */
package com.selvevik.sms;

import io.realm.RealmObject;
import io.realm.com_selvevik_sms_RepeatItemRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RepeatItem extends RealmObject implements com_selvevik_sms_RepeatItemRealmProxyInterface {
    private int index;
    private boolean label;
    private boolean check;

    /**
     * Only a RealmObjectProxy instance gets its context injected; a plain new RepeatItem() starts
     * with index 0 and both flags false.
     */
    public RepeatItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }


    /**
     * No range is enforced on index; any int is stored.
     */
    public int getIndex() {
        return realmGet$index();
    }

    public void setIndex(int index) {
        realmSet$index(index);
    }

    public boolean isLabel() {
        return realmGet$label();
    }

    public void setLabel(boolean label) {
        realmSet$label(label);
    }

    public boolean isCheck() {
        return realmGet$check();
    }

    public void setCheck(boolean check) {
        realmSet$check(check);
    }

    @Override
    public boolean realmGet$check() {
        return check;
    }

    @Override
    public int realmGet$index() {
        return index;
    }

    @Override
    public boolean realmGet$label() {
        return label;
    }

    @Override
    public void realmSet$check(boolean check) {
        this.check = check;
    }

    @Override
    public void realmSet$index(int index) {
        this.index = index;
    }

    @Override
    public void realmSet$label(boolean label) {
        this.label = label;
    }
}
