/*
 * Fetches a push registration token from Google Play services' InstanceID on IntentService's
 * worker thread and passes it to PushGateway to be synced. It is started by TokenRefreshService.
 * Any exception is wrapped in an MfmException and logged as a warning, so a failed fetch never
 * leaves this method.
 */
package com.pelsaria.mfm.main.presenter.internal.notification;

import android.app.IntentService;
import android.content.Intent;

import com.pelsaria.mfm.main.model.PushGateway;
import com.pelsaria.mfm.main.model.internal.legacy.mfmnotice.NoticeManager;
import com.pelsaria.mfm.main.policy.err.MfmException;
import com.pelsaria.mfm.main.policy.log.LogUtil;
import com.google.android.gms.iid.InstanceID;

/**
 * Google Cloud Messageing の registrationId（登録IDの取得）に使用するサービスです.<br>
 * 本ServiceはInstanceIDListenerServiceにより起動します.
 *
 */

public class RegistrationIntentService extends IntentService {

    /**
     * constructor
     */
    public RegistrationIntentService() {
        super(RegistrationIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
            // getToken blocks until a token is issued; this is acceptable because IntentService
            // runs onHandleIntent off the main thread.
            String gcmId = instanceID.getToken(NoticeManager.getSenderId(), "GCM", null);
            if (gcmId != null) {
                PushGateway.syncRegistrationId(getApplicationContext(), gcmId);
            }
        } catch (Exception e) {
            MfmException mfmException = new MfmException(RegistrationIntentService.class, 70, e);
            LogUtil.warning(mfmException);
        }
    }
}
