/*
 * Stand-in for Google Maps' LatLng (play-services-maps is not on the class path): the latitude
 * and longitude of a point, as returned by the Places stand-in's Place.getLatLng().
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
