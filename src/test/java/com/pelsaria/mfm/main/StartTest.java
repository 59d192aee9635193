package com.pelsaria.mfm.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelsaria.cmnview.AppData;
import com.pelsaria.mfc.Felica;
import com.pelsaria.mfm.view.ServicePreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The start through the launcher, and the dialogs that end it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppFixture.RealSleep.class)
public class StartTest {

    private final AppFixture app = new AppFixture();

    @Before
    public void setUp() throws Exception {
        app.setUp();
    }

    @After
    public void tearDown() {
        app.tearDown();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void startsToTheMainScreen() throws Exception {
        // first run: error reports, version check, tutorial, list build, then the bookmarks tab
        ServiceMainActivity main = app.start(null);
        app.awaitText("Services you can add");
        assertFalse(ServicePreference.getInstance().loadTutorial(main));

        // Back leaves the app; the launcher goes last and no screen may start any more
        app.quit();
        assertTrue(AppData.getInstance().applicationDisabled);

        // later runs skip the tutorial and open the services found on the phone
        app.start(null);
        app.awaitText("My services");
        app.awaitText("Edy");
    }

    @Test
    public void feliCaErrorDialogs() throws Exception {
        Felica.setChipResource("/felica/inuse.json");
        app.launch(null);
        app.awaitText(string(R.string.dlg_msg_011));
        app.click(R.id.b_dlg_btn1);
        app.await(() -> app.top() == null);

        Felica.setChipResource("/felica/timeout.json");
        app.launch(null);
        app.awaitText(string(R.string.dlg_msg_050));
        app.click(R.id.b_dlg_btn1);
        app.await(() -> app.top() == null);
    }

    @Test
    public void fatalErrorDialog() throws Exception {
        // no chip data: the FeliCa binding fails during the set-up
        Felica.setChipResource("/felica/missing.json");
        app.launch(null);
        app.awaitText(string(R.string.dlg_msg_016));
        assertTrue(app.screen().contains("Error ID: 16-"));
        app.click(R.id.b_dlg_btn1);
        app.await(() -> app.top() == null);
    }
}
