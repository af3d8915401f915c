// Stand-in for Google Mobile Ads (no registry serves it): told when a shown ad closes.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }
}
