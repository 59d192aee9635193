/*
 * Helpers that views call to start services through ControlFunctionLibrary, load service icons,
 * open configured web pages and read settings. The three run methods pass their item or id to the
 * library and feed its int result to checkRunResult, which maps 0 to success, 2 and 3 to a state
 * transfer on the owning view, and any other value to a UIException. The IconDataGetter
 * implementations each fetch icon bytes from one library call, and setImage decodes them, falling
 * back to a default drawable. The show methods read a URL by a fixed code from the context's sgMgr
 * and launch the standard browser app with it.
 */
package com.pelsaria.mfm.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.pelsaria.cmnlib.AppContext;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.sg.SgMgrException;
import com.pelsaria.cmnview.BaseView;
import com.pelsaria.cmnview.ViewLayer;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfmctrl.ControlFunctionLibrary;
import com.pelsaria.mfmctrl.ControlFunctionLibraryException;
import com.pelsaria.mfmctrl.data.BalanceServiceItem;
import com.pelsaria.mfmctrl.data.BookmarkItem;
import com.pelsaria.mfmlib.MfmAppContext;
import com.pelsaria.mfmlib.launch.AppLauncher;
import com.pelsaria.mfmlib.launch.AppLauncherException;

public class ViewUtil implements FunctionCodeInterface {

    /**
     * Returns nothing, so a result of 2 or 3 shows up only as the state transfer done in
     * checkRunResult.
     */
    public static void runBookmarkService(BaseView owner, BookmarkItem bookmark) throws ControlFunctionLibraryException, UIException {
        ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();
        int result = cfl.runBookmark(bookmark);
        checkRunResult(owner, result);
    }

    public static void runBalanceService(BaseView owner, BalanceServiceItem balance) throws ControlFunctionLibraryException, UIException {
        ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();
        int result = cfl.runBalanceFelicaServiceApplication(balance);
        checkRunResult(owner, result);
    }

    /**
     * Unlike the other two run methods, this returns checkRunResult's boolean: true for result 0,
     * false after a transfer for 2 or 3.
     */
    public static boolean runFelicaServiceApplication(BaseView owner, String serviceId) throws ControlFunctionLibraryException, UIException {
        ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();
        int result = cfl.runFelicaServiceApplication(serviceId);
        return checkRunResult(owner, result);
    }

    /**
     * Example: result 2 transfers owner to COMMANDID_TRANS_MANIFEST_INVALID and returns false;
     * result 3 goes to COMMANDID_TRANS_SIGERROR; result 1 or -1 reaches default and throws with
     * the value in the message, changing no state.
     */
    static boolean checkRunResult(BaseView owner, int result) {
        boolean rc;
        switch (result) {
            case 0: {
                rc = true;
                break;
            }
            case 2: {
                owner.transferState(MfmStateId.COMMANDID_TRANS_MANIFEST_INVALID);
                rc = false;
                break;
            }
            case 3: {
                owner.transferState(MfmStateId.COMMANDID_TRANS_SIGERROR);
                rc = false;
                break;
            }
            default: {
                // This method has no throws clause, so UIException is unchecked here even though
                // the run methods name it in theirs.
                throw new UIException("Unknown result. " + result);
            }
        }
        return rc;
    }

    public static class BookmarkIconDataGetter implements IconDataGetter {
        @Override
        public byte[] getIconData(String serviceCodeOrCCId) throws Exception {
            ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();
            return cfl.getBookmarkIconData(serviceCodeOrCCId);
        }
    }

    public static class BalanceIconDataGetter implements IconDataGetter {
        @Override
        public byte[] getIconData(String serviceCode) throws Exception {
            ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();
            return cfl.getBalanceIconData(serviceCode);
        }
    }

    public static class ServiceIconDataGetter implements IconDataGetter {
        @Override
        public byte[] getIconData(String serviceId) throws Exception {
            ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();
            return cfl.getIconData(serviceId);
        }
    }

    public static class CCIconDataGetter implements IconDataGetter {
        @Override
        public byte[] getIconData(String serviceCodeOrCCId) throws Exception {
            ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();
            return cfl.getCCIconData(serviceCodeOrCCId);
        }
    }

    /**
     * Lets setImage serve bookmarks, balances, services and CC entries alike: each nested class
     * forwards its key unchanged to one ControlFunctionLibrary method, and any exception it throws
     * is caught in setImage.
     */
    public interface IconDataGetter {
        byte[] getIconData(String serviceCodeOrCCId) throws Exception;
    }

