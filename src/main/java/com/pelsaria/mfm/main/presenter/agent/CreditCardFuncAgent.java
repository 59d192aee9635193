/*
 * Adapts the model's CreditCardFunc to presenter code: it wraps each CreditCardInfo in a
 * CreditCardInfoAgent and delivers the outcome to the listener on the main thread through
 * AgentUtil.runMainThread. On success the listener gets the list with a NO_PROBLEM state. On a
 * GPAS failure it gets a null list with an ACCESS_ERROR state and the error code. Database and
 * other failures post a state machine event, and the listener then gets a null list and a null
 * state. Exceptions raised while ordering or notifying are logged and posted as EI_FATAL_ERROR
 * instead of propagating.
 */
package com.pelsaria.mfm.main.presenter.agent;

import android.support.annotation.NonNull;

import com.pelsaria.mfm.main.model.CreditCardFunc;
import com.pelsaria.mfm.main.model.info.CreditCardInfo;
import com.pelsaria.mfm.main.model.info.ModelErrorInfo;
import com.pelsaria.mfm.main.policy.err.MfmException;
import com.pelsaria.mfm.main.policy.log.LogUtil;
import com.pelsaria.mfm.main.presenter.internal.StateController;
import com.pelsaria.mfm.main.presenter.internal.StateMachine;

import java.util.ArrayList;
import java.util.List;

/**
 * @see com.pelsaria.mfm.main.presenter.agent.IFuncCreditCard
 */
public class CreditCardFuncAgent {

    private CreditCardFunc _client;
    /**
     * Rejects a null client at once, so later calls need no null check.
     */
    public CreditCardFuncAgent(CreditCardFunc client) {
        if(client == null) {
            throw new IllegalArgumentException("client is null");
        }
        _client = client;
    }

    public void orderInfoList(@NonNull final CreditCardInfoListener listener) {
        try {
            _client.orderInfoList(new CreditCardFunc.CreditCardInfoListener() {
                @Override
                public void onSuccess(List<CreditCardInfo> infoList) {

                    // 変換
                    final List<CreditCardInfoAgent> result = new ArrayList<>();
                    // Conversion runs on whichever thread calls onSuccess; only the listener call
                    // moves to the main thread.
                    for(CreditCardInfo info : infoList) {
                        result.add(new CreditCardInfoAgent(info));
                    }

                    // 返却
                    AgentUtil.runMainThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // GPAS 異常でない = UICC 正常
                                CreditCardInfoListener.CompleteState state = new CreditCardInfoListener.CompleteState(CreditCardInfoListener.CompleteState.UiccState.NO_PROBLEM, null);
                                listener.onComplete(result, state);

                            }catch (Exception e) {
                                // Any exception from the listener becomes a fatal error event with
                                // index 103 rather than escaping the main-thread task.
                                MfmException exception = new MfmException(CreditCardFuncAgent.class, 103, e);
                                LogUtil.error(exception);
                                StateController.postStateEvent(StateMachine.Event.EI_FATAL_ERROR, null, exception);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(ModelErrorInfo error) {
                    final ModelErrorInfo errorFinal = error;
                    // 返却
                    AgentUtil.runMainThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Stays null unless the error is a GPAS error, so the database and
                                // default branches call onComplete with a null state.
                                CreditCardInfoListener.CompleteState state = null;
                                switch(errorFinal.getType()) {
                                    case GPAS_ACCESS_ERROR:
                                        // GPAS 異常 = UICC 異常
                                        state = new CreditCardInfoListener.CompleteState(CreditCardInfoListener.CompleteState.UiccState.ACCESS_ERROR, errorFinal.getGpasErrorCode());
                                        break;

                                    case DB_ACCESS_ERROR:
                                        // 強制終了(EM)
                                        StateController.postStateEvent(StateMachine.Event.EM_DATABASE_ACCESS_ERROR, null, errorFinal);
                                        break;

                                    default:
                                        // 強制終了(EI)
                                        LogUtil.error(errorFinal.getException());
                                        StateController.postStateEvent(StateMachine.Event.EI_FATAL_ERROR, null, errorFinal);
                                        break;

                                }

                                // Reached after each of the three branches, so the listener hears
                                // back even when a state event was posted.
                                listener.onComplete(null, state);
                            } catch (Exception e) {
                                MfmException exception = new MfmException(CreditCardFuncAgent.class, 149, e);
                                LogUtil.error(exception);
                                StateController.postStateEvent(StateMachine.Event.EI_FATAL_ERROR, null, exception);
                            }
                        }
                    });
                }

            });
        } catch (Exception e){
            // Catches anything thrown by _client.orderInfoList, such as the IllegalStateException
            // from CreditCardFuncEntity when startup is refused, and posts it as a fatal error.
            MfmException exception = new MfmException(CreditCardFuncAgent.class, 273, e);
            LogUtil.error(exception);
            StateController.postStateEvent(StateMachine.Event.EI_FATAL_ERROR, null, exception);
        }
    }

    public static interface CreditCardInfoListener {
        public void onComplete(final List<CreditCardInfoAgent> infoList, CompleteState state);

        /**
         * Outcome passed along with the list: the UICC state and, for ACCESS_ERROR, the GPAS error
         * text.
         */
        public static class CompleteState {

            public enum UiccState {
                NO_PROBLEM,
                ACCESS_ERROR
            }

            private UiccState _uiccState;
            private String _gpasErrorInfo;

            /**
             * Package-private, so only code in this package builds states.
             */
            CompleteState(UiccState uiccState, String gpasErrorInfo){
                _uiccState = uiccState;
                _gpasErrorInfo = gpasErrorInfo;
            }

            public UiccState getUiccState() {
                // Returns the stored constant, looked up again by its name.
                return UiccState.valueOf(_uiccState.name());
            }

            public String getGpasErrorInfo(){
                // Hides the error text unless the state is ACCESS_ERROR, so a NO_PROBLEM state
                // yields null.
                return _uiccState == UiccState.ACCESS_ERROR ? _gpasErrorInfo : null;
            }
        }
    }
}
