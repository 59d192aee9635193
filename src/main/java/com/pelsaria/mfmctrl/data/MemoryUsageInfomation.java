package com.pelsaria.mfmctrl.data;

/**
 * システムエリア（またはサービスエリア）に使用／空き領域の情報を持つクラス
 */
public class MemoryUsageInfomation {
	
	/**
	 * システムコード
	 */
	public String systemCode;
	
	/**
	 * システム内のエリア（またはサービスエリア）ノード数
	 */
	public int systemNo;
	
	/**
	 * エリア（またはサービスエリア）に使用されているブロック数
	 */
	public int useBlocks;
	
	/**
	 * エリア（またはサービスエリア）に空き領域のブロック数
	 */
	public int freeBlocks;
	
	/**
	 * コンストラクタ
	 * @param systemCode   システムコード
	 * @param systemNo       システム内のエリア（またはサービスエリア）ノード数
	 * @param useBlocks      エリア（またはサービスエリア）に使用されているブロック数
	 * @param freeBlocks     エリア（またはサービスエリア）に空き領域のブロック数
	 */
	public MemoryUsageInfomation(String systemCode, int systemNo, int useBlocks, int freeBlocks) {
		// Counts are stored as given. Nothing checks that they are non-negative or that useBlocks
		// plus freeBlocks matches any total.
		this.systemCode = systemCode;
		this.systemNo = systemNo;
		this.useBlocks = useBlocks;
		this.freeBlocks = freeBlocks;
	}
	
	/**
	 * 使用／空き領域の情報内容を文字列で取得する。
	 * 
	 *　（デバッグ用）
	 * @return 使用／空き領域の情報内容
	 */
	@Override
	public  String toString() {
		// Fields print in constructor order.
		return "MemoryUsageInfomation[" 
			+ systemCode + ", " 
			+ systemNo + ", " 
			+ useBlocks + ", "
			+ freeBlocks + "]"; 
	}
}
