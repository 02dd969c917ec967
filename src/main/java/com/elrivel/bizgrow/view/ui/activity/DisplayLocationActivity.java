package com.elrivel.bizgrow.view.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elrivel.bizgrow.R;

/**
 * Shows where a lead or visit was added: the address and coordinates of the extras "lat", "lng"
 * and "addressStr" (Strings, "null" when the server had none), and opens them in the phone's map
 * app with a geo: intent.
 */
public class DisplayLocationActivity extends AppCompatActivity implements View.OnClickListener {

    TextView tvAddress, tvLatLng;
    Button btnOpenMap;
    String lat, lng, addressStr;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_display_location);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle("Location");
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            tvAddress = findViewById(R.id.tvAddress);
            tvLatLng = findViewById(R.id.tvLatLng);
            btnOpenMap = findViewById(R.id.btnOpenMap);
            btnOpenMap.setOnClickListener(this);

            lat = getIntent().getStringExtra("lat");
            lng = getIntent().getStringExtra("lng");
            addressStr = getIntent().getStringExtra("addressStr");
            if (isEmpty(lat) || isEmpty(lng)) {
                tvAddress.setText("Location not available");
                tvLatLng.setVisibility(View.GONE);
                btnOpenMap.setVisibility(View.GONE);
            } else {
                tvAddress.setText(isEmpty(addressStr) ? "Address not available" : addressStr);
                tvLatLng.setText("Latitude : " + lat + "\nLongitude : " + lng);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** null, the text "null" (a JSON null sent on) or blank. */
    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty() || value.equalsIgnoreCase("null");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOpenMap:
                try {
                    String label = isEmpty(addressStr) ? "" : "(" + Uri.encode(addressStr) + ")";
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + label));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "No map app found", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
