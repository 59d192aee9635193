/*
 * Holds the shared static list that GetCCServiceInfoThread clears at the start of each run and
 * fills on success.
 */
package com.pelsaria.mfmctrl;

import com.pelsaria.mfmctrl.data.CCServiceItem;

import java.util.ArrayList;
import java.util.List;

public class GetCCServiceInfoData {

    public static final List<CCServiceItem> cclist = new ArrayList<CCServiceItem>();

    public static void cleanData() {
        cclist.clear();
    }
}
