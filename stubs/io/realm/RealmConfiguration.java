// Stand-in for Realm's RealmConfiguration: here only the Realm's name.
package io.realm;

public class RealmConfiguration {
    private final String mRealmFileName;

    private RealmConfiguration(String realmFileName) {
        mRealmFileName = realmFileName;
    }

    public String getRealmFileName() {
        return mRealmFileName;
    }

    public static class Builder {
        private String mName = "default.realm";

        /**
         * Null or empty names pass; real Realm throws IllegalArgumentException.
         */
        public Builder name(String filename) {
            mName = filename;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(mName);
        }
    }
}
