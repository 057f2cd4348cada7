/*
 * Stand-in for AppLovin MAX (an ad service, not rebuilt here): one ad served by the stand-in
 * network.
 */
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final String networkName;
    private final String placement;
    private final double revenue;

    public MaxAd(String adUnitId, String networkName, String placement, double revenue) {
        this.adUnitId = adUnitId;
        this.networkName = networkName;
        this.placement = placement;
        this.revenue = revenue;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getPlacement() {
        return placement;
    }

    public double getRevenue() {
        return revenue;
    }

    /**
     * The stand-in network passes no values of its own, so every key gives the default.
     */
    public String getAdValue(String key, String defaultValue) {
        return defaultValue;
    }
}
