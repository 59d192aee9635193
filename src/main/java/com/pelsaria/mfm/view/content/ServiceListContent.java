/*
 * Base for service-list screens that show three pages, one each for all, FeliCa and SE-default
 * services. Subclasses create the pages and pagerHelper. This class keeps the three data lists,
 * fans a change listener out to whichever pages exist, and forwards rotation and refresh to the
 * pager. setErrorList must run before checkEmpty, because checkEmpty reads errorList without a
 * null check. It first adds error messages to the pages, and checkEmpty then adds an empty-list
 * message where one still applies.
 */
package com.pelsaria.mfm.view.content;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnlib.sg.SgMgrException;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfm.view.Content;
import com.pelsaria.mfm.view.PagerHelper;
import com.pelsaria.mfmctrl.ControlFunctionLibrary;
import com.pelsaria.mfmctrl.ListProviderData;
import com.pelsaria.mfmctrl.data.ErrorInfo;
import com.pelsaria.mfmctrl.data.ErrorList;
import com.pelsaria.mfmctrl.gpas.GpasAccessException;
import com.pelsaria.mfmlib.DeviceSetting;

import java.util.List;

/**
 * FeliCa Mobile サービス表示コンテンツ
 * すべて、FeliCa、SE デフォルトのリスト表示を仲介する
 */
public abstract class ServiceListContent extends Content {

    /**
     * The library instance is fetched once, when the object is created.
     */
    protected ControlFunctionLibrary cfl = ControlFunctionLibrary.getInstance();

    /** すべて ユースケースクラス */
    protected ServiceListPage pageAll;

    /** FeliCa ユースケースクラス */
    protected ServiceListPage pageFelica;

    /** SE デフォルト ユースケースクラス */
    protected ServiceListPage pageUicc;

    /** ViewPager 管理クラス */
    protected PagerHelper pagerHelper;

    /** すべて サービス表示データ */
    protected List<ListProviderData.ServiceData> allList;

    /** FeliCa サービス表示データ */
    protected List<ListProviderData.ServiceData> felicaList;

    /** SE デフォルト サービス表示データ */
    protected List<ListProviderData.ServiceData> uiccList;

    /** サービスリスト取得に関する追加情報リスト */
    protected ErrorList errorList;

    /**
     * コンストラクタ
     *
     * @param activity Activity
     * @param allList
     * @param felicaList
     * @param uiccList
     */
    public ServiceListContent(
            Activity activity,
            List<ListProviderData.ServiceData> allList,
            List<ListProviderData.ServiceData> felicaList,
            List<ListProviderData.ServiceData> uiccList) {
        // The lists are kept as references and not copied, so callers and pages see the same list
        // objects.
        super(activity);

        this.allList    = allList;
        this.felicaList = felicaList;
        this.uiccList   = uiccList;
    }

    /**
     * サービス並び順設定データ変更リスナをセットする
     * @param listener サービス並び順設定データ変更リスナ
     */
    public void setServiceListChangedListener(ServiceListPage.ServiceListChangedListener listener) {
        // Each page may be null when a subclass does not build it, so each one is checked on its
        // own.
        if(pageAll != null) {
            pageAll.setServiceListChangedListener(listener);
        }
        if(pageFelica != null) {
            pageFelica.setServiceListChangedListener(listener);
        }
        if(pageUicc != null) {
            pageUicc.setServiceListChangedListener(listener);
        }
    }

    /**
     * 端末回転時の処理
     * 
     * @param newConfig 回転後の情報
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // pagerHelper is used without a null check, so a subclass must create it before rotation
        // can happen.
        pagerHelper.onConfigurationChanged(newConfig);
    }

    /**
     * サービス表示以外の追加情報をセットし、状態表示を行う
     *
     * @param errorList ErrorList
     */
    public void setErrorList(ErrorList errorList) {

        // The list is stored for checkEmpty. An error ID other than FeliCa or UICC adds no
        // message.
        this.errorList = errorList;

        for (ErrorInfo err : errorList) {
            switch(err.getId()) {
                case ErrorInfo.ID_FELICA:
                    // FeliCa ダウン
                    if(pageAll != null) {
                        // A FeliCa error is shown on the all page and the FeliCa page, never on
                        // the SE-default page.
                        pageAll.getMessageHelper().addMessage(R.string.info_msg_02);
                    }
                    if(pageFelica != null) {
                        pageFelica.getMessageHelper().addMessage(R.string.info_msg_02);
                    }
                    break;

                case ErrorInfo.ID_UICC: {
                    // UICC entries are expected to carry a GpasAccessException as their cause. Any
                    // other cause fails this cast.
                    GpasAccessException excp = (GpasAccessException)err.getCause();
                    if(excp.getErrorId() == GpasAccessException.TYPE_UICC_UNINITIALIZE) {
                        // サービス状態の取得
                        try {
                            // The returned value is not used. A successful call decides whether
                            // the initialize message with its button is shown, and a failure skips
                            // it.
                            appContext.sgMgr.getSgValue(16777346);

                            // SE デフォルト ダウン(UICC 未初期化)
                            if(pageAll != null) {
                                pageAll.getMessageHelper().addMessage(R.string.info_msg_06, new InitClickListener());
                            }
                            if(pageUicc != null) {
                                pageUicc.getMessageHelper().addMessage(R.string.info_msg_06, new InitClickListener());
                            }
                        }
                        catch(SgMgrException ee) {
                            // サービス状態の取得に失敗した場合は、追加情報を表示しない
                        }
                    }
                    else {
                        // SE デフォルト ダウン(UICC ダウン)
                        if(pageAll != null) {
                            // The Gpas error info is formatted into the message string, so the
                            // text names the specific failure.
                            pageAll.getMessageHelper().addMessage(R.string.info_msg_03, excp.getGpasErrorInfo());
                        }
                        if(pageUicc != null) {
                            pageUicc.getMessageHelper().addMessage(R.string.info_msg_03, excp.getGpasErrorInfo());
                        }
                    }
                    break;
                }
            }
        }
    }

