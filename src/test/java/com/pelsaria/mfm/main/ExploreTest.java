package com.pelsaria.mfm.main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    private final AppFixture app = new AppFixture();

    @Before
    public void setUp() throws Exception {
        app.setUp();
    }

    @After
    public void tearDown() {
        app.tearDown();
    }

    @Test
    public void explore() throws Exception {
        try {
            app.start(null);
            app.awaitText("Edy");
        } finally {
            System.out.println("SCREEN " + app.screen());
        }
    }
}
