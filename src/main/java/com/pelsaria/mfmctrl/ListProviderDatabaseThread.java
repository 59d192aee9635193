/*
 * Reads the stored area, application and multipurpose identifier lists and the stored services
 * from the database into a DATABASE-kind result, which the main thread merges. A database access
 * failure becomes a ListProviderException whose code is chosen from the failure's error id. The
 * original exception is kept as the cause.
 */
package com.pelsaria.mfmctrl;

import com.pelsaria.cmnctrl.database.DatabaseAccessException;
import com.pelsaria.mfmctrl.database.MfmDatabaseAccess;
import com.pelsaria.mfmlib.MfmAppContext;

/**
 * Database child of ListProviderMainThread: the stored identification lists and services.
 */
public class ListProviderDatabaseThread extends ListProviderThreadAbstract<ListProviderResult> {

    public ListProviderDatabaseThread(MfmAppContext context) {
        super(context);
    }

    public ListProviderResult call() throws ListProviderException {
        ListProviderResult result = new ListProviderResult(ListProviderResult.ThreadKind.DATABASE);

        try {
            // A cancelled run stops here with an unchecked CancellationException, which the catch
            // below does not intercept.
            this.isCancelled();

            MfmDatabaseAccess db = new MfmDatabaseAccess(_context);

            result.dbData = new ListProviderResult.IdListData(db.getAreaItem(),
                db.getApplicationItem(), db.getMultiPurposeIdentifierItem());
            result.dbServiceList = db.getServiceItem();
        } catch (DatabaseAccessException dae) {
            ListProviderException.Code code;
            // Error id 0 maps to CODE_NO_FREE_SPACE and 1 to CODE_DBFILE_DAMAGE; any other id,
            // such as 7, falls to CODE_OTHER_ERROR.
            switch (dae.getErrorId()) {
            case 0:
                code = ListProviderException.Code.CODE_NO_FREE_SPACE;
                break;

            case 1:
                code = ListProviderException.Code.CODE_DBFILE_DAMAGE;
                break;

            default:
                code = ListProviderException.Code.CODE_OTHER_ERROR;
                break;
            }

            throw new ListProviderException(code, dae, dae.getErrIdentifierCode());
        }

        return result;
    }

    public int getClassCode() {
        return 11;
    }
}
