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
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelsaria.cmnctrl.database.DatabaseAccess;
import com.pelsaria.cmnview.TransferState;
import com.pelsaria.mfc.Felica;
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

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The app on the stand-ins: the server replacement on the settings' port, the default chip and card,
 * the catalog's two service apps installed. It plays the system's part for the activities: it
 * starts each activity the top one starts for a result, hands back the result when it finishes,
 * and keeps the intents meant for other apps.
 */
final class AppFixture {

    /** the activities, top first */
    final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /** intents for other apps (browser, market, lock and settings apps), in order */
    final List<Intent> external = new ArrayList<>();

    void setUp() throws Exception {
        // the settings name this port; another run on this machine may hold it for a while
        for (int i = 0; ; i++) {
            try {
                StubServer.start(StubServer.DEFAULT_PORT);
                break;
            } catch (java.net.BindException e) {
                assertTrue("port " + StubServer.DEFAULT_PORT + " stays in use", i < 300);
                Thread.sleep(1000);
            }
        }
        Felica.setChipResource(null);
        SimulatedUicc.use(SimulatedUicc.DEFAULT_FILE);
        MfmAppData.noticeId = null;
        MfmAppData.fromTutorial = false;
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
    }

    private void installApp(String packageName, String certHex) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = packageName;
        pi.signatures = new Signature[] {new Signature(certHex)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    /** Starts the launcher (with an optional notification-tap intent) and follows it to the main screen. */
    ServiceMainActivity start(Intent intent) throws Exception {
        push(Robolectric.buildActivity(ServiceListActivity.class, intent));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return top() instanceof TutorialActivity || top() instanceof ServiceMainActivity;
            }
        });
        if (top() instanceof TutorialActivity) {
            click(R.id.tutorial_skip);
        }
        return await(ServiceMainActivity.class);
    }

    Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Waits until the top activity is of this class, and returns it. */
    <T extends Activity> T await(final Class<T> cls) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return cls.isInstance(top());
            }
        });
        return cls.cast(top());
    }

    /** The dialog shown over the top activity, or null. */
    Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (d.isShowing() && c == top()) {
                return d;
            }
        }
        return null;
    }

    /** Waits until a dialog over the top activity shows this text, and returns it. */
    Dialog awaitDialog(final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return dialog() != null && text(dialog().getWindow().getDecorView()).contains(text);
            }
        });
        return dialog();
    }

    /** Waits until the top activity's screen shows this text. */
    void awaitText(final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return top() != null && text(top().getWindow().getDecorView()).contains(text);
            }
        });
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
            if (System.currentTimeMillis() >= end) {
                for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                    System.out.println("THREAD " + e.getKey().getName() + " " + java.util.Arrays.toString(e.getValue()).replace(", ", "\n   "));
                }
            }
            assertTrue("timed out; top: " + top() + "\n" + screen(), System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** One step of the system's part: a started activity comes up, a finished one goes. */
    private void follow() {
        Activity top = top();
        if (top == null) {
            return;
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            shadowOf(top).getNextStartedActivityForResult();
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(top.getPackageName())) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> cls =
                            (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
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
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                external.add(next);
            }
            return;
        }
        if (top.isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            done.pause();
            if (!stack.isEmpty()) {
                Activity parent = top();
                ShadowActivity sh = shadowOf(top);
                shadowOf(parent).receiveResult(top.getIntent(), sh.getResultCode(), sh.getResultIntent());
                stack.peek().restart().resume();
            }
            done.stop().destroy();
        }
    }

    /** Runs everything for a while (exploring only). */
    void settle(long ms) throws Exception {
        final long end = System.currentTimeMillis() + ms;
        await(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    private void push(ActivityController<? extends Activity> c) {
        stack.push(c);
        c.setup();
    }

    /** Hands the top activity the result of an app it started for a result. */
    void result(Intent request, int resultCode) {
        stack.peek().pause();
        shadowOf(top()).receiveResult(request, resultCode, null);
        stack.peek().resume();
    }

    /** Clicks a view of the top activity, or of the latest dialog when the activity lacks it. */
    void click(int id) {
        View v = top().findViewById(id);
        Dialog d = dialog();
        if ((v == null || !v.isShown()) && d != null) {
            v = d.findViewById(id);
        }
        assertTrue("no view " + top().getResources().getResourceEntryName(id), v != null);
        v.performClick();
    }

    /** Clicks (or long-clicks) the shown list or grid item that shows this text. */
    void clickItem(String text, boolean longClick) {
        AdapterView<?> list = null;
        View item = null;
        for (View v : shown(top().getWindow().getDecorView(), new ArrayList<View>())) {
            if (v instanceof AdapterView && v.getGlobalVisibleRect(new android.graphics.Rect())) {
                AdapterView<?> a = (AdapterView<?>) v;
                for (int i = 0; i < a.getChildCount(); i++) {
                    if (text(a.getChildAt(i)).contains(text)) {
                        list = a;
                        item = a.getChildAt(i);
                    }
                }
            }
        }
        assertTrue("no item " + text + " in " + screen(), item != null);
        int position = list.getPositionForView(item);
        if (longClick) {
            list.getOnItemLongClickListener().onItemLongClick(list, item, position, position);
        } else {
            list.performItemClick(item, position, position);
        }
    }

    /** Clicks the innermost shown clickable view that shows this text. */
    void clickText(String text) {
        View target = null;
        for (View v : shown(top().getWindow().getDecorView(), new ArrayList<View>())) {
            if (v.hasOnClickListeners() && text(v).contains(text)) {
                target = v;
            }
        }
        assertTrue("nothing to click with " + text + " in " + screen(), target != null);
        target.performClick();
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

    /** Text of the top screen and of the dialog over it. */
    String screen() {
        StringBuilder s = new StringBuilder();
        if (top() != null) {
            s.append(top().getClass().getSimpleName()).append(": ").append(text(top().getWindow().getDecorView()));
        }
        Dialog d = dialog();
        if (d != null) {
            s.append(" / dialog: ").append(text(d.getWindow().getDecorView()));
        }
        return s.toString();
    }

    static String text(View v) {
        StringBuilder s = new StringBuilder();
        collect(v, s);
        return s.toString();
    }

    private static void collect(View v, StringBuilder s) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            s.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), s);
            }
        }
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
