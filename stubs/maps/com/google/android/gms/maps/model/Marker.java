// Stand-in for Google Maps' Marker (stubs/, see README): keeps its position and visibility and
// tells the map to show them again when they change.
package com.google.android.gms.maps.model;

public class Marker {
    private final String title;
    private final Runnable onChange;
    private LatLng position;
    private boolean visible = true;

    public Marker(MarkerOptions options, Runnable onChange) {
        this.title = options.getTitle();
        this.position = options.getPosition();
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    public boolean isVisible() {
        return visible;
    }

    public String getTitle() {
        return title;
    }
}
