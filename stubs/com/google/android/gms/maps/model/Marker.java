package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Maps (not served here): a marker on a map.
 */
public final class Marker {

    private final MarkerOptions options;
    private final List<Marker> mapMarkers;

    /**
     * @param mapMarkers the markers of the map that holds this one
     */
    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        this.options = options;
        this.mapMarkers = mapMarkers;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void remove() {
        mapMarkers.remove(this);
    }
}
