/*
 * Sorts service ID strings into FeliCa, UICC, Rw-p2p or unknown by matching prefix strings, and
 * creates random IDm strings. On the first call to serviceKindJudgment, the three prefixes are
 * loaded from the settings manager into static fields shared by all callers; initFlg records that
 * they have been loaded. createRandomIDm works on its own and needs no init.
 */
package com.pelsaria.mfmlib.util;

import com.pelsaria.mfmlib.MfmAppContext;
import com.pelsaria.mfmlib.sg.MfmSgMgr;

import java.util.Locale;
import java.util.Random;

/**
 * MfmUtil（MFMユーティリティ クラス）
 * <br><br>サービスIDのFeliCa系／UICC系の判断をするユーティリティクラスです。
 * <br><br>お客様は*本クラスを呼び出すことが可能です。
 */
public class MfmUtil {

	public enum ServiceKind {
		FELICA,
		UICC,
		RWP2P,
		UNKNOWN,;
	}

	/**
	 * サービスID接頭文字列（"E"）
	 */
	protected static final String HEAD_STR = "E";

	/**
	 * サービスID乱数値マスク
	 */
	protected static final long MASK = 0xFFFFFFFFFFFFFFFL; // 0x0fff_ffff_ffff_ffff

	/**
	 * FeliCa系サービスID接頭文字列
	 */
	private static String preFelica = null;
	/**
	 * UICC系サービスID接頭文字列
	 */
	private static String preUicc = null;
	/**
	 * Rw-p2p系サービスID接頭文字列
	 */
	private static String preRwp2p = null;
	/**
	 * 内部フラグ（初回アクセス判断）。
	 */
	private static volatile boolean initFlg = false;


	/**
	 * 本ライブラリ内部処理に使用する情報の初期化メソッド。
	 * <br>拡張サービス制御情報からFeliCa系／UICC系／Rw-p2p系接頭文字列を設定します。
	 * @param context MfmAppContext
	 */
	static void init(MfmAppContext context) {
		// context.sgMgr must be an MfmSgMgr, or the cast throws ClassCastException.
		preFelica = ((MfmSgMgr)context.sgMgr).getFeliCaServicePrefix();
		preUicc = ((MfmSgMgr)context.sgMgr).getUiccServicePrefix();
		preRwp2p = ((MfmSgMgr)context.sgMgr).getRwP2PServicePrefix();
		// The flag is set only after all three prefixes are assigned.
		initFlg = true;
	}

	/**
	 * サービスIDのFeliCa／UICC判断処理。
	 * @param context MfmAppContext
	 * @param serviceId サービスID。
	 * @return 判定結果（FeliCa系サービスID、UICC系サービスID、Rw-p2p系サービスID、不明）。
	 */
	public static ServiceKind serviceKindJudgment(MfmAppContext context,String serviceId) {
		// A null or empty ID is rejected before init runs.
		if (serviceId == null || serviceId.length() == 0) {
			throw new IllegalArgumentException("Parameter injustice." + serviceId);
		}

		ServiceKind ret = ServiceKind.UNKNOWN;

		if (!initFlg) {
			init(context);
		}

		// The checks run in order, so an ID matching more than one prefix is classed by the first
		// match: FeliCa, then UICC, then Rw-p2p.
		if (serviceId.startsWith(preFelica)) {
			ret = ServiceKind.FELICA;
		} else if (serviceId.startsWith(preUicc)) {
			ret = ServiceKind.UICC;
		} else if (serviceId.startsWith(preRwp2p)) {
			ret = ServiceKind.RWP2P;
		}

		return ret;
	}

	/**
	 * MFMでの有効とするIDmを生成します。
	 * <br>IDmは先頭の"E"に、ランダムな数値による15桁の16進文字列を付加したものです。
	 * @return 生成したIDm。
	 */
	public static String createRandomIDm() {

		// %015X pads to 15 digits. For example, a masked value of 0x1A gives "00000000000001A", so
		// the result is "E00000000000001A", always 16 characters.
		String ret = String.format(Locale.US, "%015X"
				, Math.abs(new Random().nextLong()) & MASK);

		return HEAD_STR + ret;

	}


}
