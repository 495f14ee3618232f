/*
 * Runs as a started, unbound service that registers itself for updates from the GPS and network
 * providers, but only if the fine-location permission is granted and the device has that provider.
 * Each fix overwrites the stored coordinates, including any last known fix replayed at start. Each
 * fix, each provider on/off change and each start triggers a status broadcast limited to this
 * app's package. onDestroy unregisters the listener, so stopping the service ends the updates.
 */
package com.lanretia.hia.Service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

/**
 * Follows the device location while started: each fix is written to AppData as the strings
 * "latitude" and "longitude", and str_receiver is broadcast with "gps_aktif" telling whether the
 * GPS provider is on.
 */
public class LocationService extends Service implements LocationListener {
    /**
     * Receivers must register for exactly this action string; setPackage in sendStatus keeps the
     * broadcast inside this app.
     */
    public static final String str_receiver = "com.lanretia.hia.Service.LocationService.receiver";

    private LocationManager locationManager;
    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        sharedPreferences = getSharedPreferences("AppData", Context.MODE_PRIVATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without the permission no updates are registered, but the status broadcast below still
        // goes out, so receivers learn the GPS state anyway.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // getAllProviders also lists disabled providers, so a GPS that is present but
                // switched off is still registered and starts reporting once it is enabled.
                if (locationManager.getAllProviders().contains(provider)) {
                    // This asks for at least 5000 ms between updates and sets no minimum distance,
                    // so a stationary device can still get a new fix every 5 s.
                    locationManager.requestLocationUpdates(provider, 5000, 0, this);
                    Location last = locationManager.getLastKnownLocation(provider);
                    // getLastKnownLocation returns null when the provider has no cached fix, and
                    // in that case the stored values are left as they were.
                    if (last != null) {
                        onLocationChanged(last);
                    }
                }
            }
        }
        sendStatus();
        // START_STICKY asks the system to restart the service after it is killed. The intent is
        // not read here, so a restart with a null intent is harmless.
        return START_STICKY;
    }

    private void sendStatus() {
        Intent status = new Intent(str_receiver).setPackage(getPackageName());
        // The flag reflects only whether the GPS provider is switched on, not whether a fix has
        // been received.
        status.putExtra("gps_aktif", locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        sendBroadcast(status);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Coordinates are stored as text from String.valueOf, for example -6.12 becomes "-6.12",
        // so readers must parse them. apply updates memory at once and writes to disk in the
        // background.
        sharedPreferences.edit()
                .putString("latitude", String.valueOf(location.getLatitude()))
                .putString("longitude", String.valueOf(location.getLongitude()))
                .apply();
        sendStatus();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        sendStatus();
    }

    @Override
    public void onProviderDisabled(String provider) {
        sendStatus();
    }

    @Override
    public void onDestroy() {
        // Without this the LocationManager would keep calling this listener after the service is
        // gone.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }
}
