/*
 * Wraps the GPAS library to reach the UICC through one shared instance, keeping the Gpas object,
 * the open session and the last initialization failure as state that every method reads. Calls run
 * in order: initializeGpas requests a factory asynchronously, GpasGetFactoryClient stores the
 * delivered Gpas or a failure and then calls notifyComplete, openUiccSession turns the Gpas into a
 * session, the AID and payment methods use that session, and closeUiccSession and deinitializeGpas
 * tear it down. Failures are wrapped in GpasAccessException, each throw site passing its own
 * methodNo so a logged error shows where it arose.
 */
package com.pelsaria.mfm.main.model.internal.legacy.mfmctrl.gpas;

import com.pelsaria.gpaslib.Gpas;
import com.pelsaria.gpaslib.GpasContactlessService;
import com.pelsaria.gpaslib.GpasEventListener;
import com.pelsaria.gpaslib.GpasException;
import com.pelsaria.gpaslib.GpasPaymentServiceManager;
import com.pelsaria.gpaslib.GpasSession;
import com.pelsaria.mfm.main.model.internal.legacy.cmnlib.util.CommonUtil;
import com.pelsaria.mfm.main.model.internal.legacy.mfmlib.MfmAppContext;
import com.pelsaria.mfm.main.policy.log.LogUtil;
import com.pelsaria.mfm.main.policy.sg.Sg;

import java.util.ArrayList;
import java.util.List;

/**
 * Gpasライブラリへの、アクセス機能を提供するクラス.
 *
 */
public class MfmGpasAccess {

    /* 本クラスのインスタンス */
    private static MfmGpasAccess mga = null;
        
    /* 本クラスを使用するクラスのActivityコンテキスト */
    private MfmAppContext context = null;
    
    /* Gpasオブジェクトのインスタンス */
    private Gpas gpas = null;
    
    /* GpasSessionのインスタンス */
    private GpasSession uicc = null;
    
    /* Gpasオブジェクト取得処理の完了イベントリスナ */
    GpasGetFactoryClient ggfcListener;
    
    /* 最後に返却したGpasAccessExceptionをキャッシュ */
    private GpasAccessException latestGpasAccessException;
    
    /**
     * コンストラクタ.<br>
     * <br>
     * プライベートとし、呼び出し元からのインスタンス化を禁止する.<br>
     * インスタンスの生成は、getInstance()メソッド経由で行う<br>
     * <br>
     * @param context Activityコンテキスト
     */
    private MfmGpasAccess(MfmAppContext context){
        // Kept so initializeGpas can pass its androidContext to Gpas.getFactory.
        this.context = context;
    }
    
    /**
     * 本クラスのインスタンス取得.<br>
     * <br>
     * 本クラスのインスタンスは唯一。<br>
     * インスタンスが出来ていない場合は新規に生成しそれを返す。<br>
     * インスタンスが存在する場合は、それを返す。<br>
     *<br>
     * <br><b>NOTE:スレッドセーフ対応を行う事！</b><br>
     * @return MfmGpasAccess クラスのインスタンス
     */
    public static MfmGpasAccess getInstance(MfmAppContext context){
        // Lazy creation: only the first call's context is kept; later calls return the existing
        // instance and ignore their argument until deleteInstance clears it.
        if (mga == null) {
            mga = new MfmGpasAccess(context);        
        }
        return mga;
    }
    
