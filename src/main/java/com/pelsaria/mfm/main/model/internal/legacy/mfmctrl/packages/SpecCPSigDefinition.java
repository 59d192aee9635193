/*
 * Maps a fixed set of package names to their lists of signature strings through two parallel
 * tables, where a package's position in the name table picks the row of the signature table.
 */
package com.pelsaria.mfm.main.model.internal.legacy.mfmctrl.packages;

import java.util.ArrayList;
import java.util.List;

public final class SpecCPSigDefinition {

    // パッケージ・証明書のリスト
    private static final String[] specCPPkgListTable = {"jp.id_credit_sp.android"};
    /**
     * Row i holds the signatures for entry i of specCPPkgListTable, so both tables must keep the
     * same order and length.
     */
    private static final String[][] specCPSigListTable = {
        {"38EB0C30421B992637138742C5B75045A94D6DFB3BCEDA49D9C60B238F5C2ED2"
         ,"32D11F653567D12134EFF62DD584D0201531ACD2FF56EBE42A4F814BBBE8B4D9"}};
    // リストを加工
    private static final List<String> specCPPkgList = new ArrayList<String>(specCPPkgListTable.length);

    static {
        for(String pkgName : specCPPkgListTable) {
            specCPPkgList.add(pkgName);
        }
    }

    /**
     * 指定パッケージにおける署名リストを返す。
     * @param pkgName パッケージ名
     * @return 署名リスト
     */
    public static List<String> getSpecCPSigList(final String pkgName) {
        List<String> retSigList = null;
        // Returns null, not an empty list, when the name is null or not listed; otherwise it
        // returns a new list that the caller may change without touching the table.
        if(pkgName != null && specCPPkgList.contains(pkgName)) {
            String[] targetSigList = specCPSigListTable[specCPPkgList.indexOf(pkgName)];
            retSigList = new ArrayList<String>(targetSigList.length);
            for(String sigStr:targetSigList) {
                retSigList.add(sigStr);
            }
        }
        return retSigList;
    }
}
