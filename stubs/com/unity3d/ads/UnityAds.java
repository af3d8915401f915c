// Stand-in for Unity Ads (no registry serves it): how a shown ad ended.
package com.unity3d.ads;

public class UnityAds {
    public enum FinishState {
        COMPLETED
    }
}
