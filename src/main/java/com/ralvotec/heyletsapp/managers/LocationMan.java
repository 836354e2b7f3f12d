/*
 * Tracks the device location from the Google Play services fused provider, plus an optional
 * user-chosen filter location, and measures distances from them. init builds the client and the
 * request, start connects, and onConnected takes the last known fix or a fixed default. It then
 * hands that location to any listeners queued by getLocation and asks for live updates for at most
 * 20 seconds. The first live fix stops updates and clears mLocationRequest. That fix replaces the
 * stored location only when it lies more than 5000 m from the current reference point, in which
 * case LocationChanged is posted on the application bus.
 */
package com.ralvotec.heyletsapp.managers;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.events.LocationChanged;
import com.ralvotec.heyletsapp.util.Constants;
import com.ralvotec.heyletsapp.util.Log;
import com.ralvotec.heyletsapp.util.Util;

import java.util.ArrayList;
import java.util.List;

public class LocationMan implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener, Constants {

    /**
     * Created by init. start and the update calls do nothing while these are null.
     */
    protected GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;
    protected Location mLocation;
    private Location mFilterLocation;
    /**
     * Listeners waiting for the first location; callListeners empties it.
     */
    private List<LocationListener> mLocationListenersQueue = new ArrayList<>();
    private String mFilterLocationName;

    private static LocationMan instance = null;

    /**
     * Double-checked locking, so callers synchronize only while the instance is still null.
     */
    public static LocationMan getInstance() {
        if (instance == null) {
            synchronized (LocationMan.class) {
                if (instance == null) {
                    instance = new LocationMan();
                }
            }
        }

        return instance;
    }

    public void init() {
        mGoogleApiClient = new GoogleApiClient.Builder(MainApplication.getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Updates arrive every 10 s, no faster than every 5 s, at high accuracy.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Must follow init. Without it the client and request are null and no connection is made.
     */
    public void start() {

        if (mGoogleApiClient != null && mLocationRequest != null) {
            mGoogleApiClient.connect();
        }
    }

    public void stop() {

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }

        if (mLocationRequest != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    /**
     * The listener is called once: right away on the caller's thread, or later when onConnected or
     * onConnectionFailed flushes the queue.
     */
    public void getLocation(LocationListener locationListener) {

        //Answers immediately if a location is already known, otherwise queues the listener until one arrives
        if (mLocation != null) {
            locationListener.onLocationChanged(mLocation);
        } else {
            mLocationListenersQueue.add(locationListener);
        }
    }

    /**
     * A distance of exactly 0 is treated as unknown. Both a missing device location and a
     * destination at the reference point therefore give an empty string. Otherwise the unit
     * follows Util.useImperial.
     */
    public String getDistance(Double lat, Double lng){
        float distance = getDistanceFloat(lat, lng);

        if(distance == 0f){
            return "";
        }
        else {
            if(Util.useImperial()){
                return Util.formatDistanceAsImperial(distance, true);
            }
            else {
                return Util.formatDistanceAsMetric(distance, true);
            }
        }
    }

    /**
     * Measured in metres from the filter location when one is set, otherwise from the device
     * location. When no device location is known the result is 0, even if a filter location
     * exists.
     */
    public float getDistanceFloat(Double lat, Double lng){

        float distance;

        if(mLocation == null){
            distance = 0;
        }
        else {
            Location destinationLocation = new Location("");
            destinationLocation.setLatitude(lat);
            destinationLocation.setLongitude(lng);

            if (mFilterLocation == null) {
                distance = mLocation.distanceTo(destinationLocation);
            } else {
                distance = mFilterLocation.distanceTo(destinationLocation);
            }
        }

        return distance;
    }

    /**
     * Falls back from the filter location to the device location, and to 0 when neither is known;
     * getLatitude below follows the same order.
     */
    public double getLongitude() {
        return mFilterLocation != null ? mFilterLocation.getLongitude() : (mLocation == null ? 0 : mLocation.getLongitude());
    }

    public double getLatitude() {
        return mFilterLocation != null ? mFilterLocation.getLatitude() : (mLocation == null ? 0 : mLocation.getLatitude());
    }

    public Location getCurrentLocation() { return  mLocation; }


    @Override
    public void onConnected(Bundle bundle) {

        // getLastLocation can return null, for example when there is no recent fix. The default
        // coordinates then stand in, so queued listeners always receive a location.
        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mLocation == null) {
            Log.d("Has location");
            setDefaultLocation();
        }
        callListeners();

        startUpdate();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects at once. onConnected then runs again and restarts updates if mLocationRequest
        // is still set.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // On failure, queued listeners still receive the default location instead of staying
        // queued.
        setDefaultLocation();
        callListeners();
    }

    private void setDefaultLocation(){

        //As default location we will use San Francisco location
        mLocation = new Location("");
        mLocation.setLatitude(37.7975);
        mLocation.setLongitude(-122.4339);
    }

    private void callListeners(){

        for(LocationListener listener : mLocationListenersQueue){
            listener.onLocationChanged(mLocation);
        }

        mLocationListenersQueue.clear();
    }

    public Location getFilterLocation() {
        return mFilterLocation;
    }

    public void setFilterLocation(Location filterLocation, String filterLocationName) {
        mFilterLocation = filterLocation;
        mFilterLocationName = filterLocationName;
    }

    public String getFilterLocationName(){
        return mFilterLocationName;
    }

    private void startUpdate() {

        if (mLocationRequest != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            // The Handler binds to the calling thread's looper. After 20000 ms it removes updates
            // whether or not a fix arrived.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mLocationRequest != null && mGoogleApiClient.isConnected()) {
                        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, LocationMan.this);
                    }

                }
            }, 20000);
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        // One fix is enough: updates stop and mLocationRequest is nulled, so start and startUpdate
        // request nothing more until init runs again.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        mLocationRequest = null;

        // Distance is taken from the filter location when set, else from the stored location. For
        // example, with the stored fix at the default point, a fix 6 km away replaces it and posts
        // the event, while a fix 3 km away is dropped. With no stored location the distance is 0,
        // so the fix is dropped.
        final float radius = getDistanceFloat(location.getLatitude(), location.getLongitude());
        if(radius > 5000){
            mLocation = location;
            MainApplication.getBus().post(new LocationChanged());
        }

    }
}
