/*
 * Sends the server one request listing the given services together with the device IDm and the API
 * codes, then parses the answer into service items. Network and parse failures both become
 * CODE_COMMUNICATION_ERROR. Cancelling sets the flag that is checked before the request and also
 * cancels the NetworkAccess, so a connection that is already blocking can end.
 */
package com.pelsaria.mfmctrl;

import com.pelsaria.cmnctrl.net.DataParseException;
import com.pelsaria.cmnctrl.net.NetworkAccess;
import com.pelsaria.cmnctrl.net.NetworkAccessException;
import com.pelsaria.cmnctrl.net.NetworkAccessListener;
import com.pelsaria.mfmctrl.data.BaseServiceItem;
import com.pelsaria.mfmctrl.data.ServiceItem;
import com.pelsaria.mfmctrl.net.MfmDataParser;
import com.pelsaria.mfmlib.MfmAppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the service info (names, icons, launch data) of new or changed services.
 */
public class ListProviderNetworkServiceListThread
    extends ListProviderThreadAbstract<List<ServiceItem>> {

    /**
     * The services to ask about. They are copied into a list of the base type before the request,
     * because createServiceInfo takes a BaseServiceItem list.
     */
    private List<ListProviderMainThread.ExServiceItem> _items;

    private NetworkAccess _na;

    public ListProviderNetworkServiceListThread(MfmAppContext context,
        List<ListProviderMainThread.ExServiceItem> items, NetworkAccessListener listener) {
        super(context);

        _items = items;
        // Created once here so that cancelAccess cancels the same connection that call uses.
        _na = new NetworkAccess(context, listener);
    }

    public List<ServiceItem> call() throws ListProviderException {
        try {
            MfmDataParser mdp = new MfmDataParser(_context);

            this.isCancelled();

            return mdp.parseServiceInfo(_na.connect(mdp.createServiceInfo(_context.idm,
                _context.apiCodeBeta, _context.apiCodeVersion,
                new ArrayList<BaseServiceItem>(_items))));
        } catch (NetworkAccessException nae) {
            throw new ListProviderException(ListProviderException.Code.CODE_COMMUNICATION_ERROR,
                nae, nae.getErrIdentifierCode());
        } catch (DataParseException dpe) {
            throw new ListProviderException(ListProviderException.Code.CODE_COMMUNICATION_ERROR,
                dpe, dpe.getErrIdentifierCode());
        }
    }

    @Override
    protected void cancelAccess() {
        _na.cancel();
    }

    public int getClassCode() {
        return 15;
    }
}
