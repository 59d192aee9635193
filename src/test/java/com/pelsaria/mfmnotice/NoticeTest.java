/*
 * Covers the notice module against the stub server. It tests client registration and its updates
 * through PushManager, tag, event and image exchanges through NoticeDataParser and NetworkAccess,
 * notice storage in NoticeDataManager, expiry on NoticeData, and notifications from
 * NotificationController as seen through Robolectric's notification manager shadow. setUp starts
 * the server, builds a context whose settings rewrite the fixed address to the live port, and
 * creates the NoticeDataManager singleton on it. tearDown stops the server and clears the database
 * access singleton.
 */
package com.pelsaria.mfmnotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.pelsaria.cmnctrl.net.DataParseException;
import com.pelsaria.cmnctrl.net.NetworkAccess;
import com.pelsaria.cmnlib.sg.SgMgrException;
import com.pelsaria.mfmlib.MfmAppContext;
import com.pelsaria.mfmlib.log.MfmLogMgr;
import com.pelsaria.mfmlib.sg.MfmSgMgr;
import com.pelsaria.mfmnotice.data.ClientInfo;
import com.pelsaria.mfmnotice.data.NoticeData;
import com.pelsaria.mfmnotice.data.NoticeDataManager;
import com.pelsaria.mfmnotice.data.NoticeDatabaseAccess;
import com.pelsaria.mfmnotice.net.NoticeDataParser;
import com.pelsaria.mfmnotice.notification.NotificationController;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Push exchanges against the server replacement, the notice store, expiry and the notification. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    private MfmAppContext ctx;
    /**
     * Kept in a field because the settings override below reads it on each lookup, after setUp has
     * set it.
     */
    private int port;

    @Before
    public void setUp() throws Exception {
        port = StubServer.start(0);
        ctx = new MfmAppContext();
        ctx.androidContext = RuntimeEnvironment.getApplication();
        ctx.sgMgr = new MfmSgMgr(ctx) {
            @Override
            protected Object getValue(String key) throws SgMgrException {
                Object v = super.getValue(key);
                return v instanceof String ? ((String) v).replace("127.0.0.1:18080", "127.0.0.1:" + port) : v;
            }
        };
        ctx.logMgr = new MfmLogMgr(ctx);
        // Creates the singleton on this context before any test body asks for it.
        NoticeDataManager.getInstance(ctx);
    }

    @After
    public void tearDown() {
        StubServer.stop();
        NoticeDatabaseAccess.clearInstance();
    }

    /**
     * Only the ID, send date, title and status vary; the text is "text of " plus the ID, so n1
     * gives "text of n1", and the other fields are fixed.
     */
    private static NoticeData notice(String id, String sendDate, String title, String status) {
        return new NoticeData(id, "", "1", sendDate, "209912312359", title, "text of " + id,
            "", "", "", "http://127.0.0.1:18080/web/help.html", status);
    }

    @Test
    public void clientRegisteredAndUpdatedThenTagEventAndImage() throws Exception {
        NoticeDataManager ndm = NoticeDataManager.getInstance(ctx);
        PushManager.getInstance().registerClient("tokenA");
        ClientInfo first = ndm.getClientInfo();
        // After the first registration the stored client info has a non-null id and code and the
        // token just sent.
        assertNotNull(first.id);
        assertNotNull(first.code);
        assertEquals("mfm-notice", first.applicationId);
        assertEquals("tokenA", first.token);

        PushManager.getInstance().registerClient("tokenB");
        ClientInfo updated = ndm.getClientInfo();
        // Re-registering keeps the id and code and replaces only the token.
        assertEquals(first.id, updated.id);
        assertEquals(first.code, updated.code);
        assertEquals("tokenB", updated.token);

        NoticeDataParser parser = new NoticeDataParser(ctx);
        NetworkAccess net = new NetworkAccess(ctx);
        assertEquals("N", parser.parseSetTag(net.connect(
            parser.createSetTag(ctx, "PushReceive", "N"))));
        // The event answer returns the registered client's id.
        assertEquals(first.id, parser.parseSetEvent(net.connect(parser.createSetEvent(ctx, "Open_n1"))));

        String images = "http://127.0.0.1:" + port + "/images/";
        assertNotNull(parser.parseGetImage(net.connect(parser.createGetImage(ctx, images + "notice1_icon.png"))));
        try {
            parser.parseGetImage(net.connect(parser.createGetImage(ctx, images + "missing.png")));
            fail("a 404 answer is not an image");
        } catch (DataParseException e) {
            // The 404 answer is rejected with error ID 2.
            assertEquals(2, e.getErrorId());
        }

        // while the server forbids sending push information, the update is not sent
        ndm.setPushInfoSendingMode(NoticeDataManager.PUSH_INFO_SENDING_PREVENTED);
        PushManager.getInstance().registerClient("tokenC");
        // With sending prevented, the stored token stays tokenB.
        assertEquals("tokenB", ndm.getClientInfo().token);
    }

    @Test
    public void noticesStoredAndReplacedWithTheirReadStatusKept() throws Exception {
        NoticeDataManager ndm = NoticeDataManager.getInstance(ctx);
        assertEquals(NoticeErrorInfo.SUCCESS, ndm.setNoticeData(notice("n1", "202501010900", "First", "0")));
        assertEquals(NoticeErrorInfo.SUCCESS, ndm.setNoticeData(notice("n2", "202502010900", "Second", "0")));
        // A null ID is refused with ERROR_BAD_PARAM and not stored, so the unread count below is
        // 2.
        assertEquals(NoticeErrorInfo.ERROR_BAD_PARAM, ndm.setNoticeData(notice(null, "202502010900", "x", "0")));
        assertNull(ndm.getNoticeData("unknown"));
        assertEquals(2, ndm.countStatus(NoticeData.STATUS_UNREAD));

        ndm.setStatus("n1", NoticeData.STATUS_READ);
        // a resent notice replaces the stored one and keeps its status, as GCMReceiver stores it
        NoticeData resent = notice("n1", "202501010900", "First, corrected", "0");
        // The status is copied from the stored notice before storing, so n1 stays read after the
        // replace.
        resent.status = ndm.getNoticeData("n1").status;
        assertEquals(NoticeErrorInfo.SUCCESS, ndm.setNoticeData(resent));

        List<NoticeData> list = ndm.getNoticeDataList();
        // Still two notices: the resend replaced n1 instead of adding one; n2, with the later send
        // date, comes first even though n1 was stored last.
        assertEquals(2, list.size());
        assertEquals("n2", list.get(0).noticeId);
        assertEquals("First, corrected", list.get(1).title);
        assertEquals(NoticeData.STATUS_READ, list.get(1).status);
        assertEquals(1, ndm.countStatus(NoticeData.STATUS_UNREAD));
    }

    @Test
    public void expiry() {
        NoticeData n = notice("n1", "202501010900", "t", "0");
        // The helper's fixed date fields leave a new notice unexpired.
        assertFalse(n.isExpired());
        n.expirationDate = "2001-01-01 00:00";
        // An expiration date in the past counts as expired, and so does one that cannot be read as
        // a date, such as "soon".
        assertTrue(n.isExpired());
        n.expirationDate = "soon";
        assertTrue(n.isExpired());
    }

    @Test
    public void notificationPostedAndRemoved() {
        NotificationManager nm = (NotificationManager) ctx.androidContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationController nc = NotificationController.getInstance(ctx);
        nc.notifyNotification(notice("n1", "202501010900", "Sale today", "0"));
        // The shadow lists what the notification manager holds, so posting and cancelling are
        // checked directly.
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Sale today", shadowOf(shown.get(0)).getContentTitle());
        assertEquals("text of n1", shadowOf(shown.get(0)).getContentText());

        // cancelNotification removes the posted notification, leaving none.
        nc.cancelNotification();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // push reception off: the notice is not notified
        NoticeDataManager.getInstance(ctx).setPushReceiveStatus("N");
        nc.notifyNotification(notice("n2", "202501010900", "Quiet", "0"));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
