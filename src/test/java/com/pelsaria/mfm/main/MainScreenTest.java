/*
 * Robolectric tests that drive the whole app through AppFixture. Each test gets a fresh fixture,
 * calls setUp before any activity exists and tearDown after, so the server, the chip and the
 * process-wide flags start the same every time. A test starts the app, clicks views, menu items or
 * list items, and then waits with await or awaitText, because screens fill on worker threads.
 * Intents for other apps are not run; they collect in app.external, and the tests compare them
 * against the WEB pages. RealSleep makes SystemClock.sleep block for real, so worker threads
 * waiting on the screens keep in step with the polling.
 */
package com.pelsaria.mfm.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsaria.mfm.LockStatusReceiver;
import com.pelsaria.mfm.view.MainContentView;
import com.pelsaria.mfm.view.ServicePreference;
import com.pelsaria.mfmnotice.data.NoticeDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The jobs of the main screen and of the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppFixture.RealSleep.class)
public class MainScreenTest {

    /**
     * Base of every web page the tests expect. The push landing page, the bookmark, the site links
     * and help are all this prefix plus a page name.
     */
    private static final String WEB = "http://127.0.0.1:18080/web/";

    /**
     * JUnit builds a new test instance for each method, so the stack and the external list start
     * empty in every test.
     */
    private final AppFixture app = new AppFixture();

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        app.setUp();
    }

    @After
    public void tearDown() {
        app.tearDown();
    }

    /** A push message as the push service delivers it. */
    private void push(String id, String title, String expiry) {
        // Sent as an ordinary broadcast on the application context, so it reaches the app the way
        // a delivered push would, whether or not a screen is open.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // The title goes in "hd" and the expiry in "ed". noticeDetail passes an expiry of
        // 2020-01-31 to get a notice whose detail shows the expired dialog instead of its text.
        push.putExtra("message", "{\"tp\":\"1\",\"sd\":\"2025-01-15 09:00\",\"ed\":\"" + expiry
                + "\",\"hd\":\"" + title + "\",\"txt\":\"All week long.\"}");
        // This id is the key the tests later pass to NoticeDataManager.getNoticeData to check the
        // notice's status.
        push.putExtra("growthpush", "{\"notificationId\":\"" + id + "\"}");
        // The image path and file names point at the local server, where the detail screen fetches
        // the notice's image.
        push.putExtra("ipath", "http://127.0.0.1:18080/images/");
        push.putExtra("icon", "notice1_icon.png");
        push.putExtra("img", "notice1.png");
        // Target of the detail screen's "Open link".
        push.putExtra("ls", WEB + "sale.html");
        context.sendBroadcast(push);
    }

    @Test
    public void tabsAndViewSwitch() throws Exception {
        // start returns only once no mfmctrl thread is running and the main looper is idle, so the
        // tab clicks below see loaded tabs.
        ServiceMainActivity main = app.start(null);
        app.click(R.id.b_tabmenu1);
        app.awaitText("Edy");
        app.click(R.id.b_tabmenu3);
        app.awaitText("2,580 yen");
        app.click(R.id.b_tabmenu5);
        app.awaitText("No notices");
        app.click(R.id.b_tabmenu2);
        app.awaitText("Coffee Stamps");

        app.click(R.id.b_tabmenu1);
        app.awaitText("List view");
        // The switch must also be saved: the preference is read back as GRID after the click.
        app.menu(MainContentView.ICLIST_MENU_ID_SWTICHVIEW);
        app.awaitText("Grid view");
        assertEquals(ServicePreference.ViewType.GRID, ServicePreference.getInstance().loadViewType(main));
    }

    @Test
    public void balanceRefreshPriorityAndListUpdate() throws Exception {
        ServiceMainActivity main = app.start(null);
        // the bookmarks first shown after the tutorial, under a hint that is laid out again when
        // the phone turns and goes with a tap
        app.awaitText("Coffee Stamps");
        app.awaitText("Tap anywhere to close.");
        // The hint is an extra child of the decor view. The child count is taken before the turn
        // and compared after the tap: with 3 layers, exactly 2 must remain, so re-laying it out on
        // the turn must not add a copy.
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        int layers = decor.getChildCount();
        Configuration turned = new Configuration(main.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        main.onConfigurationChanged(turned);
        app.clickText("Tap anywhere to close.");
        assertEquals(layers - 1, decor.getChildCount());
        app.click(R.id.b_tabmenu3);
        app.awaitText("2,580 yen");
        app.click(R.id.b_balance_refresh);
        // Checked at once, without waiting: the refresh clears the shown balance synchronously and
        // refills it later.
        assertFalse(app.screen().contains("2,580 yen"));
        app.awaitText("2,580 yen");
        app.click(R.id.cb_balance_priority_setting);
        assertTrue(ServicePreference.getInstance().loadBalancePriority(main));

        // a balance's service app is not installed: its market page opens
        app.clickItem("WAON", false);
        // WAON's app is not among the two that setUp installs, so the app asks the Play Store
        // package instead of opening the service.
        app.await(() -> app.external.size() == 1);
        assertEquals("com.android.vending", app.external.get(0).getPackage());

        // the menu's update builds the list again; the new main screen opens on the balances
        app.menu(MainContentView.ICLIST_MENU_ID_UPDATE);
        // Waiting first for the list screen and then for a main screen that is not the old one
        // proves the list was really built again.
        app.await(() -> app.top() instanceof ServiceListActivity);
        app.await(() -> app.top() instanceof ServiceMainActivity && app.top() != main);
        app.awaitText("2,580 yen");
    }

    @Test
    public void bookmarkConfirmedAndLaunched() throws Exception {
        app.start(null);
        app.click(R.id.b_tabmenu2);
        app.awaitText("Coffee Stamps");
        app.clickItem("Coffee Stamps", false);
        app.awaitText("A free coffee after ten stamps.");
        app.click(R.id.b_dlg_btn1);
        // The confirm button opens the bookmark's page in another app, so it lands in external
        // rather than on the stack.
        app.await(() -> app.external.size() == 1);
        assertEquals(WEB + "coffee.html", app.external.get(0).getDataString());
    }

    @Test
    public void noticeDetail() throws Exception {
        app.start(null);
        push("n1", "Big sale", "2099-12-31 23:59");
        push("n2", "Old sale", "2020-01-31 23:59");
        app.click(R.id.b_tabmenu5);
        // "Old sale" is awaited because both pushes must have reached the list before clicking one
        // of them.
        app.awaitText("Old sale");

        app.clickText("Big sale");
        NoticeDetailActivity detail = app.await(NoticeDetailActivity.class);
        app.awaitText("Open link");
        // the notice's image comes from the server in place of its text
        app.await(() -> detail.findViewById(R.id.iv_nd_msgIcon).getVisibility() == View.VISIBLE);
        // Status "1" is what opening the detail leaves on the notice.
        assertEquals("1", NoticeDataManager.getInstance(null).getNoticeData("n1").status);
        // finish only flags the activity; the await below lets the fixture pop it and resume the
        // main screen.
        detail.finish();

        app.await(ServiceMainActivity.class);
        app.clickText("Old sale");
        app.await(NoticeDetailActivity.class);
        // The second notice has already expired, so its detail shows this message in a dialog; its
        // first button leads back to the main screen.
        app.awaitText(context.getString(R.string.dlg_msg_064));
        app.click(R.id.b_dlg_btn1);
        app.await(ServiceMainActivity.class);
    }

    @Test
    public void pushReceived() throws Exception {
        // a push while the app is closed is notified; its tap opens the app on that notice
        push("n1", "Big sale", "2099-12-31 23:59");
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        app.await(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        ServicePreference.getInstance().saveTutorial(context, false);
        // The notification's PendingIntent carries the intent a tap would start, so the launch
        // follows the same route as a user's tap.
        app.launch(shadowOf(n.contentIntent).getSavedIntent());
        NoticeDetailActivity detail = app.await(NoticeDetailActivity.class);
        app.awaitText("Big sale");
        assertEquals("All week long.", ((TextView) detail.findViewById(R.id.tv_nd_detailMsg)).getText().toString());
        assertEquals("1", NoticeDataManager.getInstance(null).getNoticeData("n1").status);

        // Back leads to the main screen on the notices; the detail does not open again
        detail.onBackPressed();
        app.awaitText("Messages for you");
        app.awaitText("Big sale");

        // a push while the notices are shown joins the list
        push("n2", "Weekend deals", "2099-12-31 23:59");
        app.awaitText("Weekend deals");
    }

    @Test
    public void sitesAndHelp() throws Exception {
        ServiceMainActivity main = app.start(null);
        // The badges are looked up before the clicks so the same views can be checked afterwards.
        View portalNew = main.findViewById(R.id.new1);
        View valueNew = main.findViewById(R.id.new2);
        // both sites have news since the last visit
        app.await(() -> portalNew.getVisibility() == View.VISIBLE && valueNew.getVisibility() == View.VISIBLE);

        app.click(R.id.b_site1);
        app.click(R.id.b_site2);
        app.menu(MainContentView.ICLIST_MENU_ID_HELP);
        // The fixture appends external intents in start order, which is why portal, value and help
        // can be checked by index.
        app.await(() -> app.external.size() == 3);
        assertEquals(WEB + "portal.html", app.external.get(0).getDataString());
        assertEquals(WEB + "value.html", app.external.get(1).getDataString());
        assertEquals(WEB + "help.html", app.external.get(2).getDataString());
        assertNotEquals(View.VISIBLE, portalNew.getVisibility());
        assertNotEquals(View.VISIBLE, valueNew.getVisibility());
    }

    @Test
    public void lockApp() throws Exception {
        ServiceMainActivity main = app.start(null);
        app.click(R.id.b_tabmenu4);
        app.await(() -> app.external.size() == 1);
        Intent lock = app.external.get(0);
        // The lock app is another package, so the tab's start is kept in external and no activity
        // is pushed.
        assertEquals("com.pelsaria.felicalock", lock.getComponent().getPackageName());

        // the lock app locked a service: the list is built again
        app.result(lock, ServiceMainActivity.RESULT_CODE_LOCKAPP_NOERROR_LOCKED);
        app.await(() -> app.top() instanceof ServiceListActivity);
        app.await(() -> app.top() instanceof ServiceMainActivity && app.top() != main);
        ServiceMainActivity main2 = (ServiceMainActivity) app.top();

        // the middleware tells of a lock change: the app starts again from its set-up
        context.sendBroadcast(new Intent(LockStatusReceiver.ACTION_LOCK_STATUS_CHANGED));
        app.await(() -> app.top() instanceof ServiceListActivity);
        app.await(() -> app.top() instanceof ServiceMainActivity && app.top() != main2);
        // The receiver's flag is cleared once the restart has handled it.
        assertFalse(LockStatusReceiver.isReceived());
        // No older screens are left behind: exactly two activities remain after two rebuilds.
        assertEquals(2, app.stack.size());
    }

    @Test
    public void memoryUsage() throws Exception {
        app.start(null);
        app.menu(MainContentView.ICLIST_MENU_ID_USEDMEMORY);
        app.await(MemoryUsageActivity.class);
        // AppFixture.text joins each non-empty TextView with "|" in layout order, so this checks
        // the rows and their order at once.
        app.awaitText("System: Common area|96 of 500 blocks used|System: Transit|40 of 100 blocks used");
    }

    @Test
    public void serviceDetail() throws Exception {
        app.start(null);
        app.click(R.id.b_tabmenu1);
        app.awaitText("Edy");
        app.clickItem("Edy", true);
        app.await(ServiceDetailActivity.class);
        app.awaitText("Edy|Edy Issuer|FeliCa service|System: Common area|Memory used: 8 blocks");
    }

    @Test
    @Config(qualifiers = "h320dp")
    public void supportMenuAndVersion() throws Exception {
        app.start(null);
        app.menu(MainContentView.ICLIST_MENU_ID_SUPPORTMENU);
        app.await(SupportMenuActivity.class);
        // scrolled down, back and down again, only the notifications row has the switch
        ListView rows = (ListView) app.top().findViewById(R.id.ll_item_support);
        // Down, up and down again makes rows come back in reused views; a stray switch would show
        // up on the wrong row.
        for (int dy : new int[] {1000, -1000, 1000}) {
            rows.scrollListBy(dy);
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                // The row's text is the failure message. The switch must be present exactly when
                // the row starts with "Notifications|".
                assertEquals(AppFixture.text(row), AppFixture.text(row).startsWith("Notifications|"),
                    row.findViewById(R.id.tb_push) != null);
            }
        }
        app.clickItem("Version", false);
        app.awaitText("Version 1.0.0");
        app.click(R.id.b_dlg_btn1);
        app.await(() -> app.dialog() == null);
    }

    @Test
    public void creditCardsAndExternalRequest() throws Exception {
        app.start(null);
        app.menu(MainContentView.ICLIST_MENU_ID_CCSETTINGS);
        app.await(CCListActivity.class);
        app.awaitText("Credit Card A|Active|Credit Card B|Inactive");
        app.clickItem("Credit Card B", false);
        app.awaitText("Make Credit Card B the active card?");
        app.click(R.id.b_dlg_btn1);
        app.awaitText("Credit Card B|Active|Credit Card A|Inactive");
        app.quit();

        // another app asks for card A
        Intent request = new Intent().putExtra("com.pelsaria.mfm.aid", "F000000000000001");
        // Pushed directly rather than through launch, since this screen is entered without the
        // launcher.
        app.push(Robolectric.buildActivity(CCSettingsActivity.class, request));
        app.awaitText("Make Credit Card A the active card?");
        app.click(R.id.b_dlg_btn1);
        // After the confirmation the screen finishes itself and leaves no screen behind.
        app.await(() -> app.top() == null);

        app.start(null);
        app.menu(MainContentView.ICLIST_MENU_ID_CCSETTINGS);
        // A fresh start shows card A active, so the external request's choice was saved, not just
        // shown.
        app.awaitText("Credit Card A|Active|Credit Card B|Inactive");
    }
}