    /**
     * 本クラスのインスタンス削除.<br>
     * <br>
     * 本クラスのインスタンスを削除する。<br>
     *<br>
     * <br><b>NOTE:スレッドセーフ対応を行う事！</b><br>
     */
    public static void deleteInstance(){
        // Only drops the static reference; it does not call deinitializeGpas, so any Gpas or
        // session held by the old instance is left as it is.
        mga = null;
    }
    
    
    /**
     * Gpasオブジェクトを取得するに際し、必要な各種リソースの取得。
     * また、GpasサービスへBindし、GpasFactoryの取得依頼.<br>
     * <br>
     * <br><b>NOTE:スレッドセーフ対応を行う事！</b><br>
     * @return なし
     */
    public void initializeGpas(GpasGetFactoryListener listener) {
        // Both catch paths record the failure and call notifyComplete on the calling thread at
        // once, while success is reported later through the callback; either way the caller learns
        // the outcome from openUiccSession, which rethrows the stored failure when no Gpas
        // arrived.
        try {
            /* GPAS環境ファイルのパスを取得 */
            String config = (String)Sg.getValue( Sg.Key.UICC_GPAS_ENV_PARAM );
            
            /* Gpasアクセスに使用する、タイムアウト値をSGから取得*/
            int gpasAccessTimeout = ((Integer)Sg.getValue(
                    Sg.Key.UICC_GPAS_TIMEOUT_VALUE)).intValue();
            
            /* GpasFactoryの取得 */
            ggfcListener = new GpasGetFactoryClient( listener );
            // ggfcListener is assigned just before this call so deinitializeGpas can detach it
            // while the result is still pending; a missing or non-Integer timeout from Sg fails
            // before this and is caught below as a plain Exception.
            Gpas.getFactory(
                    this.context.androidContext,config,gpasAccessTimeout,ggfcListener);
                        
        } catch (GpasException ge) {
            this.latestGpasAccessException = new GpasAccessException(
                    this.getClass(), 
                    257, ge, 
                    GpasAccessException.TYPE_GPAS_ACCESS_ERROR);
            LogUtil.warning(this.latestGpasAccessException);
            listener.notifyComplete();
        } catch (Exception e) {
            this.latestGpasAccessException = new GpasAccessException(
                    this.getClass(), 
                    258, e, 
                    GpasAccessException.TYPE_GPAS_ACCESS_ERROR);
            LogUtil.warning(this.latestGpasAccessException);
            listener.notifyComplete();
        }
        
    }
    
    /**
     * Gpasを使用して、UICCカードとのセッションを開く.<br>
     * <br>
     * これ以後、このオブジェクトは Gpasライブラリ経由で UICCアクセスが可能となる.<br>
     * なお、Gpasサービスの Bindが失敗していた場合は例外が発行される.<br>
     * @throws GpasAccessException 処理失敗 (Gpas:例外, 他:Exception)
     */
    public void openUiccSession() throws GpasAccessException {
        
        /* Gpasとのセッションが開かれていないなら、例外を発行する */
        if (this.gpas == null ) {
            /* 保持していたGpasアクセス中に発生したライブラリ例外をそのまま通知する */
            if (this.latestGpasAccessException != null) {
                // Rethrows the same stored object on every call, so repeated attempts report the
                // original initialization or factory failure.
                throw this.latestGpasAccessException;
            }
            // Before initialization has ended there is no stored failure.
            throw new GpasAccessException(
                    this.getClass(), 
                    516, 
                    GpasAccessException.TYPE_GPAS_ACCESS_ERROR,
                    "Instance of gpas is null."
                    );
        }
        
        // The timeout is read inside the try, so a bad Sg value is wrapped like any other failure,
        // with methodNo 515.
        try {
            /* UICCアクセスに使用する、タイムアウト値をSGから取得*/
            int uiccAccessTimeout = ((Integer) Sg.getValue(
                    Sg.Key.UICC_TIMEOUT_VALUE)).intValue();
            
            /* UICCアクセスセッションの開始 */
            this.uicc = this.gpas.getGpasSession(
                    Gpas.READER_IDENTIFICATION_CODE_UICC,
                    uiccAccessTimeout);
                        
        } catch (GpasException ge) {
            // An uninitialized secure element is reported with errorId TYPE_UICC_UNINITIALIZE so
            // callers can tell it apart from other access failures through getErrorId.
            if ( GpasException.TYPE_SE_UNINITIALIZED == ge.getType() ) {
                throw new GpasAccessException(
                        this.getClass(), 
                        513, ge, 
                        GpasAccessException.TYPE_UICC_UNINITIALIZE);
            }else{
                throw new GpasAccessException(
                        this.getClass(), 
                        514, ge, 
                        GpasAccessException.TYPE_GPAS_ACCESS_ERROR);                
            }
        } catch (Exception e) {
            throw new GpasAccessException(
                    this.getClass(), 
                    515, e, 
                    GpasAccessException.TYPE_GPAS_ACCESS_ERROR);                
        }
        
        return;
    }