    public void checkEmpty() {
        // サービス リスト空 状態表示
        try {
            // The same lookup picks which error test applies. On success, every UICC error counts.
            // On failure, the catch branch uses the variant that leaves out the UICC init error.
            appContext.sgMgr.getSgValue(16777346);
            if(pageAll != null && pageAll.isListEmpty()) {
                // Example: no errors and an empty all list show info_msg_01. FeliCa fine, UICC
                // failing and a FeliCa device show info_msg_04. If both sides are failing, no
                // branch matches and no empty message is added.
                if(!errorList.hasFelicaError() && !errorList.hasUiccError()) {
                    // FeliCa、UICCともにエラー無しでサービスなし
                    pageAll.getMessageHelper().addMessage(R.string.info_msg_01);
                }
                else if(DeviceSetting.hasFelica() && !errorList.hasFelicaError() && errorList.hasUiccError()) {
                    // FeliCa設定あり
                    // FeliCaが正常で、UICCがエラーの場合はFeliCaサービスは0でも正常とみなす
                    pageAll.getMessageHelper().addMessage(R.string.info_msg_04);
                }
                else if(DeviceSetting.hasUicc()&& errorList.hasFelicaError() && !errorList.hasUiccError()) {
                    // UICC設定あり
                    // UICCが正常で、FeliCaがエラーの場合はUICCサービスは0でも正常とみなす
                    pageAll.getMessageHelper().addMessage(R.string.info_msg_05);
                }
            }
        }
        catch(SgMgrException e) {
            // サービス状態の取得に失敗した場合、UICCの初期化エラーは考慮しない
            if(pageAll != null && pageAll.isListEmpty()) {
                // Example: the only UICC error is the init error, and the lookup failed. No error
                // counts here, so info_msg_01 is shown.
                if(!errorList.hasFelicaError() && !errorList.hasUiccErrorExcludeInitError()) {
                    // FeliCa、UICCともにエラー無しでサービスなし
                    pageAll.getMessageHelper().addMessage(R.string.info_msg_01);
                }
                else if(DeviceSetting.hasFelica() && !errorList.hasFelicaError() && errorList.hasUiccErrorExcludeInitError()) {
                    // FeliCa設定あり
                    // FeliCaが正常で、UICCがエラーの場合はFeliCaサービスは0でも正常とみなす
                    pageAll.getMessageHelper().addMessage(R.string.info_msg_04);
                }
                else if(DeviceSetting.hasUicc()&& errorList.hasFelicaError() && !errorList.hasUiccErrorExcludeInitError()) {
                    // UICC設定あり
                    // UICCが初期化エラー以外でエラーがなく、FeliCaがエラーの場合はUICCサービスは0でも正常とみなす
                    pageAll.getMessageHelper().addMessage(R.string.info_msg_05);
                }
            }
        }

        // The single-source pages get the empty message only when setErrorList added nothing to
        // them, so an error message replaces it.
        if(pageFelica != null && !pageFelica.getMessageHelper().hasMessage() && pageFelica.isListEmpty()) {
            // FeliCa サービス リスト空
            pageFelica.getMessageHelper().addMessage(R.string.info_msg_01);
        }
        if(pageUicc != null && !pageUicc.getMessageHelper().hasMessage() && pageUicc.isListEmpty()) {
            // SE デフォルト サービス リスト空
            pageUicc.getMessageHelper().addMessage(R.string.info_msg_01);
        }
    }

    /**
     * 表示更新リクエストを処理する
     */
    public void notifyDataSetChanged() {
        // pagerHelper must already exist here, because this call and start() both use it.
        pagerHelper.notifyDataSetChanged();
    }

    /**
     * コンテンツの開始
     */
    @Override
    public void start() {
        // The pager is refreshed before it starts, and the jump to the latest page comes last,
        // after the pages are filled.
        super.start();
        notifyDataSetChanged();
        pagerHelper.start();
        pagerHelper.jumpLatestPage();
    }

    /**
     * Attached to the button on the UICC-init message. A click stamps the event and moves to the
     * UICC initialize state.
     */
    class InitClickListener implements View.OnClickListener
    {
        public void onClick(View view)
        {
            AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_8_1_INITIALIZE_UICC);
            transferState(MfmStateId.COMMANDID_TRANS_UICC_INITIALIZE);
        }
    }
}
