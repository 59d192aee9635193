/*
 * Prepares and clears everything the control library needs in a test. setUp starts the server and
 * builds an MfmAppContext from it, applies device settings, clears the static service list and
 * selects the default chip and UICC data. It then registers two signed packages and requires
 * ControlFunctionLibrary.initialize to complete. setUp must run before the other members and
 * tearDown after them. Between the two, reinitialize moves the library onto newly chosen chip or
 * card data. Recorder turns the different listener callbacks of the library's jobs into one string
 * that tests compare.
 */
package com.pelsaria.mfmctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.pelsaria.cmnctrl.data.FelicaErrorInfo;
import com.pelsaria.mfc.Felica;
import com.pelsaria.mfmctrl.data.MemoryUsageInfomation;
import com.pelsaria.mfmctrl.data.RssUpdateDates;
import com.pelsaria.mfmctrl.gpas.GpasAccessException;
import com.pelsaria.mfmctrl.net.StubServerContext;
import com.pelsaria.mfmlib.DeviceSetting;
import com.pelsaria.mfmlib.MfmAppContext;

import org.robolectric.RuntimeEnvironment;
import org.simalliance.openmobileapi.SimulatedUicc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The control library's surroundings for tests: the server replacement, the FeliCa chip and UICC
 * stand-ins (default chip and card), two installed service apps, the app context, and the library
 * initialized on them.
 */
final class ControlFixture {

    /**
     * Null until setUp builds it from the started server.
     */
    MfmAppContext context;

    /**
     * tearDown's deinitialize ends the initialized state that setUp leaves on this shared library
     * object.
     */
    final ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();

    void setUp() throws Exception {
        // The context is made from the started server's answer, so the server must be up before
        // anything reads the context.
        context = StubServerContext.create(StubServer.start(0));
        DeviceSetting.setup((Integer) context.sgMgr.getSgValue(126));
        // These are static, process-wide settings that an earlier test may have changed. A null
        // chip resource and the default UICC file bring both back to their defaults.
        ListProviderData.clear();
        Felica.setChipResource(null);
        SimulatedUicc.use(SimulatedUicc.DEFAULT_FILE);

        // certificates of the catalog's app records (stubs/server catalog)
        installApp("com.example.minicredit",
            "737475622D636572743A636F6D2E6578616D706C652E6D696E69637265646974");
        installApp("com.example.pointcard",
            "737475622D636572743A636F6D2E6578616D706C652E706F696E7463617264");

        // setUp fails at once unless initialize reports complete, so every test begins on an
        // initialized library.
        assertEquals("complete", initialize());
    }

