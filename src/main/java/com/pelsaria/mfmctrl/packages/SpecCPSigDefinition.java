/*
 * Holds a fixed table that maps peer package names to the certificate fingerprints allowed for a
 * specific ContentProvider, and returns a fresh copy of the fingerprint list for a given package.
 * The two tables are parallel: row i of the fingerprint table belongs to entry i of the package
 * table.
 */
package com.pelsaria.mfmctrl.packages;

import java.util.ArrayList;
import java.util.List;

/**
 * 特定のContentProviderの接続先相手のpackage名、証明書指紋を定義する
 *
 */
public final class SpecCPSigDefinition {

    /**
     * 特定ContentProviderの接続先相手のpackage名リスト
     */
    private static final String[] specCPPkgListTable = {
        "jp.id_credit_sp.android",
    };
    
    /**
     * 特定ContentProviderの接続先相手の証明書指紋のテーブル
     */
    private static final String[][] specCPSigListTable = {
        {"38EB0C30421B992637138742C5B75045A94D6DFB3BCEDA49D9C60B238F5C2ED2",
         "32D11F653567D12134EFF62DD584D0201531ACD2FF56EBE42A4F814BBBE8B4D9"
        },
    };
    
    /**
     * 特定ContentProviderの接続先相手のpackage名リスト
     */
    private static final List<String> specCPPkgList = new ArrayList<String>(specCPPkgListTable.length);

    static {
        // Copied into a List once at class load so that contains and indexOf can find a package's
        // row.
        for (String pkgName : specCPPkgListTable) {
            specCPPkgList.add(pkgName);
        }
    }
    
    /**
     * 接続先相手のpackage名を元に、対応する証明書指紋のリストを返す<BR>
     * @param pkgName 接続先相手のpackage名
     * @return 対応する証明書指紋のリスト、null(packageName=null、またはリストにない場合)
     */
    public static List<String> getSpecCPSigList(String pkgName) {
        List<String> retSigList = null;
        // A null or unknown name returns null, not an empty list, so callers must check for null.
        if (pkgName != null && specCPPkgList.contains(pkgName)) {
            // The package's position selects the fingerprint row; for example, the first package
            // gives row 0 with its two fingerprints.
            String[] targetSigList = specCPSigListTable[specCPPkgList.indexOf(pkgName)];
            // A new list is built on each call, so callers can change it without affecting the
            // table.
            retSigList = new ArrayList<String>(targetSigList.length);
            for(String sigStr : targetSigList) {
                retSigList.add(sigStr);
            }
        }
        return retSigList;
    }
}
