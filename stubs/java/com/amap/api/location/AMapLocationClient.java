// Stand-in for the location SDK (com.amap.api.location), which can't be had here: reports the
// device's last known location from the platform's LocationManager, as an address of its
// coordinates, or error 12 when the device has none.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class AMapLocationClient {
    private final Context context;
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        AMapLocation result = locate();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onLocationChanged(result);
            }
        });
    }

    /** Releases the client: a report still pending is not delivered. */
    public void onDestroy() {
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(false)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    return new AMapLocation(0, "success", String.format(Locale.ROOT, "纬度 %.6f, 经度 %.6f",
                            last.getLatitude(), last.getLongitude()));
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(12, "缺少定位权限", null);
        }
        return new AMapLocation(12, "无法取得位置", null);
    }
}
