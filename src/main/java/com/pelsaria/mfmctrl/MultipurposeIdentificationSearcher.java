package com.pelsaria.mfmctrl;

import com.pelsaria.mfmctrl.data.MultiPurposeIdentifierItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Finds the services of one multipurpose identifier kind: a service is on the phone when its
 * identifier code is among the codes read from the phone (SAS entries, UICC AIDs).
 */
public class MultipurposeIdentificationSearcher {

    private Set<String> _codes = new HashSet<String>();

    MultipurposeIdentificationSearcher(List<String> codesOnPhone) {
        for (String code : codesOnPhone) {
            _codes.add(code.toUpperCase(Locale.US));
        }
    }

    /**
     * Every item of the kind, visible when found on the phone; cached items keep their cache
     * flag either way.
     */
    public List<ListProviderMainThread.ExServiceItem> getViewItemList(
        List<MultiPurposeIdentifierItem> sameKind) {
        List<ListProviderMainThread.ExServiceItem> result =
            new ArrayList<ListProviderMainThread.ExServiceItem>();

        for (MultiPurposeIdentifierItem item : sameKind) {
            result.add(new ListProviderMainThread.ExServiceItem(
                item.serviceId,
                item.serviceVersion,
                _codes.contains(item.multipurposeIdentifierCode.toUpperCase(Locale.US)),
                ListProviderUtil.isCache(item.cacheFlg),
                false));
        }

        return result;
    }
}
