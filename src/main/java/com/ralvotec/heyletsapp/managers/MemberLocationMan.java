/*
 * Turns a member's last reported coordinates into a place name with the platform Geocoder and
 * caches the result per member id. A call reuses the cached name when the member has moved no more
 * than 1000 m since the name was resolved. Otherwise it reverse-geocodes on an AsyncTask and picks
 * the most specific name available. The name, possibly null, is delivered through the completion
 * callback, either right away or from onPostExecute on the main thread.
 */
package com.ralvotec.heyletsapp.managers;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.util.LruCache;

import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.models.HLMember;
import com.ralvotec.heyletsapp.remote.NetworkMan;
import com.noveogroup.android.log.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MemberLocationMan{

    static MemberLocationMan instance = new MemberLocationMan();
    public static MemberLocationMan getInstance(){
        return instance;
    }

    /**
     * Holds at most 100 members, with the least recently used dropped first.
     */
    private LruCache<Long,MemberLocation> cache = null;
    private double distanceThreshold = 1000; //in meters
    private final int kCacheSize = 100;

    public MemberLocationMan(){
        cache = new LruCache<Long,MemberLocation>(kCacheSize);
    }

    public void getLocationForMember(final HLMember member, final NetworkMan.CompletionCallback completion){
        // Without coordinates nothing is looked up and completion is never called.
        if( member.getLastLocationLatitude() == null || member.getLastLocationLongitude() == null ) {
            Log.e("No member's location data!");
            return;
        }

        Long key = member.getMemberid();
        MemberLocation memberLocation = null;
        boolean needUpdate = false;
        Location currentLocation = new Location("") {
            {
                setLatitude(member.getLastLocationLatitude());
                setLongitude(member.getLastLocationLongitude());
            }
        };

        // A cached entry is refreshed when the member is more than 1000 m from where it was
        // resolved or has no name yet, including an entry whose lookup is still running. For
        // example, at 800 m away with a name the cached name is reused; at 1500 m away the stored
        // point moves and the name is geocoded again.
        if( (memberLocation = cache.get(key)) != null ){
            if( memberLocation.location.distanceTo(currentLocation) > distanceThreshold || memberLocation.locationName == null){
                needUpdate = true;

                memberLocation.location = currentLocation;
            }
        } else {
            needUpdate = true;

            // The new entry is cached before the lookup and keeps a null name until onPostExecute
            // fills it.
            memberLocation = new MemberLocation(member);
            cache.put(key, memberLocation);
        }


        if( needUpdate ){

            if( memberLocation == null || memberLocation.location == null ){
                return;
            }

            final Geocoder geocoder = new Geocoder(MainApplication.getContext(), Locale.getDefault());

            final MemberLocation finalMemberLocation = memberLocation;
            AsyncTask<Void, Void, Address> asyncTask = new AsyncTask<Void, Void, Address>() {
                @Override
                protected Address doInBackground(Void... params) {

                    try {

                        // Asks for a single address. An IOException, such as one raised with no
                        // network or geocoding service, is logged and yields null.
                        List<Address> addresses = geocoder.getFromLocation(member.getLastLocationLatitude(), member.getLastLocationLongitude(), 1);
                        if (addresses != null && addresses.size() > 0) {
                            return addresses.get(0);
                        }

                    } catch (IOException e) {
                        Log.e(e);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Address result) {
                    // Preference order is locality, sub-locality, admin area, then country name.
                    // If none is set, or no address came back, the name becomes null. The second
                    // callback argument is always null.
                    if(result != null){
                        if(result.getLocality() != null){
                            finalMemberLocation.locationName = result.getLocality();
                        }
                        else if(result.getSubLocality() != null){
                            finalMemberLocation.locationName = result.getSubLocality();
                        }
                        else if(result.getAdminArea() != null){
                            finalMemberLocation.locationName = result.getAdminArea();
                        }
                        else if(result.getCountryName() != null){
                            finalMemberLocation.locationName = result.getCountryName();
                        }
                        else {
                            finalMemberLocation.locationName = null;
                        }
                    }
                    else {
                        finalMemberLocation.locationName = null;
                    }

                    completion.onResponse(finalMemberLocation.locationName, null);
                }
            };

            asyncTask.execute();
        } else {
            //return stored
            completion.onResponse(memberLocation.locationName, null);
        }
    }

    public void clearCache() {
        cache.evictAll();
    }

    /**
     * Holds the point a name was resolved for, which later distance checks compare against.
     */
    private class MemberLocation{
        Long memberID;
        Location location;
        String locationName;

        public MemberLocation(HLMember member){
            this.memberID = member.getMemberid();
            this.location = new Location("");
            this.location.setLatitude(member.getLastLocationLatitude());
            this.location.setLongitude(member.getLastLocationLongitude());
        }
    }

}
