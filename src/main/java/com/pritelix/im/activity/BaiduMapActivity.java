/*
 * Flow: initsizeData checks the location permission and either locates at once or asks, and
 * onRequestPermissionsResult finishes that decision. locate fills the coordinates and starts the
 * location client, whose callback fills empty title and address fields. confirm checks the fields
 * and returns the result.
 */
package com.pritelix.im.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.pritelix.im.utils.MyToast;

/**
 * Picks a place: the device's location (LocationClient for the address, the last known fix for
 * the coordinates) is shown as text that the user can type over, and OK returns the extras LAT
 * and LOT (double; 0 when no coordinates are known), ADS (the place name) and DADS (the detailed
 * address). Leaving without OK returns no data.
 */
public class BaiduMapActivity extends BaseActivity implements BDLocationListener {
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION = 31;

    private TextView tv_status;
    private EditText et_title, et_address, et_lat, et_lot;
    /**
     * Created only by locate(). It stays null when permission was never granted, which onDestroy
     * checks.
     */
    private LocationClient locationClient;

    @Override
    protected void initsizeContentView(Bundle saveInstance) {
        setContentView(R.layout.activity_location_pick);
    }

    @Override
    protected void initsizeChildView() {
        ((TextView) findViewById(R.id.tv_title_name)).setText("选择位置");
        tv_status = (TextView) findViewById(R.id.tv_loc_status);
        et_title = (EditText) findViewById(R.id.et_loc_title);
        et_address = (EditText) findViewById(R.id.et_loc_address);
        et_lat = (EditText) findViewById(R.id.et_loc_lat);
        et_lot = (EditText) findViewById(R.id.et_loc_lot);
        findViewById(R.id.btn_title_back).setOnClickListener(this);
        findViewById(R.id.bt_loc_ok).setOnClickListener(this);
    }

    @Override
    protected void initsizeData() {
        // Fine or coarse permission is enough. Without either, the system asks for both and the
        // answer arrives in onRequestPermissionsResult.
        if (hasLocationPermission()) {
            locate();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION) {
            // Rechecks the real permission state instead of grantResults, so granting only coarse
            // location still locates.
            if (hasLocationPermission()) {
                locate();
            } else {
                tv_status.setText("没有定位权限，请手动输入地址");
            }
        }
    }

    private void locate() {
        tv_status.setText("正在定位…");
        // The last known fix fills the coordinate fields at once. The location client only
        // supplies address text later, and onReceiveLocation never touches the coordinates.
        Location fix = lastKnownLocation();
        if (fix != null) {
            et_lat.setText(String.valueOf(fix.getLatitude()));
            et_lot.setText(String.valueOf(fix.getLongitude()));
        }
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(this);
        locationClient.start();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // The result can arrive after the user has left. The views are then left alone.
        if (isFinishing()) {
            return;
        }
        // A null location counts as having no parts, which leads to the manual-entry status.
        String city = location == null ? null : location.getCity();
        String street = location == null ? null : location.getStreet();
        String building = location == null ? null : location.getBuildingName();
        // Parts are joined with no separator: city, street and building become one continuous
        // string.
        StringBuilder address = new StringBuilder();
        if (!TextUtils.isEmpty(city)) {
            address.append(city);
        }
        if (!TextUtils.isEmpty(street)) {
            address.append(street);
        }
        if (!TextUtils.isEmpty(building)) {
            address.append(building);
        }
        // With no part at all, the fields stay as they are and only the status changes.
        if (address.length() == 0) {
            tv_status.setText("未能获取当前位置，请手动输入地址");
            return;
        }
        tv_status.setText("当前位置：" + address);
        // The title is the most specific non-empty part: the building, else the street, else the
        // city.
        String title = !TextUtils.isEmpty(building) ? building : !TextUtils.isEmpty(street) ? street : city;
        // Text the user already typed is never overwritten by a later location result.
        if (et_title.getText().length() == 0) {
            et_title.setText(title);
        }
        if (et_address.getText().length() == 0) {
            et_address.setText(address);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_title_back) {
            finish();
        } else if (v.getId() == R.id.bt_loc_ok) {
            confirm();
        }
    }

    private void confirm() {
        String title = et_title.getText().toString().trim();
        String address = et_address.getText().toString().trim();
        // An empty title falls back to the address. OK is refused only when both are empty.
        if (TextUtils.isEmpty(title)) {
            title = address;
        }
        if (TextUtils.isEmpty(title)) {
            MyToast.show(this, "请输入地址");
            return;
        }
        // Blank or non-numeric coordinates parse as 0, so coordinates are optional. Latitude 91 or
        // longitude -181 is refused, while 0,0 passes.
        double lat = parse(et_lat.getText().toString());
        double lot = parse(et_lot.getText().toString());
        if (Math.abs(lat) > 90 || Math.abs(lot) > 180) {
            MyToast.show(this, "经纬度不正确");
            return;
        }
        Intent data = new Intent();
        data.putExtra("LAT", lat);
        data.putExtra("LOT", lot);
        data.putExtra("ADS", title);
        // DADS falls back to the title, so both ADS and DADS are always non-empty.
        data.putExtra("DADS", TextUtils.isEmpty(address) ? title : address);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Returns 0 for any text Double.parseDouble rejects, including an empty field.
     */
    private static double parse(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        // Only enabled providers are asked, and the newest fix by getTime wins. A network fix
        // newer than a GPS fix is chosen over it.
        for (String provider : manager.getProviders(true)) {
            try {
                Location candidate = manager.getLastKnownLocation(provider);
                if (candidate != null && (best == null || candidate.getTime() > best.getTime())) {
                    best = candidate;
                }
            } catch (SecurityException e) {
                // no permission for this provider
            }
        }
        return best;
    }

    @Override
    protected void onDestroy() {
        // Null when permission was denied. Otherwise the listener is unregistered and the client
        // stopped before the activity goes away.
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(this);
            locationClient.stop();
        }
        super.onDestroy();
    }
}
