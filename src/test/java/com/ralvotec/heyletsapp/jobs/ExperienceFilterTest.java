/*
 * Drives the home screen as a guest under Robolectric to check that the category filter and the
 * location filter shrink the trending and nearby lists. It then checks two pieces on their own: a
 * category row that fails to draw inside the filter adapter, and the pager adapter's page lookup
 * after a save and restore cycle. Three posts are made through the API first: two cafe posts in
 * category 102 and one dinner post in 101. The uptown cafe post carries explicit coordinates. The
 * class annotation installs NamedPlaceGeocoder as a shadow, so the location search resolves "New
 * York" to one address without a network service.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.location.Address;
import android.location.Geocoder;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.adapters.ExperiencePageAdapter;
import com.ralvotec.heyletsapp.adapters.FilterCategoriesAdapter;
import com.ralvotec.heyletsapp.configuration.CategoryMapping;
import com.ralvotec.heyletsapp.models.HLCategory;
import com.ralvotec.heyletsapp.models.HLExperience;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@Config(shadows = ExperienceFilterTest.NamedPlaceGeocoder.class)
public class ExperienceFilterTest extends AppTest {

    @Test public void categoryAndLocationFiltersNarrowTheLists() {
        String token = member("Fay", "fay@experiencefiltertest.example", "secret1").path("userToken").asText();
        experience(token, "Pier Grill", 101, "Dinner by the water");
        experience(token, "Bean Hut", 102, "Coffee downtown");
        // Posted through the raw API instead of experience() so the body can carry placeLat and
        // placeLon. These equal the coordinates NamedPlaceGeocoder returns for New York, which is
        // what puts this post first in the nearby list later.
        api("POST", "experiences?userToken=" + token, token, "experience",
                "{\"experience\":{\"category\":102,\"description\":\"Coffee uptown\",\"placeName\":\"Bleecker Beans\",\"placeLat\":40.7128,\"placeLon\":-74.006}}");
        startApp();
        click("Browse as guest");
        waitFor("\"Coffee uptown\"");
        StickyListHeadersListView trending = view(R.id.list);
        // Before any filter, all three posts show: two in category 102 plus one in 101.
        assertEquals(3, trending.getAdapter().getCount());

        click("Filter");
        click("Food & Drink");
        clickInFilter("Cafes");
        assertEquals(View.GONE, activity.findViewById(R.id.home_filter_selector).getVisibility());
        // Picking Cafes keeps only the category-102 posts, 3 - 1 = 2 rows, and it also closes the
        // filter panel.
        assertEquals(2, trending.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(Long.valueOf(102), ((HLExperience) trending.getAdapter().getItem(i)).getCategoryId());
        }

        // nearby from San Francisco: downtown first; from New York: uptown first
        ViewPager pager = view(R.id.home_pager);
        // Page 1 of the pager holds the nearby list, and settle() lets that fragment build its
        // view before getFragment(1).getView() is read.
        pager.setCurrentItem(1);
        settle();
        final StickyListHeadersListView nearby = (StickyListHeadersListView) ((ExperiencePageAdapter) pager.getAdapter()).getFragment(1).getView().findViewById(R.id.list);
        assertEquals("Coffee downtown", ((HLExperience) nearby.getAdapter().getItem(0)).getDescription());
        click("Filter");
        click("Location");
        EditText search = view(R.id.search_text);
        search.setText("New York");
        // Sends the search action the keyboard would send. The shadow geocoder receives "New York"
        // and returns one address, which the app lists as "Broadway, New York".
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("Broadway, New York");
        click("Broadway, New York");
        assertEquals("Near New York. Search another place", search.getHint().toString());
        // The nearby list reloads after the place is chosen, so the test polls. The category
        // filter is still on, which is why only 2 rows remain.
        waitUntil("the nearby list from New York", new Callable<Boolean>() {
            @Override public Boolean call() {
                return "Coffee uptown".equals(((HLExperience) nearby.getAdapter().getItem(0)).getDescription());
            }
        });
        assertEquals(2, nearby.getAdapter().getCount());

        // A category row that fails to draw shows the error row, and leaves the rows drawn in its
        // recycled view whole.
        ArrayList<HLCategory> categories = new ArrayList<HLCategory>(CategoryMapping.getLocalParentCategories());
        String first = categories.get(0).getName();
        // a category with no id
        HLCategory broken = new HLCategory();
        broken.setName("Broken");
        categories.add(1, broken);
        // The adapter is driven directly, without the filter panel, so the recycling case can be
        // forced: row 0's view is handed back as convertView for the broken row 1.
        FilterCategoriesAdapter adapter = new FilterCategoriesAdapter(activity, categories, null);
        ListView list = new ListView(activity);
        View row = adapter.getView(0, null, list);
        // the list recycles the rows' views for other rows
        View failed = adapter.getView(1, row, list);
        // The failed row's view has no category title, so it is the error row and not row 0's
        // layout filled in.
        assertNull(failed.findViewById(R.id.textViewCategoryTitle));
        // Handing the error row back as convertView for row 0 must still give a full category row
        // with the first category's name.
        TextView title = (TextView) adapter.getView(0, failed, list).findViewById(R.id.textViewCategoryTitle);
        assertNotNull(title);
        assertEquals(first, title.getText().toString());

        // The list pages the pager restores from saved state are reachable.
        ExperiencePageAdapter shown = (ExperiencePageAdapter) pager.getAdapter();
        // as the pager does when the screen is made again from its saved state
        ExperiencePageAdapter restored = new ExperiencePageAdapter(shown.getFragment(0).getFragmentManager());
        // The live adapter's saved state is restored into a fresh adapter on the same
        // FragmentManager. instantiateItem is bracketed by startUpdate and finishUpdate, as
        // ViewPager calls it.
        restored.restoreState(shown.saveState(), getClass().getClassLoader());
        restored.startUpdate(pager);
        Object page = restored.instantiateItem(pager, 0);
        restored.finishUpdate(pager);
        // getFragment(0) must return the very fragment the restored adapter handed out.
        assertSame(page, restored.getFragment(0));
    }

    /** Clicks a row of the filter panel: the lists under it show category names too. */
    private void clickInFilter(String text) {
        ArrayList<View> found = new ArrayList<View>();
        // Collects every view under the filter panel whose text contains the string. found.get(0)
        // throws if nothing matched, and only the first match is clicked.
        view(R.id.home_filter_selector).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        clickRow(found.get(0));
    }

    /** Stands in for the platform geocoder, which has no service under Robolectric. */
    @Implements(Geocoder.class)
    public static class NamedPlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<Address>();
            if (name.contains("New York")) {
                Address address = new Address(Locale.US);
                address.setAddressLine(0, "Broadway");
                address.setLocality("New York");
                address.setLatitude(40.7128);
                address.setLongitude(-74.006);
                found.add(address);
            }
            return found;
        }
    }
}
