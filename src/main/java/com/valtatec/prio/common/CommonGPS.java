/*
 * Decides whether location can be read and hands the answer to one listener as a Play services
 * Status. GPSStart checks the GPS and network providers and builds either a success status or one
 * that carries a PendingIntent to the system location settings. It then posts the listener call to
 * the main looper. setOnGPSListener must be called before that posted task runs, because the task
 * calls the listener directly.
 */
package com.valtatec.prio.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsStatusCodes;

/**
 * Checks that a location provider is on and reports it on the main thread: SUCCESS when GPS or
 * network location is on, otherwise RESOLUTION_REQUIRED with a PendingIntent that opens the
 * location settings.
 */
public class CommonGPS {
    private final Context mContext;
    /**
     * Holds one listener; a later setOnGPSListener replaces it.
     */
    private OnGPSInterfaceListener mOnGPSInterfaceListener;

    public CommonGPS(Context context) {
        this.mContext = context;
    }

    public void setOnGPSListener(OnGPSInterfaceListener listener) {
        this.mOnGPSInterfaceListener = listener;
    }

    public void GPSStart() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        final Status status;
        // Either provider being on is enough for SUCCESS.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            status = new Status(LocationSettingsStatusCodes.SUCCESS);
        } else {
            Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Request code 0; FLAG_IMMUTABLE because the settings intent is sent exactly as built.
            PendingIntent resolution = PendingIntent.getActivity(mContext, 0, settings, PendingIntent.FLAG_IMMUTABLE);
            // The resolution travels inside the Status, so the caller can launch the settings
            // screen from it, e.g. through startResolutionForResult.
            status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, resolution);
        }

        // Posting makes the callback arrive on the main thread and always after GPSStart has
        // returned, even when GPSStart runs on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mOnGPSInterfaceListener.OnGPSConnectListener(status);
            }
        });
    }

    public interface OnGPSInterfaceListener {
        void OnGPSConnectListener(Status status);
    }
}
