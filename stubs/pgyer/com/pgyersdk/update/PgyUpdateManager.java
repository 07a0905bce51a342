// Stand-in for the app-update service (Pgyer SDK): called members only; it never offers an update.
package com.pgyersdk.update;

import android.app.Activity;

public class PgyUpdateManager {

    /** Would check for a newer build; no update is ever offered. */
    public static void register(Activity activity) {
    }

    public static void unregister() {
    }
}
