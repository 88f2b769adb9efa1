// Stand-in for Firebase Crashlytics, which needs Google's backend: it records nothing remote,
// and only prints what the app reports.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Ignored here, unlike the library, which persists the setting.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }

    public void recordException(Throwable throwable) {
        throwable.printStackTrace();
    }
}
