/*
 * Presenter-side view of one CreditCardInfo that adds the AID, the wireless state and wireless
 * enabling to what ServiceInfoAgent offers, passing each call straight to the wrapped info.
 */
package com.pelsaria.mfm.main.presenter.agent;

import com.pelsaria.mfm.main.model.info.CreditCardInfo;
import com.pelsaria.mfm.main.model.internal.main.gpas.GpasExpertException;

/**
 * @see com.pelsaria.mfm.main.model.info.CreditCardInfo
 */
public class CreditCardInfoAgent extends ServiceInfoAgent {
    private CreditCardInfo _client;

    public CreditCardInfoAgent(CreditCardInfo client) {
        super(client);
        _client = client;
    }

    /**
     * A GPAS failure reaches the caller as GpasExpertException.
     */
    public void enableWireless() throws GpasExpertException{
        _client.enableWireless();
    }

    public String getAid() {
        return _client.getAid();
    }

    public boolean isWirelessEnable() {
        return _client.isWirelessEnable();
    }
}
