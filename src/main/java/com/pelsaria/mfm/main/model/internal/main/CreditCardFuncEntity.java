/*
 * Loads the card list on a background runner. It reads payment entries from GPAS inside an
 * open/close session, looks up each AID in the database to build CreditCardInfo objects, drops
 * repeated service ids, sorts the cards and hands the result or a typed error to the listener.
 * Only one runner is kept in _runner, and each new request and cancel() shut the previous one
 * down. The listener is reached through FuncUtil.notifySafety in a finally block.
 */
package com.pelsaria.mfm.main.model.internal.main;

import android.support.annotation.NonNull;

import com.pelsaria.mfm.main.model.CreditCardFunc;
import com.pelsaria.mfm.main.model.info.CreditCardInfo;
import com.pelsaria.mfm.main.model.info.LinkageDownload;
import com.pelsaria.mfm.main.model.info.LinkageWeb;
import com.pelsaria.mfm.main.model.info.ModelErrorInfo;
import com.pelsaria.mfm.main.model.internal.main.db.DatabaseException;
import com.pelsaria.mfm.main.model.internal.main.db.DatabaseExpert;
import com.pelsaria.mfm.main.model.internal.main.gpas.GpasExpert;
import com.pelsaria.mfm.main.model.internal.main.gpas.GpasExpertException;
import com.pelsaria.mfm.main.policy.err.MfmException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @see com.pelsaria.mfm.main.model.CreditCardFunc
 */
public class CreditCardFuncEntity implements CreditCardFunc {

    /**
     * Runner of the latest request; replaced by getRunner() and stopped by cancel().
     */
    private FuncUtil.AsyncRunner _runner;
    /**
     * Shuts down the previous runner before storing the new one, so a later request stops an
     * earlier one that is still in progress.
     */
    private FuncUtil.AsyncRunner getRunner() {
        FuncUtil.AsyncRunner result = new FuncUtil.AsyncRunner();
        if(_runner != null) {
            _runner.shutdown();
        }
        _runner = result;
        return result;
    }

    private ModelContext _modelContext;
    CreditCardFuncEntity(@NonNull ModelContext modelContext) {
        _modelContext = modelContext;
    }

    @Override
    public void orderInfoList(@NonNull final CreditCardFunc.CreditCardInfoListener listener) {

        final FuncUtil.AsyncRunner runner = getRunner();
        // If startup reports false, the request is rejected with an IllegalStateException instead
        // of running.
        if(!runner.startup(new Runnable() {

            @Override
            public void run() {
                try {
                    // GPAS からクレジットカードのAIDリストを取得
                    GpasExpert ge = _modelContext.getInitializedGpasExpert();
                    List<GpasExpert.Payment> payments = new ArrayList<>();
                    // A shutdown of this runner is checked here, before the GPAS session is
                    // opened.
                    runner.checkInterrupted();
                    try {
                        ge.open();
                        payments.addAll(ge.getPaymentList());
                    } finally {
                        // The session is closed even when reading the list fails, and the payments
                        // are copied out first, so the database loop runs with the session already
                        // closed.
                        ge.close();
                    }

                    // DatabaseExpert.getService() を通してメタ取得しつつ CreditCardInfo に加工
                    DatabaseExpert de = _modelContext.getOpenedDatabaseExpert();
                    List<CreditCardInfo> result = new ArrayList<>();
                    // Service ids already added. When two payments map to the same service id,
                    // only the first payment's AID and activated flag are kept, and payments whose
                    // AID has no service are skipped.
                    List<String> uniques = new ArrayList<>();
                    for(GpasExpert.Payment payment : payments) {
                        runner.checkInterrupted();
                        DatabaseExpert.Service svr = de.getService(payment.aid);
                        if((svr != null) && !uniques.contains(svr.id)) {
                            // A linkType of "2" gives a download linkage built from downloadType
                            // and downloadUrl; any other value, including null, gives a web
                            // linkage to webUrl.
                            result.add(new CreditCardInfo(
                                    svr.id, svr.version, svr.name, svr.provider,
                                    "2".equals(svr.linkType) ? new LinkageDownload(svr.downloadType, svr.downloadUrl) : new LinkageWeb(svr.webUrl),
                                    payment.aid, payment.activated, de, ge
                            ));
                            uniques.add(svr.id);
                        }
                    }

                    // ソート
                    Collections.sort(result, new Comparator<CreditCardInfo>() {

                        @Override
                        public int compare(CreditCardInfo lhs, CreditCardInfo rhs) {
                            // Cards with wireless enabled come first, then cards are ordered by
                            // id; for example, an enabled "B" and a disabled "A" sort as B, A.
                            if(lhs.isWirelessEnable() != rhs.isWirelessEnable()) {
                                return lhs.isWirelessEnable() ? -1 : 1;
                            }
                            return lhs.getId().compareTo(rhs.getId());
                        }
                    });

                    // 結果返却
                    runner.putSuccess(result);

                } catch(GpasExpertException gee) {
                    // GPAS and database failures keep their own error types so callers can tell
                    // them apart, an interruption records nothing, and any other exception is
                    // wrapped as OTHER_ERROR.
                    runner.putFailure(new ModelErrorInfo(ModelErrorInfo.Type.GPAS_ACCESS_ERROR, gee));
                } catch(DatabaseException de) {
                    runner.putFailure(new ModelErrorInfo(ModelErrorInfo.Type.DB_ACCESS_ERROR, de));
                } catch(InterruptedException e) {
                } catch(Exception e) {
                    runner.putFailure(new ModelErrorInfo(ModelErrorInfo.Type.OTHER_ERROR, new MfmException(CreditCardFuncEntity.class, 1, e)));
                } finally {
                    // Runs on every path, including interruption, and calls onFailure when a
                    // failure was stored, otherwise onSuccess with the stored result.
                    FuncUtil.notifySafety(runner, new FuncUtil.Notify() {
                        @Override
                        public void go() {
                            if(runner.hasFailure()) {
                                listener.onFailure((ModelErrorInfo) runner.getFailure());
                            } else {
                                listener.onSuccess((List) runner.getSuccess());
                            }
                        };
                    });
                }
            }
        })) {
            throw new IllegalStateException("CreditCardFunc#orderInfoList() is still executing.");
        }
    }

    @Override
    public void cancel() {

        // 実行中のスレッドを停止
        if(_runner != null) {
            // Stops the current request's runner first, then lets the model context cancel its own
            // work.
            _runner.shutdown();
        }

        // ModelContext の cancellation を呼ぶ
        _modelContext.cancellation();
    }
}
