/*
 * Stand-in for AppLovin MAX (an ad service, not rebuilt here): the reward of a rewarded ad.
 */
package com.applovin.mediation;

/**
 * The library's reward carries a label and an amount; this stub's carries neither.
 */
public class MaxReward {
}
