/*
 * Fills the service details layout once, in the constructor, from a
 * MfmTransferData_ServiceDetailInfo built beforehand; nothing is refreshed later. The icon falls
 * back to a bundled drawable, and kindText turns the kind into a string resource. The system and
 * block rows are filled or removed depending on the kind and on whether a system code is present.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnview.BaseWindowView;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.MfmTransferData_ServiceDetailInfo;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfmlib.MfmAppContext;
import com.pelsaria.mfmlib.util.MfmUtil;

/**
 * Service details: icon, name, provider and kind; for a FeliCa service with memory data also the
 * FeliCa system and the blocks it uses. Leaving is the activity's Up/Back.
 */
public class ServiceDetailMainView extends BaseWindowView implements FunctionCodeInterface {

    public ServiceDetailMainView(Activity activity, MfmTransferData_ServiceDetailInfo info) {
        super(activity);

        activity.setContentView(R.layout.win_service_detail);

        ImageView icon = (ImageView) activity.findViewById(R.id.iv_sd_icon);
        if (info.imageBitmap != null) {
            icon.setImageBitmap(info.imageBitmap);
        } else {
            // Taken when no icon data was found or it could not be decoded into a bitmap.
            icon.setImageResource(R.drawable.win_icon_svc_default);
        }
        ((TextView) activity.findViewById(R.id.tv_sd_name)).setText(info.serviceName);
        ((TextView) activity.findViewById(R.id.tv_sd_provider)).setText(info.serviceProviderName);
        ((TextView) activity.findViewById(R.id.tv_sd_kind)).setText(kindText(info.serviceKind));

        TextView system = (TextView) activity.findViewById(R.id.tv_sd_system);
        TextView blocks = (TextView) activity.findViewById(R.id.tv_sd_blocks);
        // systemCode is set only when memory data was read; without it, or for any other kind,
        // both rows become GONE and take no layout space.
        if (MfmUtil.ServiceKind.FELICA == info.serviceKind && info.systemCode != null) {
            MfmAppContext context = (MfmAppContext) MfmAppData.getInstance().appContext;
            // The system code is a hex string turned into the integer key of the system map; for
            // example, "10" parses to 16.
            String systemName = context.felicaSysInfoMgr.systemInfo.get(Integer.parseInt(info.systemCode, 16));
            system.setText(activity.getString(R.string.sd_system, String.valueOf(systemName)));
            blocks.setText(activity.getString(R.string.sd_blocks, info.blocks));
        } else {
            system.setVisibility(View.GONE);
            blocks.setVisibility(View.GONE);
        }
    }

    /**
     * Maps each known kind to its label; any other value, null included, gets the unknown label.
     */
    private static int kindText(MfmUtil.ServiceKind kind) {
        if (kind == MfmUtil.ServiceKind.FELICA) {
            return R.string.sd_kind_felica;
        } else if (kind == MfmUtil.ServiceKind.UICC) {
            return R.string.sd_kind_uicc;
        } else if (kind == MfmUtil.ServiceKind.RWP2P) {
            return R.string.sd_kind_rwp2p;
        }
        return R.string.sd_kind_unknown;
    }

    public int getClassCode() {
        return 20;
    }

    public int getFunctionCode() {
        return 16;
    }
}
