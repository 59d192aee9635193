/*
 * Exercises TransferState with a test listener built on AbstractTransferStateCommon that records
 * each state it receives. States are posted to the main looper and only arrive after idle runs its
 * queue. A send passes only from the active view of the listener's ViewLayer, and not while the
 * fatal error screen is active or the activity is gone. Dialog views show themselves, replace one
 * another and answer Back with defaultButton.
 */
package com.pelsaria.cmnview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The state bus: main-thread dispatch to the one listener, the dropped states, dialog replacement
 * and Back.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferStateTest {

    private Activity activity;

    private Listener listener;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        listener = new Listener();
        // The window view is also made the active view, so sends from it or from no view pass.
        listener.layer.windowView = new Win(activity);
        listener.layer.activeView = listener.layer.windowView;
        // The listener is static state in TransferState; tearDown sets it back to null so it does
        // not carry into other tests.
        TransferState.setTransferStateListener(listener);
    }

    @After
    public void tearDown() {
        TransferState.setTransferStateListener(null);
    }

    /**
     * This runs every message queued on the main looper; before the call no posted state has
     * arrived.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statesArePostedToTheMainThreadAndDroppedWhenStale() throws Exception {
        // a send from a worker arrives later, on the main thread
        Thread worker = new Thread(new Runnable() {
            public void run() {
                TransferState.transferState(1);
            }
        });
        worker.start();
        worker.join();
        // The worker has finished, yet nothing has arrived, because the state waits in the main
        // queue.
        assertTrue(listener.got.isEmpty());
        idle();
        assertEquals("[1 main]", listener.got.toString());

        // the active view's send passes, another view's is dropped
        listener.layer.windowView.transferState(2);
        // This Win is not the layer's active view, so its 3 is dropped, while 2 from the window
        // view passes.
        new Win(activity).transferState(3);
        idle();
        assertEquals("[1 main, 2 main]", listener.got.toString());

        // the fatal error carries its id to the listener's default case
        TransferState.transferFatalError("E-42");
        // The fatal error arrives with data, and the listener's default case records its errorId
        // rather than the state id.
        idle();
        assertEquals("[1 main, 2 main, default E-42]", listener.got.toString());

        // nothing passes while the fatal error screen is up or once the activity is gone
        listener.got.clear();
        // isFatalErrorScreen is true for FatalWin, so 4 is dropped.
        listener.layer.activeView = new FatalWin(activity);
        TransferState.transferState(4);
        idle();
        listener.layer.activeView = listener.layer.windowView;
        // isActivityAlive now returns false, so 5 is dropped even with the window view active
        // again.
        listener.alive = false;
        TransferState.transferState(5);
        idle();
        assertTrue(listener.got.isEmpty());

        // a new listener replaces the old one
        Listener other = new Listener();
        TransferState.setTransferStateListener(other);
        TransferState.transferState(6);
        idle();
        // The old listener gets nothing once it has been replaced.
        assertTrue(listener.got.isEmpty());
        assertEquals("[6 main]", other.got.toString());
    }

    @Test
    public void aNewDialogReplacesTheOldOneAndBackPressesItsDefaultButton() {
        // State 10 makes the listener create a Dlg and make it the active view. After idle the
        // dialog is shown and onStartDialog has run once.
        TransferState.transferState(10);
        idle();
        Dlg first = (Dlg) listener.layer.dialogView;
        assertTrue(first.dialog.isShowing());
        assertEquals(1, first.started);
        assertSame(first.dialog, ShadowDialog.getLatestDialog());

        // Back: the default button, and the dialog stays
        first.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A down and up of Back together call defaultButton once, and the dialog stays open.
        first.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, first.backs);
        assertTrue(first.dialog.isShowing());

        // the dialog's own send replaces it
        first.transferState(10);
        // The dialog sends as the active view, so its 10 passes. The listener builds a second Dlg,
        // and the first dialog is closed.
        idle();
        Dlg second = (Dlg) listener.layer.dialogView;
        assertNotSame(first, second);
        assertFalse(first.dialog.isShowing());
        assertTrue(second.dialog.isShowing());

        // the listener only clears the layer; the dialog goes
        second.transferState(70);
        // The listener only clears dialogView for 70 and never dismisses anything, yet the dialog
        // is closed and onStartDialog was not called again.
        idle();
        assertFalse(second.dialog.isShowing());
        assertEquals(1, second.started);

        // a dialog view that no listener shows shows itself
        Dlg alone = new Dlg(activity);
        // This Dlg was never handed to a listener, and after idle it has shown itself.
        idle();
        assertTrue(alone.dialog.isShowing());
        assertEquals(1, alone.started);
    }

    /**
     * Records each state as "id thread". For 10 and 70 it also switches the layer between the
     * window view and a new dialog view.
     */
    private static class Listener extends AbstractTransferStateCommon {

        final ViewLayer layer = new ViewLayer();

        final List<String> got = new ArrayList<String>();

        boolean alive = true;

        @Override
        public void onTransferState(int stateId, TransferStateData data, TransferSenderInfo info) {
            // The thread label shows whether the callback ran on the main looper.
            String thread = Looper.myLooper() == Looper.getMainLooper() ? " main" : " worker";
            switch (stateId) {
                case 10:
                    // The new dialog is built on the window view's activity, which Win keeps for
                    // this.
                    layer.dialogView = new Dlg(((Win) layer.windowView).activity);
                    layer.activeView = layer.dialogView;
                    break;
                case 70:
                    layer.dialogView = null;
                    layer.activeView = layer.windowView;
                    break;
                default:
                    // Only the fatal error sends data here. The return keeps its entry free of the
                    // state id.
                    if (data != null) {
                        got.add("default " + data.errorId);
                        return;
                    }
                    break;
            }
            // States 10 and 70 are recorded too, after the layer has changed.
            got.add(stateId + thread);
        }

        @Override
        protected boolean isFatalErrorScreen(BaseView view) {
            return view instanceof FatalWin;
        }

        @Override
        protected ViewLayer getViewLayer() {
            return layer;
        }

        @Override
        protected boolean isActivityAlive() {
            return alive;
        }
    }

    /**
     * Keeps the activity so the listener can build dialogs on it. The codes are fixed at 0.
     */
    private static class Win extends BaseWindowView {

        final Activity activity;

        Win(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        public int getClassCode() {
            return 0;
        }

        public int getFunctionCode() {
            return 0;
        }
    }

    /**
     * Serves only as the type that isFatalErrorScreen recognises.
     */
    private static class FatalWin extends Win {

        FatalWin(Activity activity) {
            super(activity);
        }
    }

    /**
     * Counts onStartDialog and defaultButton calls, and keeps its dialog so the test can check
     * isShowing.
     */
    private static class Dlg extends BaseDialogView {

        Dialog dialog;

        int started;

        int backs;

        Dlg(Activity activity) {
            super(activity);
        }

        @Override
        public Dialog onCreateDialogView(Activity activity) {
            // The dialog is kept in a field so the test can check whether it is showing.
            dialog = new CustomAlertDialog.Builder(activity).create();
            return dialog;
        }

        @Override
        public void onStartDialog() {
            started++;
        }

        @Override
        public void defaultButton() {
            backs++;
        }

        public int getClassCode() {
            return 0;
        }

        public int getFunctionCode() {
            return 0;
        }
    }
}
