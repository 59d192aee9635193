/*
 * Shows a fixed message screen. The constructor inflates the shared message layout and fills it
 * with an info icon and one message string. start() records a screen event, then sets up the main
 * content frame: site frame on, titles, options menu, and tabs with only the fourth one enabled.
 */
package com.pelsaria.mfm.view.content;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfm.view.Content;
import com.pelsaria.mfm.view.MainContentView;

/**
 * サービスデータ異常コンテンツ
 */
public class DataBrokenContent extends Content {

    /**
     * Static and shared by every instance. The block below fills it once, so a change here affects
     * every screen of this class.
     */
    static final MainContentView.OptionsMenuFlags OPTIONS_MENU = new MainContentView.OptionsMenuFlags();
    static {
        OPTIONS_MENU.update        = true;
        OPTIONS_MENU.usedMemory    = true;
        OPTIONS_MENU.supportMenu   = true;
        OPTIONS_MENU.disclaimerMenu = false;
        OPTIONS_MENU.modelchangeMenu = false;
        OPTIONS_MENU.helpMenu      = true;
    }

    /**
     * コンストラクタ
     *
     * @param activity Activity
     */
    public DataBrokenContent(Activity activity) {
        super(activity);

        // Inflated without a parent, so the layout's root layout parameters are not applied until
        // the view is attached.
        view = inflater.inflate(R.layout.content_message, null);

        ( (ImageView)view.findViewById(R.id.iv_svc_msg_icon) )
            .setImageResource(R.drawable.ic_support_info);

        ( (TextView)view.findViewById(R.id.tv_svc_msg) )
            .setText(R.string.text_msg_047);
    }

    /**
     * コンテンツの開始
     */
    public void start() {
        // The analytics stamp is recorded before super.start(), and all frame changes come after
        // that call.
        AnalysisManager.stamp(MfmStamp.Event.SCREEN_CID_9_3);
        super.start();

        mainContent.turnOnSiteFrame();
        mainContent.setMainTitle(R.string.cnt_title_93);
        mainContent.setSubTitle(R.string.cnt_detail_93);
        mainContent.setOptionsMenuFlags(OPTIONS_MENU);
        // One status per tab, in tab order. Only the fourth tab stays ENABLED, and none is marked
        // SELECTED.
        mainContent.setTabMenuStatus(
            MainContentView.TabStatus.DISABLED,
            MainContentView.TabStatus.DISABLED,
            MainContentView.TabStatus.DISABLED,
            MainContentView.TabStatus.ENABLED,
            MainContentView.TabStatus.DISABLED
        );
        mainContent.setActionItemsStatus();
    }

    /**
     * Fixed codes for the library interface. Function code 16 is shared with the other classes
     * here, and class code 77 is unique to this class.
     */
    public int getFunctionCode() {
        return 16;
    }
    public int getClassCode() {
        return 77;
    }

}
