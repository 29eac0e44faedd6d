// Stand-in for Google Mobile Ads' AdRequest. The stand-in serves no ads: a request is logged (tag
// "Ads") and answered, on the main looper, with a no-fill LoadAdError.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.function.Consumer;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public void answerNoFill(String adUnitId, Consumer<LoadAdError> onAdFailedToLoad) {
        Log.i("Ads", "No fill for " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() ->
                onAdFailedToLoad.accept(new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads")));
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
