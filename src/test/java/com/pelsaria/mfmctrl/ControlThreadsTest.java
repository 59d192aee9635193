/*
 * Runs the library's background jobs through ControlFunctionLibrary on a fresh ControlFixture. It
 * checks what the jobs leave in the static result holders (ListProviderData, GetBalanceInfoData,
 * GetCCServiceInfoData) and in the database. Each job reports to a ControlFixture.Recorder, whose
 * result() blocks until the final callback. To catch a job mid-run, the tests hook the recorder's
 * progress report, stop the server or put a JDK HttpServer on its port, and find the job's thread
 * by class among all live threads.
 */
package com.pelsaria.mfmctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelsaria.mfc.Felica;
import com.pelsaria.mfmctrl.data.BalanceServiceItem;
import com.pelsaria.mfmctrl.data.BookmarkItem;
import com.pelsaria.mfmctrl.data.SiteAccessItem;
import com.pelsaria.mfmctrl.database.MfmDatabaseAccess;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simalliance.openmobileapi.SimulatedUicc;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The control library's jobs, started through ControlFunctionLibrary, against the server
 * replacement and the chip and UICC stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlThreadsTest {

    private final ControlFixture f = new ControlFixture();

    @Before
    public void setUp() throws Exception {
        f.setUp();
    }

    @After
    public void tearDown() {
        f.tearDown();
    }

    @Test
    public void serviceListFromChipAreasAppsSasAndUiccInDisplayOrder() throws Exception {
        assertEquals("[completion, 1]", f.buildServiceList(false));
        // areas SV000011/13/27/102, apps SV000040/101, SAS SV000075/102, AIDs UV000001/2; new
        // services are placed in id order
        assertEquals(Arrays.asList("SV000011", "SV000013", "SV000027", "SV000040", "SV000075",
            "SV000101", "SV000102", "UV000001", "UV000002"), ControlFixture.displayedIds());
        // Index 6 is SV000101, which is flagged private. Index 1 is SV000013, which is not private
        // and carries its name from the server's catalog.
        assertTrue(ListProviderData.serviceList.get(6).isPrivacy);
        assertFalse(ListProviderData.serviceList.get(1).isPrivacy);
        assertEquals("Edy", ListProviderData.serviceList.get(1).serviceName);
        assertTrue(ListProviderData.errorList.isEmpty());
        MfmDatabaseAccess db = new MfmDatabaseAccess(f.context);
        // The build stores service icons in the database, so the icon is readable afterwards.
        assertNotNull(db.getIconData("SV000013").iconData);

        // a launched service moves to the top; inside the update interval the list is built
        // without the server
        db.updateDispPriority("SV000102");
        StubServer.stop();
        assertEquals("[completion, 2]", f.buildServiceList(false));
        assertEquals(Arrays.asList("SV000102", "SV000011", "SV000013", "SV000027", "SV000040",
            "SV000075", "SV000101", "UV000001", "UV000002"), ControlFixture.displayedIds());

        // adding services forces the exchange: the server is down, the stored list stays
        assertEquals("[completion, " + UpdateNotificationListener.CODE_CONDITION_NETWROK_FAILURE
            + "]", f.buildServiceList(true));
        // After the failed exchange, the nine services of the earlier build are still listed.
        assertEquals(9, ListProviderData.serviceList.size());
    }

    @Test
    public void lockedChipAndInaccessibleUiccAreWarnings() throws Exception {
        Felica.setChipResource("/felica/locked.json");
        // A locked chip does not fail the build. Only the UICC services are listed, and the error
        // list records a chip error.
        assertEquals("[completion, 1]", f.buildServiceList(false));
        assertEquals(Arrays.asList("UV000001", "UV000002"), ControlFixture.displayedIds());
        assertTrue(ListProviderData.errorList.hasFelicaError());
        assertFalse(ListProviderData.errorList.hasUiccError());

        Felica.setChipResource(null);
        // Selects UICC data that have the card on another reader. reinitialize then puts the
        // library on this data before the build.
        SimulatedUicc.use("omapi/uicc_other_reader.json");
        f.reinitialize();
        f.buildServiceList(false);
        assertEquals(Arrays.asList("SV000011", "SV000013", "SV000027", "SV000040", "SV000075",
            "SV000101", "SV000102"), ControlFixture.displayedIds());
        // The UICC error here is not an initialization error. The chip services are all listed
        // again.
        assertTrue(ListProviderData.errorList.hasUiccErrorExcludeInitError());
        assertFalse(ListProviderData.errorList.hasFelicaError());
    }

    @Test
    public void cancelEndsTheBuildAndReleasesTheChip() throws Exception {
        // Released at the first progress report, so stopServiceList is sure to reach a build that
        // is already running.
        final CountDownLatch running = new CountDownLatch(1);
        ControlFixture.Recorder r = new ControlFixture.Recorder();
        r.onProgress = new Runnable() {
            public void run() {
                running.countDown();
            }
        };
        f.cfl.createServiceList(false, false, r);
        assertTrue(running.await(30, TimeUnit.SECONDS));
        // The recorder receives the cancel as an error callback carrying CODE_CANCEL_COMPLETED.
        f.cfl.stopServiceList();
        assertEquals("[error, " + UpdateNotificationListener.CODE_CANCEL_COMPLETED + "]",
            r.result());

        // the cancel is told from the build's own thread: let it end
        ControlFixture.joinThreads(ListProviderMainThread.class);
        // A new build after the cancel completes normally, which shows the chip was released.
        assertEquals("[completion, 1]", f.buildServiceList(false));
    }

    @Test
    public void progressRefusedFromTheNetworkWhileAChildsResultIsCopied() throws Exception {
        final ControlFixture.Recorder r = new ControlFixture.Recorder();
        r.onProgress = new Runnable() {
            public void run() {
                // The build thread's own reports get the default answer, true.
                if (Thread.currentThread() instanceof ListProviderMainThread) {
                    return;
                }
                // a network report: hold it until the build's own thread waits for a lock
                for (int i = 0; i < 500 && !buildThreadBlocked(); i++) {
                    pause(10);
                }
                // From here on, every report from any thread is refused, because the recorder
                // holds one shared volatile answer.
                r.progressAnswer = false;
            }
        };
        f.cfl.createServiceList(false, false, r);
        // Refusing a report from the network side ends the whole build as a cancel.
        assertEquals("[error, " + UpdateNotificationListener.CODE_CANCEL_COMPLETED + "]",
            r.result());
    }

    /**
     * Restores the interrupt flag instead of throwing, so the HTTP handler and the progress hook
     * can both call it.
     */
    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * BLOCKED means waiting to enter a monitor; a sleeping or waiting thread is in a different
     * state.
     */
    private static boolean buildThreadBlocked() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof ListProviderMainThread && t.getState() == Thread.State.BLOCKED) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void deinitializeWaitsForTheJobsItCancels() throws Exception {
        int port = StubServer.port();
        // The server is stopped so that a JDK HttpServer can take the same port, where the
        // library's context sends its requests.
        StubServer.stop();
        final CountDownLatch asked = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                asked.countDown();
                // The one-second delay before the 404 keeps the RSS job inside its request while
                // deinitialize runs.
                pause(1000);
                ex.sendResponseHeaders(404, -1);
                ex.close();
            }
        });
        server.start();
        try {
            f.cfl.startRssUpdateCheck(new ControlFixture.Recorder());
            assertTrue(asked.await(30, TimeUnit.SECONDS));
            // Once deinitialize returns, no GetRssUpdateDatesThread is left among the live
            // threads, so deinitialize waited for the job it cancelled.
            f.cfl.deinitialize();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                assertFalse(t instanceof GetRssUpdateDatesThread);
            }
        } finally {
            // A delay of 0 frees the port at once for the fixture's tearDown.
            server.stop(0);
        }
    }

    @Test
    public void memoryUsageOfAllSystemsAndOfOneService() throws Exception {
        ControlFixture.Recorder r = new ControlFixture.Recorder();
        f.cfl.startAllFelicaMemoryUsage(r);
        // The all-systems query completes with result 100 and one entry per system, here two.
        assertEquals("[completion, 100, [MemoryUsageInfomation[FE00, 14, 96, 404], "
            + "MemoryUsageInfomation[0003, 6, 40, 60]]]", r.result());

        // The single-service query runs after a build, so SV000013 is among the listed services.
        f.buildServiceList(false);
        r = new ControlFixture.Recorder();
        f.cfl.startSelectedServiceMemoryUsage("SV000013", r);
        assertEquals("[completion, 100, [MemoryUsageInfomation[FE00, 1, 8, 4]]]", r.result());
    }

    @Test
    public void balancesAndCreditCardsOfTheListedServices() throws Exception {
        f.buildServiceList(false);

        ControlFixture.Recorder r = new ControlFixture.Recorder();
        f.cfl.startGetBalanceInfo(r);
        assertEquals("[completion]", r.result());
        List<String> balances = new ArrayList<String>();
        for (BalanceServiceItem b : GetBalanceInfoData.balanceList) {
            balances.add(b.serviceId + "=" + b.balanceValue + "/" + b.balanceLimit);
        }
        // The first entry has an empty service id and a limit. The service entries that follow, in
        // id order, have a limit of -1.
        assertEquals(Arrays.asList("=7000/10000", "SV000011=2580/-1", "SV000013=1234/-1",
            "SV000027=3456/-1", "SV000075=4700/-1"), balances);

        r = new ControlFixture.Recorder();
        f.cfl.startGetCCServiceInfo(r);
        assertEquals("[completion]", r.result());
        // One credit-card entry for each UICC service, in id order; the first is enabled.
        assertEquals(2, GetCCServiceInfoData.cclist.size());
        assertEquals("UV000001", GetCCServiceInfoData.cclist.get(0).serviceId);
        assertTrue(GetCCServiceInfoData.cclist.get(0).enable);
        assertEquals("UV000002", GetCCServiceInfoData.cclist.get(1).serviceId);
    }

    @Test
    public void bookmarksWithIconsAndTheSiteAccessReport() throws Exception {
        ControlFixture.Recorder r = new ControlFixture.Recorder();
        f.cfl.startBookmarkList(r);
        // The bookmark list completes with code 0 without a service-list build first.
        assertEquals("[completion, 0]", r.result());

        MfmDatabaseAccess db = new MfmDatabaseAccess(f.context);
        List<String> ids = new ArrayList<String>();
        for (BookmarkItem b : db.getBookmarkItem()) {
            // Each bookmark prints as category and service id, in stored order, and each must have
            // a stored icon.
            ids.add(b.bookmarkCategoryId + ":" + b.serviceId);
            assertNotNull(db.getBookmarkIconData(b.serviceId).iconData);
        }
        assertEquals(Arrays.asList("01:SV000101", "01:SV000102", "02:SV000201", "02:UV000201"),
            ids);

        // the report after a bookmark launch, caught on the server's port
        int port = StubServer.port();
        StubServer.stop();
        final List<String> reports = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/siteaccess", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                reports.add(ex.getRequestURI().getRawQuery());
                // Answers 200 with no body (length -1) and records only the raw query string.
                ex.sendResponseHeaders(200, -1);
                ex.close();
            }
        });
        server.start();
        try {
            // The second stored bookmark, SV000102 in category 01 by the list checked above.
            BookmarkItem b = db.getBookmarkItem().get(1);
            SiteAccessThread t = new SiteAccessThread(f.context, new SiteAccessItem(b.serviceId,
                b.serviceVersion, b.bookmarkStatusKind, b.bookmarkCategoryId));
            t.start();
            // The thread is started directly, not through the library, and the join ensures the
            // report has been sent before the server stops.
            t.join();
        } finally {
            server.stop(0);
        }
        assertEquals(1, reports.size());
        // The last field joins the category and the version: "01" followed by "00000002" gives
        // 0100000002.
        assertTrue(reports.get(0).endsWith("&sat=01&si=SV000102&sv=00000002&sai=0100000002"));
    }

    @Test
    public void rssDatesOfBothSites() throws Exception {
        ControlFixture.Recorder r = new ControlFixture.Recorder();
        f.cfl.startRssUpdateCheck(r);
        // Both site dates come from the server's data, portal first.
        assertEquals("[2025-01-12T08:00:00+09:00, 2025-01-14T10:30:00+09:00]", r.result());

        // a site that fails gives no date
        StubServer.stop();
        // Lets the first check's thread end before the second starts, so the two checks don't
        // overlap.
        ControlFixture.joinThreads(GetRssUpdateDatesThread.class);
        r = new ControlFixture.Recorder();
        f.cfl.startRssUpdateCheck(r);
        // With the server down, each failing site gives null instead of a date.
        assertEquals("[null, null]", r.result());
    }
}
