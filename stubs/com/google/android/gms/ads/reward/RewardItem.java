// Stand-in for the ad SDK's RewardItem (ads are not served here): the reward a watched video gives.
package com.google.android.gms.ads.reward;

/**
 * Empty here; the real RewardItem interface gives the reward's type and amount.
 */
public class RewardItem {
}
