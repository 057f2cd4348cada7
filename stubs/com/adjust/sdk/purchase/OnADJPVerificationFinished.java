/*
 * Stand-in for Adjust purchase verification (not served): the listener of a verification.
 */
package com.adjust.sdk.purchase;

public interface OnADJPVerificationFinished {
    void onVerificationFinished(ADJPVerificationInfo info);
}
