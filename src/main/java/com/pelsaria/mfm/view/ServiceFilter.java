/*
 * Sorts service and bookmark lists by service kind. Each item's serviceId is judged with
 * MfmUtil.serviceKindJudgment against the app context. The four public methods differ only in
 * element type and requested kind, and all of them delegate to one generic filter.
 */
package com.pelsaria.mfm.view;

import com.pelsaria.cmnlib.AppContext;
import com.pelsaria.mfmctrl.ListProviderData;
import com.pelsaria.mfmctrl.data.BaseServiceItem;
import com.pelsaria.mfmctrl.data.BookmarkItem;
import com.pelsaria.mfmlib.MfmAppContext;
import com.pelsaria.mfmlib.util.MfmUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the FeliCa or the UICC items out of a service or bookmark list, by service id.
 * Each result is a new list in the order of the input.
 */
public class ServiceFilter {

    private final MfmAppContext context;

    public ServiceFilter(AppContext context) {
        // Needs an MfmAppContext; any other AppContext makes this cast throw ClassCastException.
        this.context = (MfmAppContext) context;
    }

    public List<ListProviderData.ServiceData> getFelicaServiceList(List<ListProviderData.ServiceData> list) {
        return filter(list, MfmUtil.ServiceKind.FELICA);
    }

    public List<ListProviderData.ServiceData> getUiccServiceList(List<ListProviderData.ServiceData> list) {
        return filter(list, MfmUtil.ServiceKind.UICC);
    }

    public List<BookmarkItem> getFelicaBookmarkList(List<BookmarkItem> list) {
        return filter(list, MfmUtil.ServiceKind.FELICA);
    }

    public List<BookmarkItem> getUiccBookmarkList(List<BookmarkItem> list) {
        return filter(list, MfmUtil.ServiceKind.UICC);
    }

    /**
     * Works on any BaseServiceItem subtype because only serviceId is read. An empty list gives an
     * empty list, and a null list throws NullPointerException. Items judged as neither kind appear
     * in neither result.
     */
    private <T extends BaseServiceItem> List<T> filter(List<T> list, MfmUtil.ServiceKind kind) {
        List<T> ret = new ArrayList<T>();
        for (T item : list) {
            if (kind == MfmUtil.serviceKindJudgment(context, item.serviceId)) {
                ret.add(item);
            }
        }
        return ret;
    }
}
