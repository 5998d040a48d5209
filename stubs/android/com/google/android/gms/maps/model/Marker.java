// Stand-in for Google Play services maps (not served by any registry): a marker the map keeps; draws
// nothing. getIcon is for tests.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final List<Marker> owner;
    private Object tag;

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.owner = owner;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void remove() {
        owner.remove(this);
    }
}
