/*
 * Holds one payment service's AID as a hex string and whether its contactless state is activated,
 * as built by MfmGpasAccess.getPaymentAidList.
 */
package com.pelsaria.mfmctrl.gpas;

/**
 * 決済サービスのAID、活性状態を格納するクラス
 */
public class PaymentData {
    /**
     * AID
     */
	public String aid;
	
	/**
     * 活性状態
     */
	public boolean activated;

	/**
     * 引数をセットするコンストラクタ
     */
	public PaymentData(String aid, boolean acivated){
		this.aid = aid;
		this.activated = acivated;
	}
	
	@Override
	public String toString(){
		return "PaymentData[" + aid + "," + activated + "]";
	}
}
