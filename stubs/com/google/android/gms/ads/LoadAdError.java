// Stand-in for Google Mobile Ads' LoadAdError.
package com.google.android.gms.ads;

/**
 * toString leaves out the cause and response info that Google's LoadAdError prints.
 */
public class LoadAdError {
    private final int mCode;
    private final String mMessage;
    private final String mDomain;

    public LoadAdError(int code, String message, String domain) {
        mCode = code;
        mMessage = message;
        mDomain = domain;
    }

    @Override
    public String toString() {
        return "{ \"Code\": " + mCode + ", \"Message\": \"" + mMessage + "\", \"Domain\": \"" + mDomain + "\" }";
    }
}
