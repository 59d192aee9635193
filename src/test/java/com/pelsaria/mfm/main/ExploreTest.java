package com.pelsaria.mfm.main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = AppFixture.RealSleep.class)
public class ExploreTest {
    private final AppFixture app = new AppFixture();

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        app.setUp();
    }

    @After
    public void tearDown() {
        app.tearDown();
    }

    private void show(String what) {
        System.out.println("SCREEN " + what + ": " + app.screen());
    }

    @Test
    public void explore() throws Exception {
        try {
            ServiceMainActivity main = app.start(null);
            app.click(R.id.b_tabmenu5);
            app.awaitText("No notices");
            android.content.Intent push = new android.content.Intent("com.google.android.c2dm.intent.RECEIVE");
            push.addCategory("com.pelsaria.mfm.main");
            push.putExtra("message", "{\"tp\":\"1\",\"sd\":\"2025-01-15 09:00\",\"ed\":\"2099-12-31 23:59\",\"hd\":\"Big sale\",\"txt\":\"All week long.\"}");
            push.putExtra("growthpush", "{\"notificationId\":\"n7\"}");
            push.putExtra("ipath", "http://127.0.0.1:18080/images/");
            push.putExtra("icon", "notice1_icon.png");
            push.putExtra("img", "notice1.png");
            push.putExtra("ls", "http://127.0.0.1:18080/web/sale.html");
            main.sendBroadcast(push);
            app.settle(2000);
            show("pushed");
            android.app.NotificationManager nm = (android.app.NotificationManager) main.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            System.out.println("NOTIFS " + org.robolectric.Shadows.shadowOf(nm).getAllNotifications().size());
            app.clickText("Big sale");
            app.await(NoticeDetailActivity.class);
            app.settle(2000);
            show("detail");
            app.top().finish();
            app.await(ServiceMainActivity.class);
            app.settle(500);
            show("back");
            app.click(R.id.b_site1);
            app.settle(300);
            org.robolectric.Shadows.shadowOf(main).clickMenuItem(7);
            app.settle(300);
            System.out.println("EXTERNAL " + app.external);
            for (android.content.Intent i : app.external) System.out.println("  " + i.getData() + " " + i.getComponent());
            org.robolectric.Shadows.shadowOf(main).clickMenuItem(0);
            app.await(CCListActivity.class);
            app.settle(3000);
            show("cclist");
            app.clickItem("Credit Card B", false);
            app.settle(500);
            show("cc confirm");
            app.click(R.id.b_dlg_btn1);
            app.settle(3000);
            show("cc activated");
            app.top().finish();
            app.await(ServiceMainActivity.class);
            app.external.clear();
            app.click(R.id.b_tabmenu4);
            app.settle(300);
            System.out.println("EXTERNAL " + app.external);
            app.result(app.external.get(0), 1);
            app.settle(300);
            show("lock returned");
            ServiceMainActivity main2 = app.await(ServiceMainActivity.class);
            System.out.println("NEW MAIN " + (main2 != main));
            main2.sendBroadcast(new android.content.Intent(com.pelsaria.mfm.LockStatusReceiver.ACTION_LOCK_STATUS_CHANGED));
            app.settle(300);
            show("lock broadcast");
            ServiceMainActivity main3 = app.await(ServiceMainActivity.class);
            System.out.println("NEW MAIN " + (main3 != main2) + " " + app.stack.size());
        } finally {
            show("end");
        }
    }
}
