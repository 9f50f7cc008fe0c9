/*
 * Declares location services: reverse geocoding around a point within a radius, paged POI keyword
 * search within a city, network or GPS location updates, and stopping and teardown. Results come
 * back as GeoResult values through the nested callback interfaces.
 */
package cn.melsania.framework.api.location;

import java.util.List;

public interface LocationInterface {

    void getAddress(double latitude, double longitude, int radius, OnGeocodeSearchListener listener);

    void getPoiData(String keyword, String city, int currentPage, LocationInterface.GetPoiListener poiListener);

    void startNetworkLocation(LocationInterface.LocationListener listener);

    void startGPSLocation(LocationInterface.LocationListener listener);

    void stopLocation();

    void onDestroy();

    interface LocationListener {
        void onLocationChanged(GeoResult result);
    }

    interface OnGeocodeSearchListener {
        void onGeoSearchSuccess(List<GeoResult> list);

        void onGeoSearchFail(int reLocation);
    }

    interface GetPoiListener {
        void onGetPoiSuccess(List<GeoResult> geoResult, boolean isLast);

        void onGetPoiFail(int reLocation);
    }
}
