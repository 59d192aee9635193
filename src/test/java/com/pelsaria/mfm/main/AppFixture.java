package com.pelsaria.mfm.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelsaria.cmnctrl.database.DatabaseAccess;
import com.pelsaria.cmnview.AppData;
import com.pelsaria.cmnview.TransferState;
import com.pelsaria.mfc.Felica;
import com.pelsaria.mfm.LockStatusReceiver;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfmctrl.ControlFunctionLibrary;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.simalliance.openmobileapi.SimulatedUicc;

import java.net.BindException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The app on the stand-ins: the server replacement on the port the settings name, the default chip
 * and card, the catalog's two service apps installed. It plays the system's part: it brings up each
 * activity of the app that the top one starts, hands a finished one's result to the one below, and
 * keeps the intents meant for other apps. Tests using it run with {@link RealSleep}.
 */
final class AppFixture {

    /** the activities, top first */
    final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /** intents for other apps (browser, market, lock app), in order */
    final List<Intent> external = new ArrayList<>();

    void setUp() throws Exception {
        // another run on this machine may hold the port for a while
        for (int i = 0; ; i++) {
            try {
                StubServer.start(StubServer.DEFAULT_PORT);
                break;
            } catch (BindException e) {
                assertTrue("port " + StubServer.DEFAULT_PORT + " stays in use", i < 300);
                Thread.sleep(1000);
            }
        }
        Felica.setChipResource(null);
        SimulatedUicc.use(SimulatedUicc.DEFAULT_FILE);
        // process-wide state of an earlier test
        AppData data = AppData.getInstance();
        data.appContext = null;
        data.logMgr = null;
        data.applicationDisabled = false;
        MfmAppData.isAliveMain = false;
        MfmAppData.noticeId = null;
        MfmAppData.fromTutorial = false;
        // a new process: no pager page remembered from an earlier test
        java.lang.reflect.Field page = com.pelsaria.mfm.view.PagerHelper.class.getDeclaredField("latestPageId");
        page.setAccessible(true);
        page.set(null, null);
        LockStatusReceiver.clear();
        installApp("com.example.minicredit",
                "737475622D636572743A636F6D2E6578616D706C652E6D696E69637265646974");
        installApp("com.example.pointcard",
                "737475622D636572743A636F6D2E6578616D706C652E706F696E7463617264");
    }

