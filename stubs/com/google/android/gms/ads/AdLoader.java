// Stand-in for Google Mobile Ads' native AdLoader: a load is answered with no fill (AdRequest).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/**
 * Ignores the native-ad listener and options, and every load ends in onAdFailedToLoad with no
 * fill, unlike Google Mobile Ads, where a filled load reaches the native-ad listener.
 */
public class AdLoader {
    private final String mAdUnitId;
    private final AdListener mAdListener;

    private AdLoader(String adUnitId, AdListener adListener) {
        mAdUnitId = adUnitId;
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        adRequest.answerNoFill(mAdUnitId, mAdListener::onAdFailedToLoad);
    }

    public static class Builder {
        private final String mAdUnitId;
        private AdListener mAdListener = new AdListener() {
        };

        public Builder(Context context, String adUnitId) {
            mAdUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener onNativeAdLoadedListener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(mAdUnitId, mAdListener);
        }
    }
}
