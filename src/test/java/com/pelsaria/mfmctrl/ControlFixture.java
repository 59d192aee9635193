package com.pelsaria.mfmctrl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.pelsaria.cmnctrl.chip.BindFelica;
import com.pelsaria.cmnctrl.chip.BindFelicaListener;
import com.pelsaria.cmnctrl.data.FelicaErrorInfo;
import com.pelsaria.cmnctrl.database.DatabaseAccess;
import com.pelsaria.mfc.Felica;
import com.pelsaria.mfmctrl.data.MemoryUsageInfomation;
import com.pelsaria.mfmctrl.data.RssUpdateDates;
import com.pelsaria.mfmctrl.gpas.GpasAccessException;
import com.pelsaria.mfmctrl.gpas.GpasGetFactoryListener;
import com.pelsaria.mfmctrl.gpas.MfmGpasAccess;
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
 * stand-ins (default chip and card), two installed service apps, and the app context, set up the
 * way ControlFunctionLibrary.initialize does (GPAS first, then the FeliCa binding).
 */
final class ControlFixture {

    MfmAppContext context;

    private BindFelica bind;

    void setUp() throws Exception {
        context = StubServerContext.create(StubServer.start(0));
        DeviceSetting.setup((Integer) context.sgMgr.getSgValue(126));
        ListProviderData.clear();
        Felica.setChipResource(null);
        SimulatedUicc.use(SimulatedUicc.DEFAULT_FILE);

        // certificates of the catalog's app records (stubs/server catalog)
        installApp("com.example.minicredit",
            "737475622D636572743A636F6D2E6578616D706C652E6D696E69637265646974");
        installApp("com.example.pointcard",
            "737475622D636572743A636F6D2E6578616D706C652E706F696E7463617264");

        initializeGpas();

        final boolean[] bound = new boolean[1];
        bind = new BindFelica(context);
        bind.bindFelica(new BindFelicaListener() {
            public void notifySucceeded() {
                bound[0] = true;
            }

            public void notifyFailed(String errIdentifierCode) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bound[0]);
    }

    /**
     * (Re)starts the UICC access on the card now in the slot.
     */
    void initializeGpas() throws InterruptedException {
        MfmGpasAccess.getInstance(context).deinitializeGpas();
        MfmGpasAccess.deleteInstance();

        final CountDownLatch gpasDone = new CountDownLatch(1);
        MfmGpasAccess.getInstance(context).initializeGpas(new GpasGetFactoryListener() {
            public void notifyComplete() {
                gpasDone.countDown();
            }
        });
        assertTrue(gpasDone.await(10, TimeUnit.SECONDS));
    }

    void tearDown() {
        bind.unbindFelica();
        MfmGpasAccess.getInstance(context).deinitializeGpas();
        MfmGpasAccess.deleteInstance();
        DatabaseAccess.clearInstance();
        StubServer.stop();
        Felica.setChipResource(null);
        SimulatedUicc.use(SimulatedUicc.DEFAULT_FILE);
    }

    private void installApp(String packageName, String certHex) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = packageName;
        pi.signatures = new Signature[] {new Signature(certHex)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    /**
     * Runs a service-list build as ControlFunctionLibrary.createServiceList does and returns its
     * result callback.
     */
    String buildServiceList(boolean addServiceFlg) throws InterruptedException {
        Recorder r = new Recorder();
        new ListProviderMainThread(context, r, addServiceFlg, false).start();
        return r.result();
    }

    /** ids of the displayed services, in display order */
    static List<String> displayedIds() {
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

        private final CountDownLatch done = new CountDownLatch(1);

        private volatile String result;

        /** run on each progress report of a service-list build */
        Runnable onProgress = null;

        String result() throws InterruptedException {
            assertTrue(done.await(30, TimeUnit.SECONDS));
            return result;
        }

        private boolean end(Object... parts) {
            result = Arrays.deepToString(parts);
            done.countDown();
            return true;
        }

        public boolean startingUpdate() {
            return true;
        }

        public boolean updating(int count) {
            if (onProgress != null) {
                onProgress.run();
            }
            return true;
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
            end(dates.portalSiteLatestUpdateDate, dates.gainSiteLatestUpdateDate);
        }
    }
}
