/*
 * Builds, once at construction, a map from chip system codes to display names by pairing an int
 * array from the context's SG manager with a string-array resource, position by position. The
 * constructor stores the context first because makeSystemInfo reads sgMgr, androidContext and
 * logMgr from it. Any failure surfaces from the constructor as FelicaSysInfoMgrException with
 * ID_OTHER_ERROR, so no object is created.
 */
package com.pelsaria.mfmlib.chip;

import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfmlib.MfmAppContext;
import com.pelsaria.mfmlib.sg.MfmSgMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * FeliCaチップのシステムコード一覧Mgr<BR>
 * システムコード一覧をSGと(Android)String リソースから<BR>
 * 同じ順番の配列として取得し、ペアとなるように構成して保持する
 */
public class FelicaSysInfoMgr implements FunctionCodeInterface {

	private MfmAppContext context;

	/** システムコード一覧 */
	public Map<Integer, String> systemInfo;

	/**
	 * コンストラクタ
	 */
	public FelicaSysInfoMgr(MfmAppContext context) throws FelicaSysInfoMgrException{
		// クラスフィールド作成
		this.context = context;

		// システムコード一覧を作成
		systemInfo = makeSystemInfo();
	}

	/**
	 * FeliCaチップのシステムコード一覧SGと(Android)String リソースから<BR>
	 * 同じ順番の配列として取得し、マップとなるように構成して保持する<BR>
	 * @throws FelicaSysInfoMgrException
	 */
	private Map<Integer, String> makeSystemInfo()throws FelicaSysInfoMgrException{
		Map<Integer, String> ret = new HashMap<Integer, String>();

		try{
			// MFMコンテキストから SgMgr取得, キャスト
			MfmSgMgr mfmSg = (MfmSgMgr) context.sgMgr;

			// FeliCaシステムコードを取得
			int[] sysCodeList;
			sysCodeList = mfmSg.getFeliCaSysCodeList();
			// A missing or empty code list is treated as an error rather than producing an empty
			// map.
			if (sysCodeList == null || sysCodeList.length == 0 ){
				throw new Exception("SG resource is failed. "+
						"FeliCaSysCodeList is not defined.");
			}

			// システムコード名を取得
			String[] sysNameList;
			sysNameList = context.androidContext
				.getResources()
				.getStringArray(R.array.text_list_001);
			if (sysNameList == null || sysNameList.length == 0 ){
				throw new Exception("String resource is failed. "+
						"text_list_001 is not defined.");
			}

			// 配列数確認
			if (sysCodeList.length != sysNameList.length){
				// Pairing is by index, so the lengths must match exactly; for example, 3 codes
				// with 4 names is rejected.
				throw new Exception("SystemCodeList resources are not formaled.");
			}

			// 格納
			for (int i = 0; i < sysCodeList.length; i++){
				// A repeated system code overwrites the earlier name, so the map can end up
				// smaller than the arrays.
				ret.put(sysCodeList[i], sysNameList[i]);
			}
		}catch(Exception e){
			throw new FelicaSysInfoMgrException(
					FelicaSysInfoMgrException.ID_OTHER_ERROR,
					e,
					context.logMgr.out(LogMgr.CatExp.ERR, this, e));
		}

		return ret;
	}

	/**
	 * クラスコード取得
	 */
	public int getClassCode(){
		return 1;
	}

	/**
	 * 機能コードを取得
	 */
	public int getFunctionCode(){
		return 25;
	}

}
