// Stand-in for the Firebase job dispatcher, for local runs: no Google services, no networking.
package com.firebase.jobdispatcher;

import android.content.Context;

/**
 * The driver a dispatcher schedules through; this stand-in needs nothing from the context.
 */
public class GooglePlayDriver {

    /**
     * The context is ignored here; the real driver uses it to reach Google Play services.
     */
    public GooglePlayDriver(Context context) {
    }
}