    public static void setImage(ImageView icon, IconDataGetter getter, String serviceCodeOrCCId) {
        try {
            byte[] imageData = getter.getIconData(serviceCodeOrCCId);
            // decodeByteArray returns null when the bytes do not form a decodable image, so null
            // data and undecodable data both leave bitmap null and take the default image below.
            Bitmap bitmap = null;
            if (imageData != null)
                bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            if (bitmap != null) {
                icon.setImageBitmap(bitmap);
            } else { // 画像データが無いケースや、デコードに失敗したケースもデフォルト画像表示。
                icon.setImageResource(R.drawable.win_icon_svc_default);
            }
        } catch (Exception e) { // 例外発生時もデフォルト画像表示。クラッシュさせない。
            icon.setImageResource(R.drawable.win_icon_svc_default);
        }
    }

    /**
     * Reads the URL for sg code 138 and opens it in the standard browser app. The cast fails with
     * ClassCastException if the stored value is not a String, and SgMgrException or
     * AppLauncherException reaches the caller. The other show methods follow the same steps with
     * their own codes.
     */
    public static void showModelChange(MfmAppContext appContext) throws AppLauncherException, SgMgrException {
        String url = (String) appContext.sgMgr.getSgValue(138);
        AppLauncher changeLauncher = new AppLauncher(appContext, AppLauncher.STANDARD_BROWS_APP, url);
        changeLauncher.startApplication();
    }

    public static void showHelp(MfmAppContext appContext) throws AppLauncherException, SgMgrException {
        String url = (String) appContext.sgMgr.getSgValue(117);
        AppLauncher helpLauncher = new AppLauncher(appContext, AppLauncher.STANDARD_BROWS_APP, url);
        helpLauncher.startApplication();
    }
    
    public static void showPortalSite(MfmAppContext appContext) throws AppLauncherException, SgMgrException {
        String url = (String) appContext.sgMgr.getSgValue(112);
        AppLauncher site1Launcher = new AppLauncher(appContext, AppLauncher.STANDARD_BROWS_APP, url);
        site1Launcher.startApplication();
    }
    
    public static void showValueSite(MfmAppContext appContext) throws AppLauncherException, SgMgrException {
        String url = (String) appContext.sgMgr.getSgValue(113);
        AppLauncher site2Launcher = new AppLauncher(appContext, AppLauncher.STANDARD_BROWS_APP, url);
        site2Launcher.startApplication();
    }
    
    public static void showBalanceDisclaimer(MfmAppContext appContext) throws AppLauncherException, SgMgrException {
        String url = (String) appContext.sgMgr.getSgValue(114);
        AppLauncher disclaimerLauncher = new AppLauncher(appContext, AppLauncher.STANDARD_BROWS_APP, url);
        disclaimerLauncher.startApplication();
    }
    
    public static void showApplDisclaimer(MfmAppContext appContext) throws AppLauncherException, SgMgrException {
        String url = (String) appContext.sgMgr.getSgValue(118);
        AppLauncher disclaimerLauncher = new AppLauncher(appContext, AppLauncher.STANDARD_BROWS_APP, url);
        disclaimerLauncher.startApplication();
    }
    
    public static void showServiceDisclaimer(MfmAppContext appContext) throws AppLauncherException, SgMgrException {
        String url = (String) appContext.sgMgr.getSgValue(66);
        AppLauncher disclaimerLauncher = new AppLauncher(appContext, AppLauncher.STANDARD_BROWS_APP, url);
        disclaimerLauncher.startApplication();
    }
    
    /**
     * The cast to T is unchecked, so a wrong T chosen by the caller is not caught here but fails
     * with ClassCastException where the value is used. SgMgrException is wrapped in UIException
     * with the message "No required." and kept as the cause.
     */
    public static <T> T getSgValue(AppContext appContext, int sgCode) throws UIException {
        try {
            @SuppressWarnings("unchecked")
            T val = (T)appContext.sgMgr.getSgValue(sgCode);
            return val;
        } catch (SgMgrException e) {
            throw new UIException("No required.", e);
        }
    }

    /**
     * Builds a debug string such as [w,d,dialog]: the window and dialog views through their
     * toString, then which of them activeView is, compared by reference. A null layer gives
     * "null", and an activeView matching neither view gives "unknown". If windowView and
     * dialogView are the same object and active, "window" is chosen because it is tested first.
     */
    public static String toString(ViewLayer viewLayer) {
        String ret;
        if (viewLayer == null) {
            ret = "null";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            sb.append(viewLayer.windowView);
            sb.append(",");
            sb.append(viewLayer.dialogView);
            if(viewLayer.activeView == null) {
                sb.append(",null");
            } else if(viewLayer.activeView == viewLayer.windowView) {
                sb.append(",window");
            } else if(viewLayer.activeView == viewLayer.dialogView) {
                sb.append(",dialog");
            } else {
                sb.append(",unknown");
            }
            sb.append("]");
            ret = sb.toString();
        }
        return ret;
    }

    @Override
    public int getFunctionCode() {
        return 16;
    }

    /**
     * Fixed class code 84 for FunctionCodeInterface, next to the shared function code 16.
     */
    @Override
    public int getClassCode() {
        return 84;
    }
}
