/*
 * Holds what the credit-card settings screen needs to draw itself: the agent used to load cards,
 * and a flag with error text that turn the screen into a warning after an earlier enable-wireless
 * step. CCSettingListFragment reads the flag to choose between that warning and loading the list.
 * A user's change to a card comes back through this class as a state event.
 */
package com.pelsaria.mfm.main.presenter.structure;

import android.support.annotation.NonNull;

import com.pelsaria.mfm.main.presenter.agent.CreditCardFuncAgent;
import com.pelsaria.mfm.main.presenter.agent.CreditCardInfoAgent;
import com.pelsaria.mfm.main.presenter.agent.IFuncCreditCard;
import com.pelsaria.mfm.main.presenter.internal.StateController;
import com.pelsaria.mfm.main.presenter.internal.StateMachine;

/**
 * クレジットカード表示に対する制御情報.
 *
 */
public class CreditCardDrawStructure extends CloseDrawStructure implements IFuncCreditCard {

    /**
     *  クレジットカード一覧の mfm 側機能にアクセスする為の Agent
     */
    private CreditCardFuncAgent _agent;

    /**
     * 警告対象の直前にEnableWirelessProcessを呼んでいる場合、
     * クレジットカードアプリを呼べない場合の警告が必要としてセットします。
     */
    private boolean _isWarningPreviousEnableWirelessProcess;

    /**
     * クレジットカードアプリを呼べない場合の警告時に発生したエラー情報を表示
     */
    private String _previousGpasErrorInfo;

    /**
     * constructor
     */
    public CreditCardDrawStructure(CreditCardFuncAgent agent, boolean isWarningPreviousEnableWirelessProcess, String previousGpasErrorInfo) {
        super(StructureType.CREDIT_CARD);
        _agent = agent;
        _isWarningPreviousEnableWirelessProcess = isWarningPreviousEnableWirelessProcess;
        _previousGpasErrorInfo = previousGpasErrorInfo;
    }

    /**
     * 表示しているクレジットカードの利用可/不可を変更します.
     *
     * @param agent
     * 利用可/不可を変更するカード
     */
    public void actActivationService(@NonNull CreditCardInfoAgent agent) {
        // No card is changed here; the card and this structure are only posted to StateController
        // as a state-change event.
        StateController.postStateEvent(StateMachine.Event.EV_CREDIT_CARD_STATE_CHANGE, this, agent);
    }

    /**
     * このStructureがPaySettingFuncAgent#enableWirelessProcess()との更新警告用か否かチェックします.
     *
     * @return true:警告対象、false:通常対象
     */
    public boolean isWarningPreviousEnableWirelessProcess() {
        return _isWarningPreviousEnableWirelessProcess;
    }

    /**
     * GP-AS error information.<br/>
     *
     * @return GP-AS error information if this is a warning target, otherwise null.<br/>
     */
    public String getGpasErrorInfo() {
        // The stored error text is exposed only in warning mode; for example, a structure built
        // with false and some error text returns null here.
        return isWarningPreviousEnableWirelessProcess() ? _previousGpasErrorInfo : null;
    }

    @Override
    public CreditCardFuncAgent getCreditCardFunc()
    {
        return _agent;
    }
}