    /**
     * 登録されているFeliCa ポートから AID一覧を取得<br>
     * <br>
     * @return 当該UICCカードに登録されている、AIDの一覧を返す
     * @throws GpasAccessException FeliCa ポートが登録されていない.
     */
    public List<String> getAidList() throws GpasAccessException {
        
        /* 事前にセッションを開いていなければ処理しない */
        if ( this.uicc == null ) {
            // Requires a prior successful openUiccSession; after closeUiccSession this throws
            // again.
            throw new GpasAccessException(
                    this.getClass(), 
                    769, 
                    GpasAccessException.TYPE_GPAS_ACCESS_ERROR,
                    "Instance of uicc is null."
                    );                
        }
        
        List<String> aidList = new ArrayList<String>();
        
        // Only GpasException is wrapped here; other runtime exceptions leave the method unwrapped.
        // An empty service list yields an empty result.
        try {
            /** GPASから、aidListを取得 */
            List<GpasContactlessService> gcsList = this.uicc.getGpasContactlessServiceList();
            /* AIDリストに変換 */
            for (GpasContactlessService gcs : gcsList) {
                /* AIDを文字列に変換し、返却リストに追加 */
                aidList.add(CommonUtil.binToHexString(gcs.getAid()));
            }
                        
        } catch (GpasException ge) {
            throw new GpasAccessException(
                    this.getClass(), 
                    770, ge, 
                    GpasAccessException.TYPE_GPAS_ACCESS_ERROR);                
        }
        
        return aidList;
    }

    /**
     * セッションを閉じる.<br>
     * <br>
     * UICCアクセスセッションを閉じる<br>
     * 例外発生時は、無視し、終了処理は続行する
     * <br>
     */
    public void closeUiccSession() {
        if ( this.uicc != null ) {
            try {
                /* UICCセッションの終了 */
                this.uicc.close();
            } catch (GpasException ge) {
                LogUtil.warning(ge);
            }
            // Cleared even when close threw, so later calls see no session and the session methods
            // throw their uicc-null error.
            this.uicc = null;
        }
        return;
    }
    
    
    /**
     * GPAS環境のシャットダウン.<br>
     * <br>
     * 処理中に発生する例外は無視し、処理を続行する.<br>
     */
    public void deinitializeGpas() {
        
        // The listener is detached first, so a factory result arriving later is shut down inside
        // finished instead of being stored as gpas.
        if ( this.ggfcListener != null ) {
            /* EventListener */
            this.ggfcListener.deleteListener();
            this.ggfcListener = null;
        }
        
        if ( this.gpas != null ) {
            try {
                /* GPASサービスとの接続を解除する。 */
                this.gpas.shutdown();
            } catch (GpasException ge) {
                LogUtil.warning(ge);
            }
            // The stored failure and session are cleared only in this branch; when gpas was never
            // set, latestGpasAccessException keeps its value after this method.
            this.latestGpasAccessException = null;
            this.uicc = null;
            this.gpas = null;
        }

        return;
    }
    
    
    /**
     * Gpasライブラリを使用して、指定のaidのISDをパワーオンする.<br>
     * <br>
     * <br><b>NOTE:スレッドセーフ対応を行う事！</b><br>
     * 呼び出し時点でのUICCセッションの共有状態はチェックせずに処理を実行<br>
     * @param aid 対象のISDのaid
     * @throws GpasAccessException 処理失敗
     */
    public void enablePaymentService(String aid) throws GpasAccessException {

        /* 事前にセッションを開いていなければ処理しない */
        if ( this.uicc == null ) {
            throw new GpasAccessException(
                    this.getClass(), 
                    1537, 
                    GpasAccessException.TYPE_GPAS_ACCESS_ERROR,
                    "Instance of uicc is null."
                    );                
        }
        
        /* 指定のaidのManagerを取得 ⇒ exclusiveActivateメソッドにて専有＆activate*/
        try {
            /* AIDにぶら下がる、PaymentService管理オブジェクトを取得 */
            byte[] aidByte = CommonUtil.hexStringToBin(aid);
            // Activates through the session's manager with exclusiveActivate; failures from the
            // hex conversion or activation that are not GpasException become methodNo 1539.
            GpasPaymentServiceManager gpsm = this.uicc.getGpasPaymentServiceManager();
            gpsm.exclusiveActivate(aidByte);
        }catch (GpasException ge) {
            throw new GpasAccessException(
                    this.getClass(), 
                    1538, ge, 
                    GpasAccessException.TYPE_GPAS_ACCESS_ERROR);
        }catch (Exception e){
            throw new GpasAccessException(
                    this.getClass(), 
                    1539, e, 
                    GpasAccessException.TYPE_GPAS_ACCESS_ERROR);                
        }
        
        return;
    }
  
        
    /**
     * 電子マネー AID一覧を取得.<br>
     * <br>
     * GPASから取得したaid一覧の内、<br>
     * serviceTypeがpaymentのAIDを抜き出し、返却用次の形式に格納する<br>
     * 　aid：printableな形式の16進文字列<br>
     * 　status:対象AIDがactivateされている場合はtrue、されていなければfalse<br>
     * @return AID一覧
     * @throws GpasAccessException 処理失敗
     */
    public List<PaymentData> getPaymentAidList() throws GpasAccessException {
        
        /* 事前にセッションを開いていなければ処理しない */
        if ( this.uicc == null ) {
            throw new GpasAccessException(
                    this.getClass(), 
                    1793, 
                    GpasAccessException.TYPE_GPAS_ACCESS_ERROR,
                    "Instance of uicc is null."
                    );                
        }
        
        List<PaymentData> aidList = new ArrayList<PaymentData>();

        try {
            /** GPASから、aidListを取得 */
            List<GpasContactlessService> gcsList = this.uicc.getGpasContactlessServiceList();
     
            /* 該当するAIDのみ抜き出し */
            for (GpasContactlessService gcs : gcsList) {
                /* ServiceTypeがpaymentの物のみ抜き出す */
                if (GpasContactlessService.TYPE_SERVICE_PAYMENT == gcs.getServiceType()) {
                    
                    /** non-Cardlet分を求める */
                    byte nonCardletState = GpasContactlessService.STATE_CL_MASK;
                    // Bits outside STATE_CL_MASK are ignored, so an AID counts as activated only
                    // when its masked state equals STATE_CL_ACTIVATED exactly; services of any
                    // other type never reach this line.
                    boolean status = GpasContactlessService.STATE_CL_ACTIVATED == 
                            (gcs.getContactlessActivationState() & nonCardletState);

                    /** 取得したdataから16進文字列を生成 */
                    String aid = CommonUtil.binToHexString(gcs.getAid());
                     
                    /* 得られたAIDごとにリストへ追加 */
                    aidList.add(new PaymentData(aid, status));
                } 
            }
        } catch (GpasException ge) {
            throw new GpasAccessException(
                    this.getClass(), 
                    1794, ge, 
                    GpasAccessException.TYPE_GPAS_ACCESS_ERROR);                
        }
        
        return aidList;
    }
    
    
    /**
     * GPAS Factoryオブジェクト取得イベントの Listenr.<br>
     * <br>
     *
     */
    protected class GpasGetFactoryClient implements GpasEventListener {

