package com.elnedor.schloopparent;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: the API stand-in runs, and the app's base-URL setting points at it,
 * before the app's classes load.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startStandIn() {
        StandIn.server();
    }
}
