package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.adapters.ExperiencePageAdapter;
import com.ralvotec.heyletsapp.managers.ExperienceMan;
import com.ralvotec.heyletsapp.models.HLExperience;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** No location service under Robolectric: the default location (San Francisco, the Marina) drives distances and the nearby list. */
public class LocationTest extends AppTest {

    @Test public void defaultLocationDrivesNearbyList() {
        String token = member("Lou", "lou@locationtest.example", "secret1").path("userToken").asText();
        post(token, "Marina Spot", 37.7980, -122.4340);
        post(token, "Ocean Spot", 37.7000, -122.5000);
        post(token, "Union Spot", 37.7749, -122.4194);
        startApp();
        click("Browse as guest");
        ViewPager pager = view(R.id.home_pager);
        pager.setCurrentItem(1);
        final ExperienceMan nearby = ((ExperiencePageAdapter) pager.getAdapter()).getFragment(1).getExperienceMan();
        waitUntil("the nearby list", new Callable<Boolean>() {
            @Override public Boolean call() {
                return nearby.getCount() == 3;
            }
        });
        List<String> places = new ArrayList<String>();
        for (HLExperience experience : nearby.getItems()) {
            places.add(experience.getPlace().getName());
        }
        assertEquals(Arrays.asList("Marina Spot", "Union Spot", "Ocean Spot"), places);
        assertTrue(shows("190 ft"));
    }

    private static void post(String token, String place, double lat, double lon) {
        String json = "{\"experience\":{\"category\":101,\"description\":\"Lunch at " + place + "\",\"placeName\":\"" + place
                + "\",\"placeLat\":" + lat + ",\"placeLon\":" + lon + "}}";
        api("POST", "experiences?userToken=" + token, token, "experience", json);
    }
}
