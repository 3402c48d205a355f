// Stand-in for the Firebase push service, for local runs: no Google services, no networking.
package com.google.firebase;

import android.content.Context;

/**
 * The default app; initializing it does nothing but hand back the one instance.
 */
public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private FirebaseApp() {
    }

    /**
     * The context is ignored; the real call reads the app's Firebase options from it.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp();
        }
        return defaultApp;
    }
}
