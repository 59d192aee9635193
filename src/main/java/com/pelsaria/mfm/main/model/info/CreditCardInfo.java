/*
 * Extends ServiceInfo with a card application's AID, a wireless-switch flag and a GpasExpert
 * handle, and enableWireless uses the stored AID to ask that handle to enable the payment service.
 */
package com.pelsaria.mfm.main.model.info;

import com.pelsaria.mfm.main.model.internal.main.db.DatabaseExpert;
import com.pelsaria.mfm.main.model.internal.main.gpas.GpasExpert;
import com.pelsaria.mfm.main.model.internal.main.gpas.GpasExpertException;

/**
 * クレジットカード・サービス情報。
 */
public class CreditCardInfo extends ServiceInfo {

    /** AID。例“0000000000000001” */
    private String _aid;

    /** 無線(タッチ)ON/OFFスイッチ遷移可否。true-「無線(タッチ)ON/OFFスイッチ」押下できる。false-押下されていない。 */
    private boolean _enable;

    /** FW接続class **/
    private GpasExpert _gpas;

    public CreditCardInfo(String id, String version, String name, String comment, Linkage linkage, String aid, boolean enable, DatabaseExpert db, GpasExpert gpas) {

        // The common service fields and the DatabaseExpert go to ServiceInfo; only the AID, the
        // flag and the gateway handle are kept here.
        super(id, version, name, comment, linkage, db);

        _aid = aid;
        _enable = enable;
        _gpas = gpas;
    }

    @Override
    public String toString() {
        return "CreditCardInfo{" +
                "_aid='" + _aid + '\'' +
                ", _enable=" + _enable +
                ", _gpas=" + _gpas +
                "} " + super.toString();
    }

    /**
     * @return AID
     */
    public String getAid() {
        return _aid;
    }

    /**
     * @return 無線(タッチ)ON/OFFスイッチ遷移可否
     */
    public boolean isWirelessEnable() {
        return _enable;
    }

    /**
     * 無線(タッチ)ON/OFFスイッチを押下する。
     *
     * @throws GpasExpertException 無線(タッチ)ON/OFFスイッチの押下に失敗
     */
    public void enableWireless() throws GpasExpertException {
        try {
            // close in the finally block runs even when open or enablePaymentService throws, so
            // the session is closed before the GpasExpertException reaches the caller.
            _gpas.open();
            _gpas.enablePaymentService(_aid);
        } finally {
            _gpas.close();
        }
    }
}
