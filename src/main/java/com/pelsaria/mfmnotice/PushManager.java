package com.pelsaria.mfmnotice;

import android.content.Context;

import com.pelsaria.cmnctrl.net.NetworkAccess;
import com.pelsaria.cmnctrl.net.NetworkAccessRequestData;
import com.pelsaria.cmnlib.AppContext;
import com.pelsaria.cmnlib.CommonAppException;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfmnotice.data.ClientInfo;
import com.pelsaria.mfmnotice.data.NoticeDataManager;
import com.pelsaria.mfmnotice.net.NoticeDataParser;

/**
 * Registers this device as a client of the push server: by POST the first time, by PUT with a
 * new registration id afterwards. It takes no context; it works with the one that the notice
 * store (NoticeDataManager) was last given.
 */
public class PushManager {

    /** OS名(クライアント登録) */
    public static final String OS = "android";

    private static PushManager instance = null;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Sends the registration id to the push server and stores the client record it answers. The
     * update (PUT) is skipped while the server forbids sending push information (mode 2). Blocks:
     * call it off the UI thread.
     *
     * @param registrationId the push registration id (token)
     */
    public synchronized void registerClient(String registrationId) throws CommonAppException {
        NoticeDataManager ndm = NoticeDataManager.getInstance(null);
        AppContext appContext = ndm.getAppContext();
        if (appContext == null) {
            throw new IllegalStateException("no app context yet");
        }
        Context ctx = appContext.androidContext;
        String env = ctx.getString(R.string.push_environment);
        NoticeDataParser parser = new NoticeDataParser(appContext);
        ClientInfo client;
        if (ndm.getClientInfo() == null) {
            NetworkAccessRequestData req = parser.createPostClient(appContext,
                    ctx.getString(R.string.push_application_id), ctx.getString(R.string.push_secret),
                    registrationId, OS, env);
            client = parser.parsePostClient(new NetworkAccess(appContext).connect(req));
        } else {
            if (ndm.getPushInfoSendingMode() == NoticeDataManager.PUSH_INFO_SENDING_PREVENTED) {
                return;
            }
            NetworkAccessRequestData req = parser.createPutClient(appContext, registrationId, env);
            client = parser.parsePutClient(new NetworkAccess(appContext).connect(req));
        }
        ndm.setClientInfo(client);
    }
}
