// Stand-in for Google Mobile Ads' LoadAdError (an ad service): ads are never served here.
package com.google.android.gms.ads;

/**
 * Has no code, message or domain here, unlike the library's getCode, getMessage and getDomain.
 */
public class LoadAdError {
    @Override
    public String toString() {
        return "No ad: ads are not served here";
    }
}
