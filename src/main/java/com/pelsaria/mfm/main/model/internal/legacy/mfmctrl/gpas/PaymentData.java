/*
 * Pairs an AID string with its activation flag, one per payment service found by
 * getPaymentAidList; both fields are public and mutable.
 */
package com.pelsaria.mfm.main.model.internal.legacy.mfmctrl.gpas;

/**
 * ステータスを保持するためのクラス
 * 
 * AIDとそのステータスを保持する
 */
public class PaymentData {
    public String aid;
    public boolean activated;
    
    public PaymentData(String aid, boolean acivated) {
        this.aid = aid;
        this.activated = acivated;
    }
    
    @Override
    public String toString() {
        return "PaymentData[" + this.aid + "," + this.activated + "]";
    }
}
