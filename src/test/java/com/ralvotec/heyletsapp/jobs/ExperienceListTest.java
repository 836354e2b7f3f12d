package com.ralvotec.heyletsapp.jobs;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralvotec.heyletsapp.AppTest;

import org.junit.Test;

public class ExperienceListTest extends AppTest {

    @Test public void trendingListLoadsTheNextPage() {
        String token = member("Tia", "tia@experiencelisttest.example", "secret1").path("userToken").asText();
        for (int i = 1; i <= 25; i++) {
            experience(token, "Spot " + i, 101, "Posted number " + i);
        }
        startApp();
        click("Browse as guest");
        settle();
        System.out.println("Screen: " + texts());
    }
}
