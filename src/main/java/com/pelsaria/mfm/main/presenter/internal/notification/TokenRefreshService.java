/*
 * Reacts to the token refresh callback by starting RegistrationIntentService, which fetches and
 * syncs the new token; any exception here is logged as a warning.
 */
package com.pelsaria.mfm.main.presenter.internal.notification;

import android.content.Intent;

import com.pelsaria.mfm.main.policy.err.MfmException;
import com.pelsaria.mfm.main.policy.log.LogUtil;
import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Google Cloud Messageing の registrationId（登録IDの更新）サービスです.<br>
 *
 */

public class TokenRefreshService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        try {
            super.onTokenRefresh();
            Intent intent = new Intent(getApplicationContext(), RegistrationIntentService.class);
            // Only a start request is sent here; the blocking fetch and the sync both happen
            // inside RegistrationIntentService.
            startService(intent);
        } catch (Exception e) {
            MfmException mfmException = new MfmException(TokenRefreshService.class, 55, e);
            LogUtil.warning(mfmException);
        }
    }
}
