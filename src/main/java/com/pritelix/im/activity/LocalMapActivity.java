/*
 * Reads the coordinates from the Intent and shows them at once with six decimals. It then resolves
 * the address on a worker thread and posts it back unless the screen was destroyed meanwhile. The
 * button opens a geo: URI that uses the same point both as the location and as the query.
 */
package com.pritelix.im.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pritelix.im.utils.MyToast;

import java.util.List;
import java.util.Locale;

/**
 * Shows a place given by the extras LAT and LOT (double) as text: the coordinates and, when the
 * device's Geocoder knows it, the address; a button hands the place to a map app (geo: URI).
 */
public class LocalMapActivity extends BaseActivity {
    private double lat;
    private double lot;
    private TextView tv_address;
    private volatile boolean destroyed;

    @Override
    protected void initsizeContentView(Bundle saveInstance) {
        setContentView(R.layout.activity_location_show);
    }

    @Override
    protected void initsizeChildView() {
        ((TextView) findViewById(R.id.tv_title_name)).setText("位置");
        tv_address = (TextView) findViewById(R.id.tv_loc_address);
        findViewById(R.id.btn_title_back).setOnClickListener(this);
        findViewById(R.id.bt_loc_open).setOnClickListener(this);
    }

    @Override
    protected void initsizeData() {
        // Missing extras default to 0.
        lat = getIntent().getDoubleExtra("LAT", 0);
        lot = getIntent().getDoubleExtra("LOT", 0);
        ((TextView) findViewById(R.id.tv_loc_coord)).setText(String.format(Locale.US,
                "纬度：%.6f\n经度：%.6f", lat, lot));
        // 0,0 counts as no position: the coordinates still show, but no lookup is made.
        if (lat == 0 && lot == 0) {
            tv_address.setText("没有位置信息");
            return;
        }
        tv_address.setText("正在获取地址…");
        // Geocoder.getFromLocation blocks on I/O, so it runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String address = lookUp();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            // A failed lookup replaces the loading text with an empty line.
                            tv_address.setText(address == null ? "" : "地址：" + address);
                        }
                    }
                });
            }
        }, "local-map-geocoder").start();
    }

    /** The address line of the place, or null when no geocoder is present or it knows none. */
    private String lookUp() {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            // Only the first match is used.
            List<Address> found = new Geocoder(this, Locale.getDefault()).getFromLocation(lat, lot, 1);
            if (found == null || found.isEmpty()) {
                return null;
            }
            Address a = found.get(0);
            StringBuilder sb = new StringBuilder();
            // getMaxAddressLineIndex is inclusive and is -1 when there are no lines. The loop body
            // then never runs, and the locality is returned instead.
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                // Address lines are joined with no separator.
                if (a.getAddressLine(i) != null) {
                    sb.append(a.getAddressLine(i));
                }
            }
            return sb.length() > 0 ? sb.toString() : a.getLocality();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_title_back) {
            finish();
        } else if (v.getId() == R.id.bt_loc_open) {
            // Example: lat 31.2 and lot 121.5 give geo:31.2,121.5?q=31.2,121.5.
            String point = lat + "," + lot;
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point)));
            } catch (ActivityNotFoundException e) {
                MyToast.show(this, "没有可用的地图应用");
            }
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
