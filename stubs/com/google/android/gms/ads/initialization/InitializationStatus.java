// Stand-in for Google Mobile Ads' initialisation status; nothing reads it.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
