package com.pelsaria.mfmctrl;

import com.pelsaria.mfmctrl.data.SasReadItem;
import com.pelsaria.mfmlib.MfmAppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the searcher for a multipurpose identifier kind.
 */
public class MultipurposeIdentificationSearcherFactory {

    /** SAS table entries of system FE00 */
    public static final String KIND_SAS = "001";

    /** AIDs of the UICC */
    public static final String KIND_UICC_AID = "002";

    /**
     * @return the searcher over what the children read from the phone, or null for a kind this
     *         app does not know
     */
    public static MultipurposeIdentificationSearcher createSercher(MfmAppContext context,
        String kind, ListProviderResult data) {
        List<String> codes = new ArrayList<String>();

        if (KIND_SAS.equals(kind)) {
            if (data.sasReadList != null) {
                for (SasReadItem item : data.sasReadList) {
                    codes.add(item.hexData);
                }
            }
        } else if (KIND_UICC_AID.equals(kind)) {
            if (data.aidList != null) {
                codes.addAll(data.aidList);
            }
        } else {
            return null;
        }

        return new MultipurposeIdentificationSearcher(codes);
    }
}
