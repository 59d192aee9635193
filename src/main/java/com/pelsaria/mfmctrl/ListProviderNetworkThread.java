/*
 * Runs the identification exchange with the server for one service-list run. A first request sends
 * the last update date and the IDm. Only when the answer's update flag equals 1 does a second
 * request fetch the area, application and multipurpose lists. The result carries the upgrade data
 * and, when they were downloaded, the lists, and the shared flags record what came from the
 * server. A communication or parse failure at either step becomes CODE_COMMUNICATION_ERROR, and
 * cancelling also cancels the NetworkAccess.
 */
package com.pelsaria.mfmctrl;

import com.pelsaria.cmnctrl.net.DataParseException;
import com.pelsaria.cmnctrl.net.NetworkAccess;
import com.pelsaria.cmnctrl.net.NetworkAccessException;
import com.pelsaria.cmnctrl.net.NetworkAccessListener;
import com.pelsaria.mfmctrl.data.ResultIdentificationData;
import com.pelsaria.mfmctrl.data.ResultIdentificationUpgradeData;
import com.pelsaria.mfmctrl.net.MfmDataParser;
import com.pelsaria.mfmlib.MfmAppContext;

/**
 * Network child of ListProviderMainThread: asks the server whether the identification lists
 * changed since the last update and, if so, downloads the area, application and multipurpose
 * lists.
 */
public class ListProviderNetworkThread extends ListProviderThreadAbstract<ListProviderResult> {

    /** update flag of the identifying info: the lists changed */
    private static final int UPDATE_FLAG_ON = 1;

    private String _lastUpdateDate;

    /**
     * Flags object shared with the main thread. This class sets only the two download flags, and
     * only when both steps succeed.
     */
    private ListProviderFunctionFlag _flags;

    private NetworkAccess _na;

    public ListProviderNetworkThread(MfmAppContext context, String lastUpdateDate,
        NetworkAccessListener listener, ListProviderFunctionFlag flags) {
        super(context);

        _lastUpdateDate = lastUpdateDate;
        _flags = flags;
        _na = new NetworkAccess(context, listener);
    }

    public ListProviderResult call() throws ListProviderException {
        ListProviderResult result = new ListProviderResult(ListProviderResult.ThreadKind.NETWORK);

        try {
            MfmDataParser mdp = new MfmDataParser(_context);

            this.isCancelled();

            ResultIdentificationUpgradeData upgradeData = mdp.parseIdentifyingInfo(
                _na.connect(mdp.createIdentifyingInfo(_lastUpdateDate, _context.idm)));

            if (upgradeData.updateFlag == UPDATE_FLAG_ON) {
                // Checked again between the two requests, so a cancel that arrives during the
                // first exchange stops the run before the second.
                this.isCancelled();

                ResultIdentificationData rid = mdp.parseAreaAppInfo(
                    _na.connect(mdp.createAreaAppInfo(
                        _context.idm, _context.apiCodeBeta, _context.apiCodeVersion)));

                result.netData = new ListProviderResult.IdListData(
                    rid.areaList, rid.appList, rid.multipurposeList);
            }

            result.identificationUpgradeData = upgradeData;

            // The flags are set only once all data is there; the main thread reads them together
            // with this result.
            _flags.downloadedIdentificationInformation = true;
            // Example: update flag 0 leaves netData null, so this becomes false while
            // downloadedIdentificationInformation is true.
            _flags.downloadAreaAppliInfomation = (result.netData != null);
        } catch (NetworkAccessException nae) {
            throw new ListProviderException(ListProviderException.Code.CODE_COMMUNICATION_ERROR,
                nae, nae.getErrIdentifierCode());
        } catch (DataParseException dpe) {
            throw new ListProviderException(ListProviderException.Code.CODE_COMMUNICATION_ERROR,
                dpe, dpe.getErrIdentifierCode());
        }

        return result;
    }

    @Override
    protected void cancelAccess() {
        _na.cancel();
    }

    public int getClassCode() {
        return 10;
    }
}
