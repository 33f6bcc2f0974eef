// Stand-in for the ad SDK's RewardedVideoAd (ads are not served here): loadAd marks the video
// loaded, and showing a loaded video rewards the listener at once, then closes (d()).
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private boolean loaded;
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Loaded at once with the unit id ignored; the real ad fetches the video asynchronously.
     */
    public void loadAd(String adUnitId, AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean a() {
        return isLoaded();
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onRewarded(new RewardItem());
            listener.d();
        }
    }

    public void b() {
        show();
    }
}
