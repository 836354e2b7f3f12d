package com.ralvotec.heyletsapp.jobs;

import static org.junit.Assert.assertEquals;

import com.ralvotec.heyletsapp.AppTest;
import com.ralvotec.heyletsapp.managers.UserProfileMan;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test public void logInWithEmail() {
        long id = member("Lena", "lena@login.example", "secret1").path("memberId").asLong();
        startApp();
        logInAs("lena@login.example", "secret1");
        assertEquals(Long.valueOf(id), UserProfileMan.getLoggedInMemberID());
        System.out.println("Screen: " + texts());
    }
}
