/*
 * Holds balance results and errors in static lists shared across the whole process; cleanData
 * empties both before a new retrieval.
 */
package com.pelsaria.mfmctrl;

import com.pelsaria.mfmctrl.data.BalanceServiceItem;
import com.pelsaria.mfmctrl.data.ErrorList;

import java.util.ArrayList;
import java.util.List;

/*
 * 残額情報保持用クラス
 */
public class GetBalanceInfoData {

	// 残額情報一覧
	public static final List<BalanceServiceItem> balanceList = new ArrayList<BalanceServiceItem>();

	// エラー情報
	public static final ErrorList errorList = new ErrorList();

	/*
	 * データ削除
	 */
	public static void cleanData(){
		balanceList.clear();

		errorList.clear();
	}
}
