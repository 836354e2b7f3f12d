/*
 * Checks a post at a place the member adds, then checks SelectPlaceListAdapter's view reuse
 * directly. The post part adds the place through PostingBase, submits, and reads the saved place's
 * name and address back from the server. The adapter part feeds a PlaceMan subclass that serves a
 * fixed two-place list. It draws the place with no category first, then reuses that view for the
 * categorised one.
 */
package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.adapters.SelectPlaceListAdapter;
import com.ralvotec.heyletsapp.managers.PlaceMan;
import com.ralvotec.heyletsapp.models.HLPlace;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PostAtNewPlaceTest extends PostingBase {

    @Test public void postsAtANewPlaceAddedByTheMember() throws Exception {
        long id = logIn("paul@postatnewplacetest.example");
        click(R.id.main_tab_add);
        photoFromGallery();
        addNewPlace("Tiny Tea Room");
        chooseCategory("Food & Drink", "Cafes");
        type(R.id.txt_experience_description, TEXT);
        clickIcon(R.drawable.submit);

        waitForPost(TEXT);
        assertTrue(shows("Tiny Tea Room"));
        JsonNode place = api("GET", "experiences/" + id, null).path("experiences").get(0).path("place");
        assertEquals("Tiny Tea Room", place.path("name").asText());
        // 1 Leaf Lane is the address PostingBase.addNewPlace types for every place it adds.
        assertEquals("1 Leaf Lane", place.path("address").asText());

        // A place row that failed to draw leaves the rows drawn in its recycled view whole.
        final List<HLPlace> places = new ArrayList<HLPlace>();
        places.add(place("1 Leaf Lane", 101L));
        // a place with no category
        places.add(place("2 Mill Rd", null));
        // Overriding getCount and getItem makes the manager serve the local list; these overrides
        // do not use the constructor's coordinates.
        SelectPlaceListAdapter adapter = new SelectPlaceListAdapter(new PlaceMan(37.7749, -122.4194) {
            @Override public int getCount() {
                return places.size();
            }

            @Override public HLPlace getItem(int position) {
                return places.get(position);
            }
        });
        ListView list = new ListView(activity);
        // Position 1 is drawn first with no view to reuse, so the adapter must build a fresh row
        // for the place with a null category.
        View failed = adapter.getView(1, null, list);
        // the list recycles the failed row's view for another row
        TextView address = (TextView) adapter.getView(0, failed, list).findViewById(R.id.place_address);
        // A null here means the reused view has lost its address field.
        assertNotNull(address);
        assertEquals("1 Leaf Lane", address.getText().toString());
    }

    private static HLPlace place(String address, Long category) {
        // Only the address and category are set; the adapter sees every other field at HLPlace's
        // defaults.
        HLPlace place = new HLPlace();
        place.setAddress(address);
        place.setCategoryId(category);
        return place;
    }
}