    /**
     * Runs ControlFunctionLibrary.initialize (GPAS, then the FeliCa binding, whose answer comes on
     * the main looper) and returns "complete" or "error".
     */
    String initialize() throws Exception {
        // The latch and the one-element array let the anonymous listener pass its result back from
        // whichever thread calls it.
        final CountDownLatch done = new CountDownLatch(1);
        final String[] result = new String[1];
        cfl.initialize(context, new InitializeApplicationListener() {
            public void onComplete() {
                result[0] = "complete";
                done.countDown();
            }

            public void onError(String errId) {
                result[0] = "error";
                done.countDown();
            }
        });
        // The binding's answer arrives as a main-looper message, and Robolectric only runs it when
        // the looper is idled. The loop idles in 10 ms steps for up to 1000 rounds, which is about
        // ten seconds of waiting.
        for (int i = 0; i < 1000 && !done.await(10, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If no callback came in time, this is null, and the callers' assertEquals("complete",
        // ...) fails.
        return result[0];
    }

    /**
     * Initializes the library again, on the chip and card now in place.
     */
    void reinitialize() throws Exception {
        // Deinitialize first, because initialize on a library that is still initialized is refused
        // with error id 4, as ControlLibraryTest shows.
        cfl.deinitialize();
        assertEquals("complete", initialize());
    }

    /**
     * Resets the chip and card choice as well, so one test's data don't carry into the next.
     */
    void tearDown() {
        cfl.deinitialize();
        StubServer.stop();
        Felica.setChipResource(null);
        SimulatedUicc.use(SimulatedUicc.DEFAULT_FILE);
    }

    /**
     * Registers a package with Robolectric's package manager. The package carries one signature
     * made from the given hex text, so the library finds the app installed with that certificate.
     */
    private void installApp(String packageName, String certHex) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = packageName;
        pi.signatures = new Signature[] {new Signature(certHex)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    /**
     * Builds the service list and returns its result callback.
     */
    String buildServiceList(boolean addServiceFlg) throws Exception {
        // Blocks through result() for up to 30 seconds; the returned text has the form
        // "[completion, 1]".
        Recorder r = new Recorder();
        cfl.createServiceList(addServiceFlg, false, r);
        return r.result();
    }

    /**
     * Waits for the threads of a kind that tell their result from their own thread.
     */
    static void joinThreads(Class<? extends Thread> kind) throws InterruptedException {
        // Only threads alive at the moment of the scan are joined. A thread of that kind that
        // starts later is not waited for.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (kind.isInstance(t)) {
                t.join();
            }
        }
    }

    /** ids of the displayed services, in display order */
    static List<String> displayedIds() {
        // Reads the static list that the last build left.
        List<String> ids = new ArrayList<String>();
        for (ListProviderData.ServiceData sd : ListProviderData.serviceList) {
            ids.add(sd.serviceId);
        }
        return ids;
    }

    /**
     * Listener of every control thread: keeps the final callback as text.
     */
    static class Recorder implements UpdateNotificationListener, MemoryUsageListener,
        CreateBookmarkListListener, GetBalanceInfoListener, GetCCServiceInfoListener,
        GetRssUpdateDatesListener {

        /**
         * One-shot. After the first callback, result() stops waiting, but a later end still
         * overwrites the stored text.
         */
        private final CountDownLatch done = new CountDownLatch(1);

        /**
         * Volatile because the job's thread writes it and the test thread reads it.
         */
        private volatile String result;

        /** run on each progress report of a service-list build */
        Runnable onProgress = null;

        /** the answer to a progress report: false refuses it */
        volatile boolean progressAnswer = true;

        /**
         * Fails the test if no final callback arrives within 30 seconds.
         */
        String result() throws InterruptedException {
            assertTrue(done.await(30, TimeUnit.SECONDS));
            return result;
        }

        /**
         * deepToString prints nested arrays, such as the MemoryUsageInfomation[], by content. It
         * returns true so that boolean callbacks can return its result directly.
         */
        private boolean end(Object... parts) {
            result = Arrays.deepToString(parts);
            done.countDown();
            return true;
        }

        public boolean startingUpdate() {
            return true;
        }

        /**
         * Runs the hook first, then answers. The hook can change progressAnswer, and the tests see
         * a false answer end as a cancel error.
         */
        public boolean updating(int count) {
            if (onProgress != null) {
                onProgress.run();
            }
            return progressAnswer;
        }

        public boolean completionUpdate(int code) {
            return end("completion", code);
        }

        public boolean errorUpdate(int errorCode, int subCode, String errorMessage,
            FelicaErrorInfo felicaErrorInfo) {
            return end("error", errorCode);
        }

        public void startingMemoryUsage() {
        }

        public void completionMemoryUsage(int result, MemoryUsageInfomation[] info) {
            end("completion", result, info);
        }

        public void errorMemoryUsage(int result, int pid, String errIdentifierCode,
            FelicaErrorInfo info) {
            end("error", result);
        }

        public void completionBookmarkList(int completionCode) {
            end("completion", completionCode);
        }

        public void errorBookmarkList(int errorCode, String errorIdentifierCode) {
            end("error", errorCode);
        }

        public void completionGetBalance() {
            end("completion");
        }

        public void errorGetBalance(int result, int pid, String errIdentifierCode,
            FelicaErrorInfo felicaErrInfo) {
            end("error", result);
        }

        public void onComplete() {
            end("completion");
        }

        public void onError(ErrorCode code, String errorCode, GpasAccessException gpasCode) {
            end("error", code);
        }

        public void completionRssUpdate(RssUpdateDates dates) {
            // This result has no completion tag, only the two dates; a missing date prints as
            // null.
            end(dates.portalSiteLatestUpdateDate, dates.gainSiteLatestUpdateDate);
        }
    }
}
