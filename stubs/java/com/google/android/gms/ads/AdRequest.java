// Stand-in for Google Mobile Ads' AdRequest (an ad service).
package com.google.android.gms.ads;

public class AdRequest {
    /**
     * The builder here has only build(); the library's builder also takes keywords and other
     * request options.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
