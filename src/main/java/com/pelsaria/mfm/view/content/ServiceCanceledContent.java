/*
 * Shows a fixed message screen. The constructor inflates the shared message layout with an info
 * icon and one message string and marks that text view selected. start() records a screen event,
 * turns on the site frame, sets the titles and options menu, and enables only the fourth tab.
 * Apart from the strings, the event and the class code, it matches the data-error screen.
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
 * サービス利用停止コンテンツ
 */
public class ServiceCanceledContent extends Content {

    /**
     * One static set of flags, filled once below, is shared by every instance of this screen.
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
    public ServiceCanceledContent(Activity activity) {
        super(activity);

        // Same layout and icon as the data-error screen. Only the message text differs.
        view = inflater.inflate(R.layout.content_message, null);

        ( (ImageView)view.findViewById(R.id.iv_svc_msg_icon) )
            .setImageResource(R.drawable.ic_support_info);

        TextView tv = (TextView)view.findViewById(R.id.tv_svc_msg);
        tv.setText(R.string.text_msg_046);
        // In Android, a TextView must be selected for a marquee ellipsize to scroll. Without this,
        // a long message that uses marquee would stay still.
        tv.setSelected(true);
    }

    /**
     * コンテンツの開始
     */
    public void start() {
        // The stamp is taken before super.start(), and the frame is set up after it.
        AnalysisManager.stamp(MfmStamp.Event.SCREEN_CID_9_1);
        super.start();

        mainContent.turnOnSiteFrame();
        mainContent.setMainTitle(R.string.cnt_title_91);
        mainContent.setSubTitle(R.string.cnt_detail_91);
        mainContent.setOptionsMenuFlags(OPTIONS_MENU);
        // Five tab statuses in tab order. Only the fourth is ENABLED, and none is selected.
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
     * CMNLIB実装メソッド(機能コード取得)
     * @return 機能コード
     */
    public int getFunctionCode() {
        return 16;
    }
    /**
     * CMNLIB実装メソッド(種別コード取得)
     * @return 種別コード
     */
    public int getClassCode() {
        // This class code is unique to this screen. Function code 16 is shared with the other
        // classes here.
        return 79;
    }

}
