package com.pelsaria.mfmctrl.data;

/**
 * システムに保持されるサービス１つ分の情報
 */
public class BaseServiceItem implements Comparable<BaseServiceItem> {
	
	/**
	 * サービスＩＤ<br/>
	 * ・16進数8文字（00AB → “000000AB”）
	 */
	public String serviceId;

	/**
	 * サービスバージョン<br/>
	 * ・16進数4桁
	 */
	public String serviceVersion;

	/**
	 * コンストラクタ<br/>
	 * サービスIDとバージョンだけセットするコンストラクタ
	 * @param serviceId サービスID
	 * @param serviceVersion サービスバージョン
	 */
	public BaseServiceItem(String serviceId, String serviceVersion) {
		this.serviceId = serviceId;
		this.serviceVersion = serviceVersion;
	}

	/**
	 * ServiceItemのサービスＩＤとの比較<br/>
	 * ・サービスＩＤによる比較を行う<br/>
	 *
	 * @param service 比較対象のＳｅｒｖｉｃｅ情報<br/>
	 * @return 1 本ServiceItemの方が大きい, 0 同一, -1 本ServiceItemの方が小さい<br/>
	 */
	@Override
	public int compareTo(BaseServiceItem service) {
		int ret = 0;

		// Orders by serviceId only, in plain string order; serviceVersion is ignored, so two
		// versions of one ID compare equal. A null serviceId on either side throws
		// NullPointerException.
		int calcRet = this.serviceId.compareTo(service.serviceId);

		if(calcRet > 0) {
			ret = 1;
		} else if(calcRet < 0) {
			ret = -1;
		} else if(calcRet == 0) { 
			ret = 0;
		}
		
		return ret;
	}
}
