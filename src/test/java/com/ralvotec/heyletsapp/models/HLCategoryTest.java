package com.ralvotec.heyletsapp.models;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HLCategoryTest {

    @Test public void categoryFromTheTreeJsonSurvivesAParcel() throws Exception {
        HLCategory parsed = new ObjectMapper().readValue(
                "{\"value\":12,\"label\":\"Food\",\"graphic\":\"food\",\"extra\":1}", HLCategory.class);
        Parcel parcel = Parcel.obtain();
        parsed.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        HLCategory back = HLCategory.CREATOR.createFromParcel(parcel);
        assertEquals(Long.valueOf(12), back.getCategoryID());
        assertEquals("Food", back.getName());
        assertEquals("food", back.getIconTitle());
    }
}
