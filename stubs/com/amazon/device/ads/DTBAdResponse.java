/*
 * Stand-in for Amazon Publisher Services: a bid. Never made here, as there is no Amazon demand.
 */
package com.amazon.device.ads;

public class DTBAdResponse {
}
