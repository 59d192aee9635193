package com.pelsaria.mfmctrl;

import com.pelsaria.mfmctrl.gpas.GpasAccessException;
import com.pelsaria.mfmctrl.gpas.MfmGpasAccess;
import com.pelsaria.mfmlib.MfmAppContext;

/**
 * GPAS child of ListProviderMainThread: the AIDs on the UICC, read on the session the main thread
 * opened (it closes it too).
 */
public class ListProviderGpasThread extends ListProviderThreadAbstract<ListProviderResult> {

    public ListProviderGpasThread(MfmAppContext context) {
        super(context);
    }

    public ListProviderResult call() throws ListProviderException {
        ListProviderResult result = new ListProviderResult(ListProviderResult.ThreadKind.GPAS);

        try {
            this.isCancelled();

            result.aidList = MfmGpasAccess.getInstance(_context).getAidList();
        } catch (GpasAccessException gae) {
            throw new ListProviderException(gae);
        }

        return result;
    }

    public int getClassCode() {
        return 14;
    }
}