    void tearDown() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.pop();
            c.get().finish();
            c.pause().stop().destroy();
        }
        ControlFunctionLibrary.getInstance().deinitialize();
        TransferState.setTransferStateListener(null);
        DatabaseAccess.clearInstance();
        StubServer.stop();
        Felica.setChipResource(null);
    }

    private void installApp(String packageName, String certHex) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = packageName;
        pi.signatures = new Signature[] {new Signature(certHex)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    /** Starts the launcher with this intent (null: from the home screen), skipping the tutorial if it comes. */
    void launch(Intent intent) throws Exception {
        push(Robolectric.buildActivity(ServiceListActivity.class, intent));
        await(() -> top() == null || top() instanceof TutorialActivity || top() instanceof ServiceMainActivity
                || dialog() != null);
        if (top() instanceof TutorialActivity) {
            click(R.id.tutorial_skip);
        }
    }

    /** Starts the app and follows it to its main screen. */
    ServiceMainActivity start(Intent intent) throws Exception {
        launch(intent);
        ServiceMainActivity main = await(ServiceMainActivity.class);
        // the main screen loads its tabs on the library's threads; a user acts once they are done
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                    for (StackTraceElement e : stack) {
                        if (e.getClassName().startsWith("com.pelsaria.mfmctrl.")) {
                            return false;
                        }
                    }
                }
                return shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
        return main;
    }

    /** Leaves the app with Back until no screen is left. */
    void quit() throws Exception {
        while (top() != null) {
            Activity a = top();
            a.finish();
            await(() -> top() != a);
        }
    }

    Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Waits until the top activity is of this class, and returns it. */
    <T extends Activity> T await(Class<T> cls) throws Exception {
        await(() -> cls.isInstance(top()));
        return cls.cast(top());
    }

    /** Waits until the top screen (with its dialog) shows this text. */
    void awaitText(String text) throws Exception {
        await(() -> screen().contains(text));
    }

    /**
     * Runs the main looper, the app's worker threads and the activity changes until the condition
     * holds (at most 30 s).
     */
    void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out on " + screen(), System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** One step of the system's part: a started activity comes up, or a finished one goes. */
    private void follow() throws Exception {
        Activity top = top();
        if (top == null) {
            return;
        }
        // Robolectric hands the started intents back newest first
        List<Intent> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(0, i);
        }
        while (shadowOf(top).getNextStartedActivityForResult() != null) {
            // the same starts, listed apart
        }
        for (Intent next : started) {
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(top.getPackageName())) {
                external.add(next);
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            ActivityController<? extends Activity> below = stack.peek();
            below.pause();
            push(Robolectric.buildActivity(cls, next));
            if (top.isFinishing()) {
                // a restart: the old one goes
                stack.remove(below);
                below.stop().destroy();
            } else {
                below.stop();
            }
        }
        if (started.isEmpty() && top.isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            done.pause();
            if (!stack.isEmpty()) {
                ShadowActivity sh = shadowOf(top);
                shadowOf(top()).receiveResult(top.getIntent(), sh.getResultCode(), sh.getResultIntent());
                stack.peek().restart().resume();
            }
            done.stop().destroy();
        }
    }

    void push(ActivityController<? extends Activity> c) {
        stack.push(c);
        c.setup();
    }

    /** Another app that the top activity started for a result returns this result code. */
    void result(Intent request, int resultCode) {
        stack.peek().pause();
        shadowOf(top()).receiveResult(request, resultCode, null);
        stack.peek().resume();
    }

    /** Chooses an item of the top activity's options menu. */
    void menu(int itemId) {
        shadowOf(top()).clickMenuItem(itemId);
    }

    /** The dialog shown over the top activity, or null. */
    Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context c = shown.get(i).getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (shown.get(i).isShowing() && c == top()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Clicks a view of the dialog over the top activity, or of the activity. */
    void click(int id) {
        View v = dialog() != null ? dialog().findViewById(id) : null;
        if (v == null) {
            v = top().findViewById(id);
        }
        assertTrue("no view " + top().getResources().getResourceEntryName(id) + " on " + screen(), v != null);
        v.performClick();
    }

    /** Clicks the innermost shown clickable view that shows this text. */
    void clickText(String text) {
        View target = null;
        for (View v : shown(top().getWindow().getDecorView(), new ArrayList<View>())) {
            if (v.hasOnClickListeners() && text(v).contains(text)) {
                target = v;
            }
        }
        assertTrue("nothing to click with " + text + " on " + screen(), target != null);
        target.performClick();
    }

    /** Clicks (or long-clicks) the item showing this text in a list or grid on screen. */
    void clickItem(String text, boolean longClick) {
        AdapterView<?> list = null;
        View item = null;
        for (View v : shown(top().getWindow().getDecorView(), new ArrayList<View>())) {
            if (v instanceof AdapterView && v.getGlobalVisibleRect(new Rect())) {
                for (int i = 0; i < ((AdapterView<?>) v).getChildCount(); i++) {
                    if (text(((AdapterView<?>) v).getChildAt(i)).contains(text)) {
                        list = (AdapterView<?>) v;
                        item = list.getChildAt(i);
                    }
                }
            }
        }
        assertTrue("no item " + text + " on " + screen(), item != null);
        int position = list.getPositionForView(item);
        if (longClick) {
            list.getOnItemLongClickListener().onItemLongClick(list, item, position, position);
        } else {
            list.performItemClick(item, position, position);
        }
    }

    private static List<View> shown(View v, List<View> out) {
        if (v.isShown()) {
            out.add(v);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    shown(((ViewGroup) v).getChildAt(i), out);
                }
            }
        }
        return out;
    }

    /** The visible text of the top activity, then of its dialog. */
    String screen() {
        if (top() == null) {
            return "(no screen)";
        }
        String s = top().getClass().getSimpleName() + ": " + text(top().getWindow().getDecorView());
        return dialog() == null ? s : s + " / dialog: " + text(dialog().getWindow().getDecorView());
    }

    static String text(View v) {
        StringBuilder s = new StringBuilder();
        for (View c : shown(v, new ArrayList<View>())) {
            if (c instanceof TextView && ((TextView) c).getText().length() > 0) {
                s.append(((TextView) c).getText()).append('|');
            }
        }
        return s.toString();
    }

    /**
     * SystemClock.sleep that takes its time, as on a phone: the app's worker threads wait in it
     * for the screens to answer (Robolectric's own sleep only moves the clock on).
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class RealSleep extends ShadowPausedSystemClock {

        @Implementation
        protected static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowPausedSystemClock.sleep(millis);
        }
    }
}
