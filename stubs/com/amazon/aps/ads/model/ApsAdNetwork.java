/*
 * Stand-in for Amazon Publisher Services: the mediation networks a bid is made for.
 */
package com.amazon.aps.ads.model;

public enum ApsAdNetwork {
    MAX
}
