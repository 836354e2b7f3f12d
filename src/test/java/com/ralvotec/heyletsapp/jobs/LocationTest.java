/*
 * Checks location handling without a device location. Three posts at fixed coordinates are created
 * through the API, and the guest's nearby tab must list them nearest first with a distance label
 * shown. The same test then runs two helpers against MemberLocationMan, counting calls on the
 * CityGeocoder shadow registered by @Config to show when a member's place name is looked up again
 * and when a kept name is reused. placeOf turns the manager's asynchronous callback into a return
 * value by polling a flag with waitUntil.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;
import android.support.v4.view.ViewPager;

import com.fasterxml.jackson.databind.ObjectMapper;

import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.adapters.ExperiencePageAdapter;
import com.ralvotec.heyletsapp.managers.ExperienceMan;
import com.ralvotec.heyletsapp.managers.MemberLocationMan;
import com.ralvotec.heyletsapp.models.HLExperience;
import com.ralvotec.heyletsapp.models.HLMember;
import com.ralvotec.heyletsapp.remote.NetworkMan;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** No location service under Robolectric: the default location (San Francisco, the Marina) drives distances and the nearby list; a stand-in geocoder names a member's place. */
@Config(shadows = LocationTest.CityGeocoder.class)
public class LocationTest extends AppTest {

    @Test public void defaultLocationDrivesNearbyList() {
        String token = member("Lou", "lou@locationtest.example", "secret1").path("userToken").asText();
        post(token, "Marina Spot", 37.7980, -122.4340);
        post(token, "Ocean Spot", 37.7000, -122.5000);
        post(token, "Union Spot", 37.7749, -122.4194);
        startApp();
        click("Browse as guest");
        ViewPager pager = view(R.id.home_pager);
        // Page 1 of the home pager holds the nearby list; its ExperienceMan is read from the
        // adapter's fragment so the wait below can poll its count.
        pager.setCurrentItem(1);
        final ExperienceMan nearby = ((ExperiencePageAdapter) pager.getAdapter()).getFragment(1).getExperienceMan();
        waitUntil("the nearby list", new Callable<Boolean>() {
            @Override public Boolean call() {
                // Three is the number of posts created above.
                return nearby.getCount() == 3;
            }
        });
        List<String> places = new ArrayList<String>();
        for (HLExperience experience : nearby.getItems()) {
            places.add(experience.getPlace().getName());
        }
        // Nearest first from the default location: Marina Spot at 37.7980,-122.4340 is closest,
        // Union Spot at 37.7749,-122.4194 next, and Ocean Spot at 37.7000,-122.5000 farthest.
        assertEquals(Arrays.asList("Marina Spot", "Union Spot", "Ocean Spot"), places);
        assertTrue(shows("190 ft"));

        // These checks run inside the test method rather than as separate tests, so they share the
        // started app and MemberLocationMan's state.
        memberPlaceNameFollowsTheMemberAndIsKept();
        memberPlaceNameWithNoGeocoderAnswerIsNull();
    }

    private static void post(String token, String place, double lat, double lon) {
        String json = "{\"experience\":{\"category\":101,\"description\":\"Lunch at " + place + "\",\"placeName\":\"" + place
                + "\",\"placeLat\":" + lat + ",\"placeLon\":" + lon + "}}";
        api("POST", "experiences?userToken=" + token, token, "experience", json);
    }

    private void memberPlaceNameFollowsTheMemberAndIsKept() {
        // The counter is static and shared, so it is reset here to make the counts below cover
        // only this helper's lookups.
        CityGeocoder.lookups = 0;
        // Latitude 37.7749 is within 0.1 of 37.77, so CityGeocoder answers San Francisco; member 7
        // has no kept name yet, hence exactly one lookup.
        assertEquals("San Francisco", placeOf(located(7, 37.7749, -122.4194)));
        assertEquals(1, CityGeocoder.lookups);

        // moved far away: looked up again, then the new place is kept
        assertEquals("New York", placeOf(located(7, 40.7128, -74.0060)));
        assertEquals(2, CityGeocoder.lookups);
        // A move of about 20 metres (latitude 40.7128 to 40.7130) reuses the kept New York name,
        // so the counter stays at 2.
        assertEquals("New York", placeOf(located(7, 40.7130, -74.0061)));
        assertEquals(2, CityGeocoder.lookups);
    }

    private void memberPlaceNameWithNoGeocoderAnswerIsNull() {
        CityGeocoder.lookups = 0;
        // Latitude 0.0 is near neither city, so getFromLocation returns null and the callback must
        // get a null name; member 8 keeps this apart from member 7's kept name.
        assertEquals(null, placeOf(located(8, 0.0, 0.0)));
        assertEquals(1, CityGeocoder.lookups);
    }

    private static HLMember located(long id, double lat, double lon) {
        try {
            return new ObjectMapper().readValue("{\"memberId\":" + id + ",\"lastLocationLatitude\":" + lat
                    + ",\"lastLocationLongitude\":" + lon + "}", HLMember.class);
        } catch (Exception e) {
            // A JSON mapping failure fails the test instead of returning a half-built member.
            throw new AssertionError(e);
        }
    }

    /** The place name MemberLocationMan hands back for the member. */
    private String placeOf(HLMember member) {
        // One-element arrays let the anonymous callback write results the method reads, since
        // captured locals must be final.
        final Object[] name = new Object[1];
        final boolean[] answered = new boolean[1];
        MemberLocationMan.getInstance().getLocationForMember(member, new NetworkMan.CompletionCallback() {
            @Override public void onResponse(Object responseObject, Throwable error) {
                name[0] = responseObject;
                // A separate flag is needed because a null name is itself a valid answer and
                // cannot signal completion.
                answered[0] = true;
            }
        });
        waitUntil("the place name", new Callable<Boolean>() {
            @Override public Boolean call() {
                return answered[0];
            }
        });
        return (String) name[0];
    }

    /** Stands in for the platform geocoder: two cities, and no answer at all elsewhere. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Static so the test can reset and read it without the shadow instance; it counts every
         * call, including those that return null.
         */
        static int lookups;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            lookups++;
            Address address = new Address(Locale.US);
            // Cities are matched by latitude alone within 0.1 degrees; longitude and max are
            // ignored.
            if (Math.abs(lat - 37.77) < 0.1) {
                address.setLocality("San Francisco");
            } else if (Math.abs(lat - 40.71) < 0.1) {
                address.setLocality("New York");
            } else {
                return null;
            }
            return Arrays.asList(address);
        }
    }
}
