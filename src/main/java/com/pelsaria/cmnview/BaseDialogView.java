package com.pelsaria.cmnview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.pelsaria.mfm.main.R;

/**
 * Base of the dialog views. The dialog is built after the view (subclass fields are set by then),
 * shown once, and Back presses its default button. A dialog view that no listener shows shows
 * itself.
 */
public abstract class BaseDialogView extends BaseView {

    private final Activity baseActivity;

    private Dialog dialog = null;

    private boolean dismissed = false;

    public BaseDialogView(Activity activity) {
        super(activity);
        baseActivity = activity;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (dialog == null && !dismissed && !baseActivity.isFinishing()) {
                    show();
                }
            }
        });
    }

    public abstract Dialog onCreateDialogView(Activity activity);

    /** Back and the default action. */
    public void defaultButton() {
    }

    /** Called once the dialog is shown. */
    public void onStartDialog() {
    }

    void show() {
        dialog = onCreateDialogView(baseActivity);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    defaultButton();
                }
                return true;
            }
        });
        dialog.show();
        onStartDialog();
    }

    /** Shows the dialog again (the activity came back). */
    public void refreshView() {
        if (dialog != null && !dismissed && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        dismissed = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityDestroy() {
        dismiss();
    }

    /**
     * The application's alert dialog, in its dialog theme.
     */
    public static class CustomAlertDialog extends AlertDialog {

        public CustomAlertDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        public static class Builder {

            private final Context context;

            public Builder(Context context) {
                this.context = context;
            }

            public CustomAlertDialog create() {
                return new CustomAlertDialog(context, R.style.Theme_CustomAlert);
            }
        }
    }
}
