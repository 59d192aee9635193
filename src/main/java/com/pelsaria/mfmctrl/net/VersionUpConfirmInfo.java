/*
 * Holds offline check counts and intervals, a version-up info value and a networkMode bit set.
 * Fields that a constructor does not set keep -1, except networkMode, which keeps 0. The first
 * constructor fills the actual and maximum counts and both intervals; the second fills the maximum
 * count, the interval, versionupInfo and networkMode. isPreventPush and isPreventLogs each test
 * one bit of networkMode.
 */
package com.pelsaria.mfmctrl.net;

public class VersionUpConfirmInfo {
	
	public int offlineCheckActualCnt = DEFAULT_PARAM;
	public int offlineCheckMaxCnt = DEFAULT_PARAM;
	public int offlineCheckInterval = DEFAULT_PARAM;
	public int actualOfflineCheckInterval = DEFAULT_PARAM;
	public int networkMode = 0;
	public int versionupInfo = DEFAULT_PARAM;

	/**
	 * networkMode stays 0 here, so both isPrevent methods return false.
	 */
	public VersionUpConfirmInfo(int offlineCheckActualCnt, int offlineCheckMaxCnt,
			int offlineCheckInterval, int actualOfflineCheckInterval) {
		this.offlineCheckActualCnt = offlineCheckActualCnt;
		this.offlineCheckMaxCnt = offlineCheckMaxCnt;
		this.offlineCheckInterval = offlineCheckInterval;
		this.actualOfflineCheckInterval = actualOfflineCheckInterval;
	}

	/**
	 * offlineCheckActualCnt and actualOfflineCheckInterval keep -1, and isResponse is not stored.
	 */
	public VersionUpConfirmInfo(int offlineCheckMaxCnt,
			int offlineCheckInterval, int versionupInfo, int networkMode, boolean isResponse) {
		this.offlineCheckMaxCnt = offlineCheckMaxCnt;
		this.offlineCheckInterval = offlineCheckInterval;
		this.versionupInfo = versionupInfo;
		this.networkMode = networkMode;
	}
	
	public boolean isPreventPush(){
		// Tests bit value 1; for example, networkMode 3 sets both bits, so this check and
		// isPreventLogs both return true.
		if ((networkMode & MASK_PREVENT_PUSH)!=0) {
			return true;
		}
		return false;
	}
	
	public boolean isPreventLogs(){
		// Tests bit value 2, so networkMode 1 returns false here but true in isPreventPush.
		if ((networkMode & MASK_PREVENT_LOGS)!=0) {
			return true;
		}
		return false;
	}


	/** フィールド networkMode を ネットワーク操作抑止(プッシュ通知)とする */
	private static final int MASK_PREVENT_PUSH = 1;
	/** フィールド networkMode を ネットワーク操作抑止(ログ送信)とする */
	private static final int MASK_PREVENT_LOGS = 2;
    /** パラメタを利用しないときのデフォルト値 */
    private static final int DEFAULT_PARAM = -1;
    /** 更新不要 */
    public static final int UNNECESSARY_UPDATE = 0;
    /** 任意更新 */
    public static final int NECESSARY_UPDATE_OPTIONAL = 2;
    /** 強制更新 */
    public static final int NECESSARY_UPDATE_FORCE = 1;
	
	@Override
	public String toString() {
		return "UpdateInfoItem[offlineCheckActualCnt=" + offlineCheckActualCnt
				+ ", offlineCheckMaxCnt=" + offlineCheckMaxCnt
				+ ", offlineCheckInterval=" + offlineCheckInterval
				+ ", actualOfflineCheckInterval=" + actualOfflineCheckInterval
				+ ", Info=" + versionupInfo
				+ ", networkMode=" + networkMode + "]";
	}
}
