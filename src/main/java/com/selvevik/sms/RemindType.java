/*
 * Realm-stored reminder settings with an id, a thread_id, an int time, three boolean switches and
 * a schedule list of RepeatItem entries. Getters and setters route through the realmGet$ and
 * realmSet$ methods, which on this class read and write the fields directly.
 */
package com.selvevik.sms;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.com_selvevik_sms_RemindTypeRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RemindType extends RealmObject implements com_selvevik_sms_RemindTypeRealmProxyInterface {
    /**
     * Unlike the other models here these fields are public, so code can assign them without going
     * through realmSet$; only the setter path reaches an override in a proxy subclass.
     */
    public int _id;
    public int thread_id;
    public int time;
    public boolean content;
    public boolean repeat;
    public boolean only_me;
    /**
     * Null on a new plain instance until setSchedule is called; getSchedule does not create a
     * list.
     */
    public RealmList<RepeatItem> schedule;

    /**
     * Only an instance that is a RealmObjectProxy gets its object context injected; direct
     * construction skips it.
     */
    public RemindType() {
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

    public int getThread_id() {
        return realmGet$thread_id();
    }

    public void setThread_id(int thread_id) {
        realmSet$thread_id(thread_id);
    }

    public int getTime() {
        return realmGet$time();
    }

    public void setTime(int time) {
        realmSet$time(time);
    }

    public boolean isContent() {
        return realmGet$content();
    }

    public void setContent(boolean content) {
        realmSet$content(content);
    }

    public boolean isRepeat() {
        return realmGet$repeat();
    }

    public void setRepeat(boolean repeat) {
        realmSet$repeat(repeat);
    }

    public boolean isOnly_me() {
        return realmGet$only_me();
    }

    public void setOnly_me(boolean only_me) {
        realmSet$only_me(only_me);
    }

    public RealmList<RepeatItem> getSchedule() {
        return realmGet$schedule();
    }

    /**
     * On a plain instance the list reference itself is kept, so later changes to that list show
     * through getSchedule.
     */
    public void setSchedule(RealmList<RepeatItem> schedule) {
        realmSet$schedule(schedule);
    }

    @Override
    public int realmGet$_id() {
        return _id;
    }

    @Override
    public boolean realmGet$content() {
        return content;
    }

    @Override
    public boolean realmGet$only_me() {
        return only_me;
    }

    @Override
    public boolean realmGet$repeat() {
        return repeat;
    }

    /**
     * Returns a raw RealmList; getSchedule hands it back as RealmList<RepeatItem> by unchecked
     * conversion, so element types are not checked here.
     */
    @Override
    public RealmList realmGet$schedule() {
        return schedule;
    }

    @Override
    public int realmGet$thread_id() {
        return thread_id;
    }

    @Override
    public int realmGet$time() {
        return time;
    }

    @Override
    public void realmSet$_id(int _id) {
        this._id = _id;
    }

    @Override
    public void realmSet$content(boolean content) {
        this.content = content;
    }

    @Override
    public void realmSet$only_me(boolean only_me) {
        this.only_me = only_me;
    }

    @Override
    public void realmSet$repeat(boolean repeat) {
        this.repeat = repeat;
    }

    @Override
    public void realmSet$schedule(RealmList schedule) {
        this.schedule = schedule;
    }

    @Override
    public void realmSet$thread_id(int thread_id) {
        this.thread_id = thread_id;
    }

    @Override
    public void realmSet$time(int time) {
        this.time = time;
    }
}
