/*
 * Tells whether GPS or network location is enabled on the device, and shows a dialog offering to
 * open the system location settings. Both methods use the context passed at construction. That
 * context must be able to host an AlertDialog for showSettingsAlert to work.
 */
package re2qa.taxionlinedriver.GoogleMaps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Tells whether a location provider is on, and offers the location settings when none is.
 */
public class GPSTracker {

    private final Context mContext;

    public GPSTracker(Context context) {
        mContext = context;
    }

    public boolean canGetLocation() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough, so this returns true when only network location is on.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle("GPS is off")
                .setMessage("Location is not enabled. Do you want to go to the settings?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the settings screen without waiting for a result, so
                        // canGetLocation reflects a change only when it is called again.
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
