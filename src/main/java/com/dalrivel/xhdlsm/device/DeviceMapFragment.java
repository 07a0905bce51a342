/*
 * Shows one device location on an AMap 2D map as a single marker, coloured by install type, and
 * opens a small popup with the pole name when the marker is tapped. The host calls setActivity,
 * which also reads the screen size, and setData before the view exists. onCreateView then creates
 * the MapView, places the marker through initMap and builds the popup once through popInit.
 * initMap runs again whenever the fragment becomes visible, and the fragment's lifecycle calls are
 * passed on to the MapView. The popup's map link passes the stored coordinates to
 * MapUtil.showMapDialog.
 */
package com.dalrivel.xhdlsm.device;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.dalrivel.xhdlsm.R;
import com.dalrivel.xhdlsm.map.MapUtil;

import java.lang.ref.WeakReference;

public class DeviceMapFragment extends Fragment {

    /**
     * Raw GPS coordinates in degrees, stored by setData. initMap converts them only for drawing,
     * and the popup link passes these values to MapUtil as they are.
     */
    private double latitudeStr;
    private double longitudeStr;
    private String workDesStr;
    private int installType;
    private String poleName;
    private Context mContext;
    private View view;
    private MapView mapView;
    private AMap aMap;
    private MapUtil mapUtil;
    /**
     * Used for the finishing and destroyed checks before the popup shows, for the popup offset and
     * for creating MapUtil.
     */
    private DeviceMessageActivity2 activity;
    private PopupWindow popupWindow;
    /**
     * Also reads the screen size, so it should run before the marker can be tapped; until it does,
     * the popup offset uses the 1080x1920 defaults.
     */
    public void setActivity(DeviceMessageActivity2 activity) {
        WeakReference<DeviceMessageActivity2> activity1 = new WeakReference<>(activity);
        this.activity = activity1.get();
        getAndroiodScreenProperty();
    }
    private int screenWidth = 1080;
    private int screenHeight = 1920;
    private String TAG = "DeviceMapFragment";
    /**
     * Takes longitude before latitude, the reverse of the order initMap uses to build the LatLng.
     */
    public void setData(double longitudeStr, double latitudeStr, String workDesStr, int installType, String poleName) {
        this.longitudeStr = longitudeStr;
        this.latitudeStr = latitudeStr;
        this.workDesStr = workDesStr;
        this.installType = installType;
        this.poleName = poleName;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fg_devicemap, container, false);
        mapView = (MapView) view.findViewById(R.id.devicemap);
        // The MapView gets the saved state before getMap is called in initMap. popupWindow stays
        // null until popInit runs, and the marker listener checks for that.
        mapView.onCreate(savedInstanceState);
        initMap();
        popInit();
        return view;
    }

    private void initMap() {
        // The AMap is fetched once, and later initMap runs reuse it.
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);

        MarkerOptions markerOptions = new MarkerOptions();
        // An anchor of (0.5, 0.5) puts the centre of the icon on the location.
        markerOptions.anchor(0.5f, 0.5f);
        LatLng latLng = new LatLng(latitudeStr, longitudeStr);
        converter.coord(latLng);
        // the device reports GPS (WGS-84); the map draws in the converted coordinates
        latLng = converter.convert();
        markerOptions.position(latLng);
        //根据安装方式决定标点颜色
        if (installType==2) {
            markerOptions.icon(BitmapDescriptorFactory.fromView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_map_icon_red, mapView, false)));

        }else if (installType==1) {
            markerOptions.icon(BitmapDescriptorFactory.fromView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_map_icon_green, mapView, false)));

        }else {
            markerOptions.icon(BitmapDescriptorFactory.fromView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_map_icon_gray, mapView, false)));
        }
      if (this.aMap != null) {
            // one marker: a marker placed before, on an earlier run, goes first
            this.aMap.clear();
            this.aMap.addMarker(markerOptions);
            // changeLatLng moves only the camera centre and keeps the current zoom.
            this.aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
       }

        // Each initMap run sets this listener again, so only the latest one is active.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                Log.d(TAG, "marker.getObject():" + marker.getObject());
                View rootView = new View(getActivity());
                try {
                    // Opens the popup only when it has been built and is not already showing, so a
                    // tap while it is open does nothing. A finishing or destroyed activity also
                    // gets no popup, since no window can be attached to it.
                    if (popupWindow != null && !popupWindow.isShowing()) {

                        if (activity.isFinishing()) {
                            return false;
                        }
                        if (activity.isDestroyed()) {
                            return false;
                        }

                        if (popupWindow != null) {
                            // The offset is half the stored screen size, raised by 50dp. For
                            // example, a 1080x1920 screen at density 3 gives x 540 and y 960 - 150
                            // = 810 pixels.
                            popupWindow.showAsDropDown(rootView, screenWidth / 2, screenHeight / 2 - dip2px(activity, 50));// 显示弹框
                            if (popupWindow != null) {
                                TextView content = (TextView) popupWindow.getContentView().findViewById(R.id.poptitle);
                                content.setText(poleName);
                            }

                        }
                    }

                } catch (Exception e) {
                   // Any failure while showing the popup is logged, and the tap still returns
                   // normally.
                   Log.e(TAG, "onMarkerClick Exception:" + e.toString());
                }
                // Returning false keeps the map's own marker handling for the tap.
                return false;
            }
        });
    }

    private boolean hasStarted = false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible after its view exists, initMap runs again and
        // places the one marker and the listener anew.
        if (isVisibleToUser && mapView != null) {
            // Marks that the map has been shown while visible; it is cleared when the fragment is
            // hidden.
            hasStarted = true;
            initMap();
        } else {
            if (hasStarted) {
                hasStarted = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs its resume, pause, save and destroy calls passed on from the fragment to
        // draw and to release its resources.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
    public void onClick(View view) {
        view.getId();
    }
    private void popInit() {
        // The popup content is inflated once per view; its map link uses the coordinates stored at
        // the time of the tap.
        View updateview = LayoutInflater.from(getActivity()).inflate(R.layout.pop_layout2, null);
        ((TextView) updateview.findViewById(R.id.popmap)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MapUtil is created on the first tap of the link and reused after that.
                if(mapUtil==null){
                    mapUtil = new MapUtil(activity);
                }
                mapUtil.showMapDialog(latitudeStr,longitudeStr);
            }
        });
        // The width is 120dp turned into pixels for this screen, and the height follows the
        // content.
        popupWindow = new PopupWindow(updateview, dip2px(getActivity(), 120), ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置背景才能点击空白取消
        Drawable drawable = getResources().getDrawable(R.drawable.shape_btn_pop);
        popupWindow.setBackgroundDrawable(drawable);

        popupWindow.setOutsideTouchable(true);
        //动画效果
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // Touchable and focusable are set after this update call.
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
    }

    class MapMarkerClickListener implements AMap.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(Marker marker) {
            Log.v("66666",marker.getId());

            return true;
        }
    }
    // dip单位转换
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     *
     */
    public static int dip2px(Context context, float dipValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel, so 50dp at density 2.75 gives
        // 137.5 + 0.5 = 138.
        return (int) (dipValue * density + 0.5F);
    }
    public void getAndroiodScreenProperty() {
        if(activity!= null){
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);

            int width = dm.widthPixels;         // 屏幕宽度（像素）
            int height = dm.heightPixels;       // 屏幕高度（像素）
            float density = dm.density;         // 屏幕密度（0.75 / 1.0 / 1.5）
            int densityDpi = dm.densityDpi;     // 屏幕密度dpi（120 / 160 / 240）
             screenWidth = (int) (width / density);

             screenHeight = (int) (height / density);

            // The stored size ends up in raw pixels, which the later assignments set over the dp
            // values. The popup offset in onMarkerClick uses these pixel values.
            screenWidth = dm.widthPixels;

             screenHeight = dm.heightPixels;

        }

    }


}