        /**
         * Set to null by deleteListener; both callbacks branch on it to tell a live request from
         * one abandoned by deinitializeGpas.
         */
        GpasGetFactoryListener _listener;
        public GpasGetFactoryClient(GpasGetFactoryListener listener) {
            _listener = listener;
        }
        public void deleteListener() {
            _listener = null;
        }
        
        @Override
        public void errorOccurred(GpasException ge) {
            // With the listener detached, the error is neither recorded nor reported.
            if ( _listener != null ) {
                /* GPASライブラリ例外を記録:エラーのため、NULLのまま*/
                MfmGpasAccess.this.latestGpasAccessException = new GpasAccessException(
                        MfmGpasAccess.class, 
                        1025, ge, 
                        GpasAccessException.TYPE_GPAS_ACCESS_ERROR);                
                LogUtil.warning(MfmGpasAccess.this.latestGpasAccessException);
                /* 通信完了通知 */
                _listener.notifyComplete();
            }
        }
        
        @Override
        public void finished(Object obj) {
            // A failed cast is recorded with methodNo 1281 and gpas stays null, yet notifyComplete
            // is still called, so an attached caller hears back on every outcome.
            if ( _listener != null ) {
                /* Factory取得完了イベントを受理 */
                try {
                    /* Gpasオブジェクトの取得 */ 
                    MfmGpasAccess.this.gpas = (Gpas)obj;
                } catch (Exception e){
                    /* 受理失敗:記録 */
                    MfmGpasAccess.this.latestGpasAccessException = new GpasAccessException(
                            MfmGpasAccess.class, 
                            1281, e, 
                            GpasAccessException.TYPE_GPAS_ACCESS_ERROR);                
                    LogUtil.warning(MfmGpasAccess.this.latestGpasAccessException);
                }           
                /* 通信完了通知 */
                _listener.notifyComplete();
            } else {
                /* 既にリスナーが外されている場合は不要なので開放する */
                try {
                    // No caller will use this Gpas, so it is shut down here; a failed cast or
                    // shutdown is ignored because nobody waits on it.
                    Gpas tempGpas = (Gpas)obj;
                    /* GPASサービスとの接続を解除する。 */
                    tempGpas.shutdown();
                } catch (Exception e) {
                    //結果には影響しないため無視
                }
            }
        }
    }
    
    
}
