// Stand-in for Google Mobile Ads' NativeAd; the stand-in never loads one.
package com.google.android.gms.ads.nativead;

import android.net.Uri;

import com.google.android.gms.ads.MediaContent;

public abstract class NativeAd {
    public abstract AdChoicesInfo getAdChoicesInfo();

    public abstract MediaContent getMediaContent();

    public abstract Image getIcon();

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class AdChoicesInfo {
    }

    /**
     * Unlike Google Mobile Ads, this Image offers only getUri, with no getDrawable or getScale.
     */
    public abstract static class Image {
        public abstract Uri getUri();
    }
}
