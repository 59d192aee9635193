/*
 * Reads installed-package data from the Android PackageManager and turns each package's signatures
 * into raw byte arrays inside PkgInfoData objects. getInstalledPackagesInfo covers every installed
 * package, and getSignatureInfo looks up one package by name. Both reach the manager through the
 * context inherited from PackageAccess. Failures are logged through the context's logMgr and
 * rethrown as PackageAccessException, whose trailing number is 0 for a missing package and 1 for
 * any other error.
 */
package com.pelsaria.mfmctrl.packages;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.pelsaria.cmnctrl.packages.PackageAccess;
import com.pelsaria.cmnctrl.packages.PackageAccessException;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.mfmctrl.data.PkgInfoData;
import com.pelsaria.mfmlib.MfmAppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * MFMにおけるパッケージ情報へのアクセスを行います。
 */
public class MfmPackageAccess extends PackageAccess{

	/**
	 * コンストラクタ
	 * @param workMFMContext MFM用コンテキスト
	 */
    public MfmPackageAccess(MfmAppContext workMFMContext) {
        super(workMFMContext);
    }

    /**
     * インストールされているpackegeの情報を含むリストを取得します。<BR>
     * @return インストールされているすべてのpackegeの情報を含むリスト
     */
	public List<PkgInfoData> getInstalledPackagesInfo() throws PackageAccessException {
        // The list is only returned after the loop finishes; an exception mid-loop discards it, so
        // callers never receive a partial result.
        List<PkgInfoData> retList = new ArrayList<PkgInfoData>();

        try {
            // GET_SIGNATURES is required for PackageInfo.signatures to be filled in; without the
            // flag every package would come back with an empty signature list.
            List<PackageInfo> pList =
            	context.androidContext
            	.getPackageManager()
            	.getInstalledPackages(PackageManager.GET_SIGNATURES);

            for (int i = 0; i < pList.size(); i++) {
                PackageInfo pInfo = pList.get(i);
                Signature[] buf = pInfo.signatures;

                List<byte[]> sigList = new ArrayList<byte[]>();

                // A null signature array gives an empty list rather than skipping the package, so
                // every installed package still appears in the result.
                if (buf != null) {
                    for (int j = 0; j < buf.length; j++) {
                        Signature sig = buf[j];
                        sigList.add(sig.toByteArray());
                    }
                }

                retList.add(new PkgInfoData(pInfo.packageName, sigList));
            }
        } catch (Exception e) {
            // Any failure, including a runtime one, is wrapped with code 1 and the identifier
            // string returned by logMgr.out.
            throw new PackageAccessException(e,
                    context.logMgr.out(LogMgr.CatExp.ERR, this, e), 1);
        }

		return retList;
	}

    /**
     * 指定したpackageでインストールされているpackegeの情報を取得します。<BR>
     * @param targetPackage 対象のパッケージ名
     * @return 指定したpackegeの情報
     */
	public PkgInfoData getSignatureInfo(String targetPackage)
			throws PackageAccessException {

        // Created outside the try so the returned PkgInfoData always carries a list, which is
        // empty when the package reports no signatures.
        List<byte[]> sigList = new ArrayList<byte[]>();

        try {
            // 署名情報を取得する
            PackageInfo pInfo = context.androidContext
            		.getPackageManager()
            		.getPackageInfo(targetPackage, PackageManager.GET_SIGNATURES);

            Signature[] buf = pInfo.signatures;

            if (buf != null) {
                for (int i = 0; i < buf.length; i++) {
                    Signature sig = buf[i];
                    sigList.add(sig.toByteArray());
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // パッケージが存在しない場合
            throw new PackageAccessException(e,
                    context.logMgr.out(LogMgr.CatExp.WAR, this, e), 0);
        } catch (Exception e) {
            // Errors other than a missing package are logged at ERR level with code 1, whereas the
            // missing-package case above is logged at WAR level with code 0.
            throw new PackageAccessException(e,
                    context.logMgr.out(LogMgr.CatExp.ERR, this, e), 1);
        }

        return new PkgInfoData(targetPackage, sigList);
	}

	/**
	 * This class reports the fixed class code 1 and function code 18 through these getters;
	 * FelicaSysInfoMgr reports the same class code with function code 25.
	 */
	@Override
	public int getClassCode() {

		return 1;
	}

	@Override
	public int getFunctionCode() {

		return 18;
	}
}
