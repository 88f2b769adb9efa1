/*
 * Class initialization reads display metrics through wonderchatApp.getContext(), so the app
 * context must exist before first use.
 */
package app.account;

import android.util.DisplayMetrics;

import com.pellaza.lib.wonderchatApp;

public class DensityHolder {

    public static int density;

    static {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        float screenDensity = wonderchatApp.getContext().getResources().getDisplayMetrics().density;
    }
}
