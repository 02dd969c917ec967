/*
 * Finds where the device is, shows the coordinates and their address, and passes both on to the
 * lead or visit add screen. Location work starts from onResume or from the permission result,
 * through getLocation. getLocation either reuses a last known fix or asks for a single new one,
 * and either way the fix ends up in showLocation. showLocation stores latitude and longitude, then
 * a worker thread looks up the address and posts it back to the main thread. Setting the address
 * field there is what lets continue go ahead, and continue copies all three values into the shared
 * CONSTANTS fields before it opens the next screen.
 */
package com.elrivel.bizgrow.service.repository;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elrivel.bizgrow.R;
import com.elrivel.bizgrow.utils.CONSTANTS;
import com.elrivel.bizgrow.view.ui.activity.AddLeadActivity;
import com.elrivel.bizgrow.view.ui.activity.AddVisitActivity;
import com.elrivel.bizgrow.view.ui.activity.HomeActivity;

import java.util.List;
import java.util.Locale;

/**
 * Takes the device's current location (GPS, else network) and its address, shows them, and on
 * continue keeps them in CONSTANTS.latitude, longitude and strAddress and opens the add screen of
 * the "type" extra: AddLeadActivity for "lead", AddVisitActivity for "visit".
 */
public class LocationByMapActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Sent with the permission request and matched again in onRequestPermissionsResult, so results
     * for any other request code are ignored.
     */
    private static final int LOCATION_PERMISSION_REQ = 101;

    TextView tvAddress, tvLatLng;
    Button btnContinue;
    String type;
    LocationManager locationManager;
    Geocoder geocoder;
    /**
     * Written by showLocation on the main thread and read by the geocoding thread it starts, then
     * copied to CONSTANTS on continue.
     */
    double latitude, longitude;
    /** Set once the address of the location is known; continue waits for it. */
    String address;

    /**
     * Used only for the single update that getLocation requests. The status and provider callbacks
     * are empty, so if a provider is switched off while waiting, the screen keeps showing its
     * fetching text.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            showLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_location_by_map);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // getSupportActionBar is not null here because setSupportActionBar has just installed
            // the toolbar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Your location");
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            tvAddress = findViewById(R.id.tvAddress);
            tvLatLng = findViewById(R.id.tvLatLng);
            btnContinue = findViewById(R.id.btnContinue);
            btnContinue.setOnClickListener(this);
            // May be null. onClick sends anything other than "visit", null included, to the lead
            // screen.
            type = getIntent().getStringExtra("type");
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            geocoder = new Geocoder(this, Locale.getDefault());
            tvAddress.setText("Fetching your location...");
            // When permission is already held, nothing starts here. onResume, which follows
            // onCreate, makes the first getLocation call.
            if (!hasPermission()) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQ);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The location is taken again on each return, e.g. after the user turned the location on. */
    @Override
    protected void onResume() {
        super.onResume();
        // A fresh fetch happens only while no address is held. Once the lookup in showLocation has
        // posted one, returning to the screen keeps the same location and address.
        if (hasPermission() && address == null) {
            getLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Either fine or coarse access counts as granted, because hasPermission accepts either
        // one.
        if (requestCode == LOCATION_PERMISSION_REQ) {
            if (hasPermission()) {
                getLocation();
            } else {
                tvAddress.setText("Location permission is needed to continue");
                Toast.makeText(this, "Please allow location access", Toast.LENGTH_LONG).show();
            }
        }
    }

    private boolean hasPermission() {
        // Either permission on its own is enough. With coarse access alone, the GPS calls in
        // getLocation may throw SecurityException, which is caught per provider so that the
        // network provider is still tried.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The last known location of GPS or the network provider if there is one, otherwise one fresh
     * fix from the first of them that is on.
     */
    private void getLocation() {
        try {
            String provider = null;
            // GPS is tried before network, and the first last-known fix found wins at once.
            // provider records the first enabled provider that had no fix. For example, if GPS is
            // on with no fix and network is on with a fix, the network fix is shown. If GPS is on
            // with no fix and network is off, one update is requested from GPS.
            for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!locationManager.isProviderEnabled(p)) continue;
                try {
                    Location last = locationManager.getLastKnownLocation(p);
                    if (last != null) {
                        showLocation(last);
                        return;
                    }
                    if (provider == null) provider = p;
                } catch (SecurityException e) {
                    // coarse permission only: GPS is not allowed, the network provider is
                    e.printStackTrace();
                }
            }
            // provider is null when no provider is enabled, or when every enabled provider threw,
            // so the user is asked to turn location on.
            if (provider == null) {
                tvAddress.setText("Please turn on location");
                Toast.makeText(this, "Please turn on location", Toast.LENGTH_LONG).show();
                return;
            }
            // onResume and the permission result can both reach this point, so any earlier
            // registration is dropped first to leave at most one pending request.
            locationManager.removeUpdates(locationListener);
            // Delivering on the main looper runs onLocationChanged on the UI thread, which
            // showLocation needs because it writes to views.
            locationManager.requestSingleUpdate(provider, locationListener, Looper.getMainLooper());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows the coordinates at once and looks up their address away from the main thread. */
    private void showLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        tvLatLng.setText("Latitude : " + latitude + "\nLongitude : " + longitude);
        // Replaces the fetching text at once, while the address lookup still runs in the
        // background.
        tvAddress.setText("Fetching address...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String found = null;
                try {
                    // The Geocoder lookup can block on the network, which is why it runs on this
                    // thread instead of the main one. At most one result is asked for.
                    List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address a = addresses.get(0);
                        StringBuilder sb = new StringBuilder();
                        // Joins the address lines with ", ". getMaxAddressLineIndex is -1 for an
                        // address with no lines, so the loop is skipped, the text stays empty and
                        // the coordinates are used in its place.
                        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                            sb.append(i == 0 ? "" : ", ").append(a.getAddressLine(i));
                        }
                        found = sb.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Without an address (no geocoder or no network) the coordinates stand for it.
                final String text = found == null || found.isEmpty() ? latitude + ", " + longitude : found;
                // address and the view are only written on the UI thread. Setting address here is
                // the moment continue stops asking the user to wait.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        address = text;
                        tvAddress.setText(text);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnContinue:
                // address stays null until the lookup in showLocation posts its text, either the
                // address or the coordinates.
                if (address == null) {
                    Toast.makeText(this, "Please wait while we get your location", Toast.LENGTH_LONG).show();
                    break;
                }
                CONSTANTS.latitude = latitude;
                CONSTANTS.longitude = longitude;
                CONSTANTS.strAddress = address;
                // The match on "visit" ignores case and opens AddVisitActivity. Any other value,
                // null included, opens AddLeadActivity.
                Intent intent = new Intent(this, "visit".equalsIgnoreCase(type) ? AddVisitActivity.class : AddLeadActivity.class);
                startActivity(intent);
                // Finishing here means back from the add screen does not return to this picker.
                finish();
                break;
        }
    }

    /** The list that opened this screen has finished: back goes to Home on its tab. */
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen, and HomeActivity is then started as a new
        // screen instead of only returning to the one below.
        super.onBackPressed();
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Cancels a single update that is still pending if the screen closes before a fix
            // arrives. The try also covers a locationManager left null when onCreate failed early.
            locationManager.removeUpdates(locationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
