/*
 * Builds the grid form of the service list as a view pager holding one ServiceListTypeGridPage per
 * storage type the device supports, each bound to its shared list. start() records the screen
 * event, then sets up the main content frame with titles, the change panel, the options menu and
 * tab states. stop() hides the change panel again. The class mirrors ServiceListTypeListContent
 * apart from the page class, event, strings and class code.
 */
package com.pelsaria.mfm.view.content;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfm.view.MainContentView;
import com.pelsaria.mfm.view.PagerHelper;
import com.pelsaria.mfm.view.ViewUtil;
import com.pelsaria.mfmctrl.ListProviderData;
import com.pelsaria.mfmlib.DeviceSetting;

import java.util.List;

public class ServiceListTypeGridContent extends ServiceListContent {

	/**
	 * One flag set shared by every instance, filled once in the static block and passed both to
	 * the change panel and to the options menu.
	 */
	static final MainContentView.OptionsMenuFlags OPTIONS_MENU = new MainContentView.OptionsMenuFlags();

	static {
		// icon menu
		OPTIONS_MENU.switchView = true;
		OPTIONS_MENU.update = true;
		OPTIONS_MENU.usedMemory = true;
		// optional menu
		OPTIONS_MENU.supportMenu = true;
		OPTIONS_MENU.ccSettings = true;
		OPTIONS_MENU.disclaimerMenu = false;
		OPTIONS_MENU.modelchangeMenu = true;
		OPTIONS_MENU.helpMenu = true;
	}

	public ServiceListTypeGridContent(
			Activity activity,
			List<ListProviderData.ServiceData> allList,
			List<ListProviderData.ServiceData> felicaList,
			List<ListProviderData.ServiceData> uiccList) {

		super(activity, allList, felicaList, uiccList);

		view = inflater.inflate(R.layout.content_viewpager, null);
		ViewPager viewPager = (ViewPager)view.findViewById(R.id.vp_content_vp);
		pagerHelper = new PagerHelper(activity, viewPager, this);

		// Pages are added in the fixed order felica, all, uicc, each only if DeviceSetting reports
		// that capability; the title comes from ViewUtil.getSgValue and the one-letter id becomes
		// the page id that clicks compare with the pager's current page.
		if (DeviceSetting.hasFelica()) {
			String sFelica = ViewUtil.getSgValue(appContext, 133);
			pageFelica = new ServiceListTypeGridPage(activity, felicaList, "F", sFelica);
			pagerHelper.addPage(pageFelica);
		}
		if (DeviceSetting.hasRwp2p()) {
			String sAll = ViewUtil.getSgValue(appContext, 132);
			pageAll = new ServiceListTypeGridPage(activity, allList, "A", sAll);
			pagerHelper.addPage(pageAll);
		}
		if (DeviceSetting.hasUicc()) {
			String sUicc = ViewUtil.getSgValue(appContext, 134);
			pageUicc = new ServiceListTypeGridPage(activity, uiccList, "U", sUicc);
			pagerHelper.addPage(pageUicc);
		}

		// タイトルバーにページインジケータがいらないケースでは消す
		if (pagerHelper.getPageCount() == 1) {
			// With zero pages or with two or more, the indicator stays visible.
			View pti = view.findViewById(R.id.pts_title);
			pti.setVisibility(View.GONE);
		}
	}

	@Override
	public void start() {
		AnalysisManager.stamp(MfmStamp.Event.SCREEN_CID_1_3);

		super.start();
        mainContent.turnOnSiteFrame();
		mainContent.setMainTitle(R.string.cnt_title_13);
		mainContent.setSubTitle(R.string.cnt_detail_13);
		mainContent.setChangePnlVisible(true, OPTIONS_MENU);
		mainContent.setOptionsMenuFlags(OPTIONS_MENU);
		// The first tab is marked selected and the other four enabled.
		mainContent.setTabMenuStatus(
				MainContentView.TabStatus.SELECTED,
				MainContentView.TabStatus.ENABLED,
				MainContentView.TabStatus.ENABLED,
				MainContentView.TabStatus.ENABLED,
				MainContentView.TabStatus.ENABLED);
		mainContent.setActionItemsStatus();
	}

	@Override
	public void stop() {
		super.stop();
		// Only the change panel is turned off; the titles, menu flags and tab states set in
		// start() are left as they are.
		mainContent.setChangePnlVisible(false, OPTIONS_MENU);
	}

	@Override
	public int getFunctionCode() {
		return 16;
	}

	@Override
	public int getClassCode() {
		return 82;
	}
}
