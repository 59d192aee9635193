/*
 * Reads the installed packages with their signatures into a PACKAGES-kind result. A package access
 * failure becomes CODE_OTHER_ERROR carrying that failure's error identifier code.
 */
package com.pelsaria.mfmctrl;

import com.pelsaria.cmnctrl.packages.PackageAccessException;
import com.pelsaria.mfmctrl.packages.MfmPackageAccess;
import com.pelsaria.mfmlib.MfmAppContext;

/**
 * Package child of ListProviderMainThread: the installed packages and their signatures.
 */
public class ListProviderPackageThread extends ListProviderThreadAbstract<ListProviderResult> {

    public ListProviderPackageThread(MfmAppContext context) {
        super(context);
    }

    public ListProviderResult call() throws ListProviderException {
        ListProviderResult result = new ListProviderResult(ListProviderResult.ThreadKind.PACKAGES);

        try {
            // The only cancel check. Since cancelAccess is not overridden, setCancel reaches a
            // read already in progress only through the future's cancel(true) interrupt.
            this.isCancelled();

            result.pkgInfoList = new MfmPackageAccess(_context).getInstalledPackagesInfo();
        } catch (PackageAccessException pae) {
            throw new ListProviderException(ListProviderException.Code.CODE_OTHER_ERROR,
                pae, pae.getErrIdentifierCode());
        }

        return result;
    }

    public int getClassCode() {
        return 12;
    }
}
