// Stand-in for the ad SDK's MobileAds (ads are not served here): hands out rewarded video ads.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    /**
     * A fresh ad on each call, unlike the real shared singleton.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }

    public static RewardedVideoAd a(Context context) {
        return getRewardedVideoAdInstance(context);
    }
}
