/*
 * Plain stand-in for the maker's helper around Google Play services, which these machines lack:
 * the check finds nothing to ask the user.
 */
package net.myoji_yurai.util.play;

import android.app.Activity;

public final class PlayServicesUtils {

    private PlayServicesUtils() {
    }

    public static void checkGooglePlayServices(Activity activity) {
    }
}
