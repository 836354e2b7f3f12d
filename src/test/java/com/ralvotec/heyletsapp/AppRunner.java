package com.ralvotec.heyletsapp;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/** Starts the backend stand-in and points the app at it before Robolectric creates the app. */
public class AppRunner extends RobolectricTestRunner {

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // Runs in the runner's constructor, once for each test class.
        standin.BackendServer.start();
    }
}
