// Stand-in for Google Maps' GoogleMap (stubs/, see README): keeps the markers and the camera and
// shows them as text in the map fragment's view (each visible marker's title and position).
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2;
    private TextView view;

    void setView(TextView view) {
        this.view = view;
        show();
    }

    // the stand-in shows one kind of map and no own-location dot
    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void clear() {
        markers.clear();
        show();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, new Runnable() {
            public void run() {
                show();
            }
        });
        markers.add(marker);
        show();
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
        show();
    }

    public Projection getProjection() {
        return new Projection(cameraTarget, cameraZoom,
                view == null ? 0 : view.getWidth(), view == null ? 0 : view.getHeight());
    }

    private void show() {
        if (view == null) return;
        StringBuilder text = new StringBuilder();
        for (Marker marker : markers) {
            if (marker.isVisible()) text.append(marker.getTitle()).append(": ").append(marker.getPosition()).append('\n');
        }
        text.append("Kamera: ").append(cameraTarget).append(" (zoom ").append(cameraZoom).append(')');
        view.setText(text);
    }
}
