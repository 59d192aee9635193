/*
 * Hosts the main window: it inflates a frame with two site buttons, five tab buttons and a content
 * area, then swaps Content objects into that area through nextContent, which stops the old one,
 * starts the new one and reinstalls its view. Button clicks and option menu choices stamp an
 * analytics event and then request a state transfer, except the update item, which ends the
 * activity with a result code. The options menu is built once in onCreateOptionsMenu and kept in
 * _menu; setActionItemsStatus later shows or hides its items from the current OptionsMenuFlags and
 * the chip error list read in the constructor. A background RSS check, started in the constructor
 * and stopped in onActivityDestroy, posts its dates back to the UI thread and then refreshes the
 * new-item badges from saved preferences.
 */
package com.pelsaria.mfm.view;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnlib.AppContext;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnlib.sg.SgMgrException;
import com.pelsaria.cmnview.BaseWindowView;
import com.pelsaria.cmnview.TransferState;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfm.main.ServiceMainActivity;
import com.pelsaria.mfmctrl.ControlFunctionLibrary;
import com.pelsaria.mfmctrl.ControlFunctionLibraryException;
import com.pelsaria.mfmctrl.GetRssUpdateDatesListener;
import com.pelsaria.mfmctrl.data.ErrorList;
import com.pelsaria.mfmctrl.data.RssUpdateDates;
import com.pelsaria.mfmlib.DeviceSetting;

public class MainContentView extends BaseWindowView implements View.OnClickListener{

    /**
     * Owning activity, used for every view lookup, preference load and save, action bar title and
     * menu call in this class.
     */
    protected ServiceMainActivity activity = null;

    public enum TabStatus{SELECTED, ENABLED, DISABLED};

    private Button btnPortalSite;
    private Button btnValueSite;

    private Button btnServiceListTab;
    private Button btnBookmarkTab;
    private Button btnBalanceTab;
    private Button btnLockTab;
    private Button btnNoticeTab;

    private View imgNewPortalSite;
    private View imgNewValueSite;
    private View imgNewNoticeBadge;

    private LinearLayout siteFrame;

    /**
     * Active content; it starts as a NullContent so nextContent, getSenderId and the other
     * delegating calls have an object to work on before any real content is set.
     */
    protected Content current = null;
    protected ViewGroup layout;

    protected AppContext appContext;
    private ControlFunctionLibrary cfl;

    /**
     * Chip warning state read once in the constructor and not reloaded; setActionItemsStatus reads
     * it every time the menu is prepared.
     */
    private ErrorList errorList;

    /**
     * Stays null until onCreateOptionsMenu runs; setFrameEnabled and setActionItemsStatus skip all
     * menu work while it is null.
     */
    private Menu _menu = null;
    /**
     * Cleared by the first onPrepareOptionsMenu call so that only later preparations are stamped.
     */
    private boolean _isFirstPrepareOptionsMenu = true;

    /**
     * Each flag decides whether the matching options menu item may be shown; all start false, so a
     * fresh instance hides every item.
     */
    public static class OptionsMenuFlags {
        public boolean switchView  = false;
        public boolean update = false;
        public boolean usedMemory = false;
        public boolean supportMenu = false;
        public boolean ccSettings = false;

        public boolean disclaimerMenu = false;
        public boolean modelchangeMenu = false;

        public boolean helpMenu = false;
    }

    /**
     * Shared default; because optionsMenuFlags starts as this instance, the constructor's calls to
     * setChangePnlVisible and setDisclaimerVisible write into it.
     */
    public static final OptionsMenuFlags NO_OPTIONS_MENU = new OptionsMenuFlags();
    protected OptionsMenuFlags optionsMenuFlags = NO_OPTIONS_MENU;

    /**
     * These IDs double as menu positions: onCreateOptionsMenu adds the items in exactly this order
     * with order 0, so getItem(position) with a constant returns the matching item. Reordering the
     * adds or the values breaks setFrameEnabled and setActionItemsStatus.
     */
    public static final int ICLIST_MENU_ID_CCSETTINGS = 0;
    public static final int ICLIST_MENU_ID_SWTICHVIEW = 1;
    public static final int ICLIST_MENU_ID_UPDATE = 2;
    public static final int ICLIST_MENU_ID_USEDMEMORY = 3;
    public static final int ICLIST_MENU_ID_SUPPORTMENU = 4;
    public static final int ICLIST_MENU_ID_DISCLAIMER = 5;
    public static final int ICLIST_MENU_ID_MODELCHANGE = 6;
    public static final int ICLIST_MENU_ID_HELP = 7;

    public MainContentView(ServiceMainActivity activity) throws UIException{
        super(activity);

        this.activity = activity;

        appContext = MfmAppData.getInstance().appContext;
        cfl = ControlFunctionLibrary.getInstance();
        // Placeholder so the first nextContent call has something to stop.
        current = new Content.NullContent(activity);
        
        // The frame layout must be set before the findViewById calls below, or they return null.
        activity.setContentView(R.layout.win_main_frame);
        layout =  (ViewGroup)activity.findViewById(R.id.fl_content);

        btnPortalSite = (Button) activity.findViewById(R.id.b_site1);
        btnValueSite = (Button) activity.findViewById(R.id.b_site2);

        btnServiceListTab = (Button) activity.findViewById(R.id.b_tabmenu1);
        btnBookmarkTab = (Button) activity.findViewById(R.id.b_tabmenu2);

        btnBalanceTab = (Button) activity.findViewById(R.id.b_tabmenu3);

        btnLockTab = (Button) activity.findViewById(R.id.b_tabmenu4);
        btnNoticeTab = (Button) activity.findViewById(R.id.b_tabmenu5);

        btnPortalSite.setOnClickListener(this);
        btnValueSite.setOnClickListener(this);

        btnServiceListTab.setOnClickListener(this);
        btnBookmarkTab.setOnClickListener(this);

        btnBalanceTab.setOnClickListener(this);

        btnLockTab.setOnClickListener(this);
        btnNoticeTab.setOnClickListener(this);

        imgNewPortalSite = activity.findViewById(R.id.new1);
        imgNewValueSite = activity.findViewById(R.id.new2);

        imgNewNoticeBadge = activity.findViewById(R.id.new3);

        siteFrame = (LinearLayout) activity.findViewById(R.id.siteframe);

        // All badges start hidden; updateNewView turns the site badges on from saved preferences.
        imgNewNoticeBadge.setVisibility(View.INVISIBLE);

        imgNewPortalSite.setVisibility(View.INVISIBLE);
        imgNewValueSite.setVisibility(View.INVISIBLE);

        // Both calls pass false, so the model change and disclaimer items start hidden.
        setChangePnlVisible(false, optionsMenuFlags);
        setDisclaimerVisible(false, optionsMenuFlags);

        // A failed settings read for the icons aborts construction as a UIException.
        try {
            setupIcon();
        }catch(SgMgrException e) {
            throw new UIException("No required fields.",e);
        }

        try {
            // Loaded before any menu preparation, because setActionItemsStatus reads it without a
            // null check.
            errorList = cfl.getServiceListWarningInfo();
        }catch(ControlFunctionLibraryException ce) {
            throw new UIException("Invalid status.",ce);
        }

        updateNewView();

        try {
            // A failure to start the RSS check is ignored; the badges then show only what
            // updateNewView loaded above.
            cfl.startRssUpdateCheck(new GetRssUpdateDatesListenerImpl());
        }catch(ControlFunctionLibraryException ce) {
        }
    }

    /**
     * Receives the RSS result off the UI thread and hands it to the UI thread before touching
     * preferences or views.
     */
    class GetRssUpdateDatesListenerImpl implements GetRssUpdateDatesListener {
        @Override
        public void completionRssUpdate(final RssUpdateDates updateDates) {
            // Both steps run in order on the UI thread: the new dates are saved first, then the
            // badges are re-read from preferences.
            ViewHandler.getInstance().runUIThread(activity, new ViewHandler.UIRunnable() {
                @Override
                public void run() throws Exception {
                    checkUpdateDate(updateDates.portalSiteLatestUpdateDate,
                            updateDates.gainSiteLatestUpdateDate);
                    updateNewView();
                }
            });
        }
    }

    // The site button icons are drawable names taken from the settings.
    void setupIcon() throws SgMgrException {
        String strIconId1 = (String)appContext.sgMgr.getSgValue(115);
        // getIdentifier looks the name up among the drawables of this app's R package.
        int iconResId1 = activity.getResources().getIdentifier(strIconId1, "drawable", R.class.getPackage().getName());
        ImageView iconImg1 = (ImageView)activity.findViewById(R.id.i_site1);
        iconImg1.setImageResource(iconResId1);

        String strIconId2 = (String)appContext.sgMgr.getSgValue(116);
        int iconResId2 = activity.getResources().getIdentifier(strIconId2, "drawable", R.class.getPackage().getName());
        ImageView iconImg2 = (ImageView)activity.findViewById(R.id.i_site2);
        iconImg2.setImageResource(iconResId2);
    }

    /**
     * GONE also releases the frame's layout space, unlike the INVISIBLE used for badges.
     */
    public void turnOffSiteFrame() {
        siteFrame.setVisibility(View.GONE);
    }

    public void turnOnSiteFrame() {
        siteFrame.setVisibility(View.VISIBLE);
    }

    public void turnOnNewNoticeBadge() {
        imgNewNoticeBadge.setVisibility(View.VISIBLE);
    }

    public void turnOffNewNoticeBadge() {
        imgNewNoticeBadge.setVisibility(View.INVISIBLE);
    }

    public Content getContent(){
        return current;
    }
    
    /**
     * Order matters: the old content is marked inactive and stopped before the reference moves,
     * and the new one gets its parent view before start so it can call back into this view;
     * refreshView then installs whatever view the new content returns.
     */
    public void nextContent(Content next){
        
        // Deactivate and stop the current content
        current.active = false;
        current.stop();
        
        current = next;
        
        // Activate and start the new content
        current.active = true;
        current.setParentView(this);
        current.start();
        
        refreshView();
    }

    
    void setContentView(View view){
        // Clearing first keeps at most one content view in the area; a null view leaves the area
        // empty.
        layout.removeAllViews();
        if(view!=null){
            layout.addView(view);
        }
    }

    public void refreshView() {
        setContentView(current.getView());
    }

    @Override
    public void onClick(View v) {
        // Each branch stamps its analytics event before transferring, so the stamp is recorded
        // even if the transfer changes the screen; site buttons use the static TransferState call,
        // tabs the inherited transferState. A tab set to SELECTED is disabled, so it sends no
        // click here.
        switch(v.getId()){
        case R.id.b_site1:
        	AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_8_1_SITE_PORTAL);
            TransferState.transferState(MfmStateId.COMMANDID_START_PORTALSITE);
            break;
        case R.id.b_site2:
        	AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_8_1_SITE_OTOKU);
            TransferState.transferState(MfmStateId.COMMANDID_START_VALUESITE);
            break;
        case R.id.b_tabmenu1:
        	AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_8_1_TAB_MY_SERVICE);
            transferState(MfmStateId.COMMANDID_TRANS_TAB_SERVICE_LIST);
            break;
        case R.id.b_tabmenu2:
        	AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_8_1_TAB_RECOMMEND);
            transferState(MfmStateId.COMMANDID_TRANS_TAB_BOOKMARK);
            break;
        case R.id.b_tabmenu3:
        	AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_8_1_TAB_EMONEY);
            transferState(MfmStateId.COMMANDID_TRANS_TAB_BALANCE);
            break;
        case R.id.b_tabmenu5:
        	AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_8_1_TAB_MESSAGES);
            transferState(MfmStateId.COMMANDID_TRANS_TAB_NOTICE);
            break;
        case R.id.b_tabmenu4:
        	AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_8_1_TAB_LOCK_SETTING);
            transferState(MfmStateId.COMMANDID_START_LOCKAPP);
            break;
        default:
            break;
        }
    }

    /**
     * Hides the badge and saves false, so later updateNewView calls do not show it again.
     */
    public void turnOffPortalSiteStatus() {
        imgNewPortalSite.setVisibility(View.INVISIBLE);
        ServicePreference.getInstance().savePortalSiteStatus(activity, false);
    }
    
    public void turnOffValueSiteStatus() {
        imgNewValueSite.setVisibility(View.INVISIBLE);
        ServicePreference.getInstance().saveValueSiteStatus(activity, false);
    }
    
    /**
     * Enables or disables both site buttons and, once the menu exists, every menu item by its
     * position constant.
     */
    public void setFrameEnabled(boolean isEnabled) {
        btnPortalSite.setEnabled(isEnabled);
        btnValueSite.setEnabled(isEnabled);
        if (_menu != null) {
            MenuItem disclaimerItem = _menu.getItem(MainContentView.ICLIST_MENU_ID_DISCLAIMER);
            disclaimerItem.setEnabled(isEnabled);

            MenuItem modelchangeItem = _menu.getItem(MainContentView.ICLIST_MENU_ID_MODELCHANGE);
            modelchangeItem.setEnabled(isEnabled);

            MenuItem helpItem = _menu.getItem(MainContentView.ICLIST_MENU_ID_HELP);
            helpItem.setEnabled(isEnabled);

            MenuItem changeItem = _menu.getItem(MainContentView.ICLIST_MENU_ID_SWTICHVIEW);
            changeItem.setEnabled(isEnabled);

            MenuItem updateItem = _menu.getItem(MainContentView.ICLIST_MENU_ID_UPDATE);
            updateItem.setEnabled(isEnabled);

            MenuItem memoryItem = _menu.getItem(MainContentView.ICLIST_MENU_ID_USEDMEMORY);
            memoryItem.setEnabled(isEnabled);

            MenuItem supportItem = _menu.getItem(MainContentView.ICLIST_MENU_ID_SUPPORTMENU);
            supportItem.setEnabled(isEnabled);

            MenuItem ccItem = _menu.getItem(MainContentView.ICLIST_MENU_ID_CCSETTINGS);
            ccItem.setEnabled(isEnabled);
        }
    }
    
    /**
     * The lock and notice statuses are applied in the opposite order to their parameters; each
     * button is set on its own, so the order has no effect.
     */
    public void setTabMenuStatus(
            TabStatus serviceListStatus,
            TabStatus bookmarkStatus,
            TabStatus balanceStatus,
            TabStatus lockStatus,
            TabStatus noticeStatus) {
        setTabMenuStatusInner(btnServiceListTab, serviceListStatus);
        setTabMenuStatusInner(btnBookmarkTab, bookmarkStatus);
        // Without FeliCa the balance tab is disabled whatever status the caller passes.
        if(DeviceSetting.hasFelica()){
            setTabMenuStatusInner(btnBalanceTab, balanceStatus);
        }
        else{
            setTabMenuStatusInner(btnBalanceTab, TabStatus.DISABLED);
        }
        setTabMenuStatusInner(btnNoticeTab, noticeStatus);
        setTabMenuStatusInner(btnLockTab, lockStatus);
    }

    /**
     * SELECTED marks the tab chosen but not clickable or focusable; ENABLED makes it clickable;
     * DISABLED falls to the default branch, which clears all three.
     */
    private void setTabMenuStatusInner(Button btn, TabStatus tab) {
        switch (tab) {
        case SELECTED:
            btn.setEnabled(false);
            btn.setSelected(true);
            btn.setFocusable(false);
            break;
        case ENABLED:
            btn.setEnabled(true);
            btn.setSelected(false);
            btn.setFocusable(true);
            break;
        default:
            btn.setEnabled(false);
            btn.setSelected(false);
            btn.setFocusable(false);
            break;
        }
    }

    /**
     * Sets modelchangeMenu to true only when isVisible is true and the setting read returns a
     * non-empty string; false input, an empty or null value, or a read exception all give false.
     */
    public void setChangePnlVisible(boolean isVisible, OptionsMenuFlags optionsMenuFlags) {

        boolean viewFlg = isVisible;

        if (viewFlg) {
            try {

                // The model change menu is only shown when the setting value is present
                Object ptnIdObj = appContext.sgMgr.getSgValue(138);
                if (!TextUtils.isEmpty((String) ptnIdObj)) {
                    viewFlg = true;

                } else {
                    viewFlg = false;

                }

            } catch (SgMgrException e) {
                // A failed read is logged as a warning and hides the item instead of propagating.
                viewFlg = false;
                MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.WAR, this, e);
            }
        }

        optionsMenuFlags.modelchangeMenu = viewFlg;
    }

    /**
     * Only records the flag; the item changes when setActionItemsStatus next runs.
     */
    public void setDisclaimerVisible(boolean isVisible, OptionsMenuFlags optionsMenuFlags) {

        optionsMenuFlags.disclaimerMenu = isVisible;
    }

    /**
     * Keeps the caller's object itself, so later changes to its fields also take effect; the open
     * menu is closed, and the new flags apply when onPrepareOptionsMenu next calls
     * setActionItemsStatus.
     */
    public void setOptionsMenuFlags(OptionsMenuFlags optionsMenuFlags) {
        this.optionsMenuFlags = optionsMenuFlags;

        activity.closeOptionsMenu();
    }

    public void setMainTitle(CharSequence title) {
        activity.getSupportActionBar().setTitle(title);
    }

    public void setMainTitle(int resid) {
        activity.getSupportActionBar().setTitle(resid);
    }

    public void setSubTitle(CharSequence subtitle) {
        activity.getSupportActionBar().setSubtitle(subtitle);
    }

    public void setSubTitle(int resid) {
        activity.getSupportActionBar().setSubtitle(resid);
    }

    public boolean onCreateOptionsMenu(Menu menu){

        // The credit card menu label depends on whether an account setting exists
        int ccSettingsTitleId = R.string.menu_msg_006;
        try {
            // Only whether this read throws matters; any returned value, even null, switches the
            // label to menu_msg_007.
            appContext.sgMgr.getSgValue(131);

            ccSettingsTitleId = R.string.menu_msg_007;
        }catch(SgMgrException e){}

        // The first five items stay in the overflow; the last three are requested as always-shown
        // action items.
        menu.add(0, ICLIST_MENU_ID_CCSETTINGS, 0, ccSettingsTitleId).setIcon(R.drawable.ic_opmenu_ccsettings).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        menu.add(0, ICLIST_MENU_ID_SWTICHVIEW, 0, R.string.menu_msg_002).setIcon(R.drawable.ic_opmenu_display).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, ICLIST_MENU_ID_UPDATE, 0, R.string.menu_msg_003).setIcon(R.drawable.ic_opmenu_service).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, ICLIST_MENU_ID_USEDMEMORY, 0, R.string.menu_msg_004).setIcon(R.drawable.ic_opmenu_memory).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, ICLIST_MENU_ID_SUPPORTMENU, 0, R.string.menu_msg_005).setIcon(R.drawable.ic_opmenu_support).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        
        menu.add(0, ICLIST_MENU_ID_DISCLAIMER, 0, R.string.btn_msg_044).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add(0, ICLIST_MENU_ID_MODELCHANGE, 0, R.string.btn_msg_048).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add(0, ICLIST_MENU_ID_HELP, 0, R.string.menu_msg_008).setIcon(R.drawable.ic_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        // Kept so that visibility and enabled state can be changed later outside menu callbacks.
        _menu = menu;
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        switch(item.getItemId()){
        case ICLIST_MENU_ID_SUPPORTMENU:

        	AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_8_1_OPT_MENU_SUPPORT_MENU);
            onOptionsItemSelected_SupportMenu();
            break;

        case ICLIST_MENU_ID_SWTICHVIEW:

        	AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_8_1_OPT_MENU_CHANGE_VIEW_MODE);
            onOptionsItemSelected_SwitchMenu();
            break;

        case ICLIST_MENU_ID_USEDMEMORY:

        	AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_8_1_OPT_MENU_MEMORY_USAGE);
            onOptionsItemSelected_MemoryUsage();
            break;

        case ICLIST_MENU_ID_UPDATE:

        	AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_8_1_OPT_MENU_RECREATE_SERVICES);
        	onOptionsItemSelected_Update();
            break;

        case ICLIST_MENU_ID_CCSETTINGS:

        	AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_8_1_OPT_MENU_CREDIT_CARD_SETTING);
            onOptionsItemSelected_CCSettings();
            break;

        case ICLIST_MENU_ID_DISCLAIMER:

            AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_8_1_DISCLAIMER_EMONEY);
            onDisclaimer();
            break;

        case ICLIST_MENU_ID_MODELCHANGE:

            AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_8_1_HOW_TO_CHANGE_MODEL);
            onChange();
            break;

        case ICLIST_MENU_ID_HELP:

            AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_8_1_SITE_HELP);
            onHelp();
            break;

        default:
            break;
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The first preparation happens when the menu is built, not when the user opens it, so
        // only later calls count as openings.
        if (_isFirstPrepareOptionsMenu) {
            // The first preparation is not stamped
            _isFirstPrepareOptionsMenu = false;
        } else {
            AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_8_1_OPTIONS_MENU);
        }

        setActionItemsStatus();
        
        // Returning false when every item is hidden keeps the menu from appearing at all.
        return menu.hasVisibleItems();
    }
    
    /**
     * Updates the visibility of the option menu items.
     */
    public void setActionItemsStatus() {
        
        // Local copies let chip checks override the flags without writing back to a shared flags
        // object.
        boolean isCcSettings = optionsMenuFlags.ccSettings;
        boolean isUsedMemory = optionsMenuFlags.usedMemory;
        
        // Hide the items whose chip is missing or in error
        if (errorList.hasUiccError() || !DeviceSetting.hasUicc()) {
            isCcSettings = false;
        }
        if (errorList.hasFelicaError() || !DeviceSetting.hasFelica()) {
            isUsedMemory = false;
        }
        
        if(_menu != null) {
            MenuItem disclaimerItem = _menu.getItem(MainContentView.ICLIST_MENU_ID_DISCLAIMER);
            disclaimerItem.setVisible(optionsMenuFlags.disclaimerMenu);
            
            MenuItem modelchangeItem = _menu.getItem(MainContentView.ICLIST_MENU_ID_MODELCHANGE);
            modelchangeItem.setVisible(optionsMenuFlags.modelchangeMenu);

            MenuItem helpItem = _menu.getItem(MainContentView.ICLIST_MENU_ID_HELP);
            helpItem.setVisible(optionsMenuFlags.helpMenu);
            
            MenuItem changeItem = _menu.getItem(MainContentView.ICLIST_MENU_ID_SWTICHVIEW);
            changeItem.setVisible(optionsMenuFlags.switchView);
            
            MenuItem updateItem = _menu.getItem(MainContentView.ICLIST_MENU_ID_UPDATE);
            updateItem.setVisible(optionsMenuFlags.update);
            
            MenuItem memoryItem = _menu.getItem(MainContentView.ICLIST_MENU_ID_USEDMEMORY);
            memoryItem.setVisible(isUsedMemory);
            
            MenuItem supportItem = _menu.getItem(MainContentView.ICLIST_MENU_ID_SUPPORTMENU);
            supportItem.setVisible(optionsMenuFlags.supportMenu);
            
            MenuItem ccItem = _menu.getItem(MainContentView.ICLIST_MENU_ID_CCSETTINGS);
            ccItem.setVisible(isCcSettings);
        }
        
    }

    /**
     * Closes this activity with the recreate result code, leaving the rebuild of the service list
     * to the caller of the activity.
     */
    public void onOptionsItemSelected_Update(){
        activity.setResult(ServiceMainActivity.RESULT_CODE_SERVICELIST_RECREATE);
        activity.finish();
    }

    public void onOptionsItemSelected_SwitchMenu(){
        transferState(MfmStateId.COMMANDID_SWITCH_VIEWTYPE);
    }

    public void onOptionsItemSelected_MemoryUsage(){
        transferState(MfmStateId.COMMANDID_START_MEMORYUSAGE);
    }

    public void onOptionsItemSelected_SupportMenu(){
        transferState(MfmStateId.COMMANDID_START_SUPPORTMENU);
    }

    public void onOptionsItemSelected_CCSettings(){
        transferState(MfmStateId.COMMANDID_START_CCLIST);
    }

    public void onConfigurationChanged(Configuration newConfig){
        current.onConfigurationChanged(newConfig);
    }

    public void onChange(){
        TransferState.transferState(MfmStateId.COMMANDID_START_MODELCHANGE);
    }

    public void onHelp(){
        TransferState.transferState(MfmStateId.COMMANDID_START_HELP);
    }

    public void onDisclaimer(){
        TransferState.transferState(MfmStateId.COMMANDID_START_BALANCE_DISCLAIMER);
    }

    /**
     * The current content's destroy is run first with any exception ignored, so the switch to
     * NullContent (which stops the old content) and the three background stops always run.
     */
    public void onActivityDestroy() {
        super.onActivityDestroy();

        try {
            current.onActivityDestroy();
        }
        catch (Exception e){
        }

        nextContent(new Content.NullContent(activity));

        cfl.stopRssUpdateCheck();
        cfl.stopBookmarkList();

        cfl.stopGetBalanceInfo();
    }

    /**
     * Each date is saved only when it is non-null and differs from the stored one; a null argument
     * leaves its stored date unchanged.
     */
    void checkUpdateDate(String newLatestPortalUpdateDate, String newLatestGainUpdateDate) {
        ServicePreference sPreference = ServicePreference.getInstance();
        if(newLatestPortalUpdateDate != null) {
            String portalUpdateDate = sPreference.loadPortalSiteUpdateDate(activity);
            if(!portalUpdateDate.equals(newLatestPortalUpdateDate)) {
                sPreference.savePortalSiteUpdateDate(activity, newLatestPortalUpdateDate);
            }
        }
        if(newLatestGainUpdateDate != null) {
            String valueUpdateDate = sPreference.loadValueSiteUpdateDate(activity);
            if(!valueUpdateDate.equals(newLatestGainUpdateDate)) {
                sPreference.saveValueSiteUpdateDate(activity, newLatestGainUpdateDate);
            }
        }
    }

    /**
     * Only turns badges on; hiding them happens in the turnOff methods, which also clear the saved
     * status.
     */
    void updateNewView() {
        if(true == ServicePreference.getInstance().loadPortalSiteStatus(activity)) {
            imgNewPortalSite.setVisibility(View.VISIBLE);
        }
        if(true == ServicePreference.getInstance().loadValueSiteStatus(activity)) {
            imgNewValueSite.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each resume requests a notice update through a state transfer.
     */
    public void onActivityResume() {    
        TransferState.transferState(MfmStateId.COMMANDID_TRANS_UPDATE_NOTICE);
    }
    
    /**
     * Delegates to the current content, so the value changes with each nextContent call.
     */
    public int getSenderId() {
        return current.getSenderId();
    }
    
    public String toString(){
        return "MainFrameView["+current+"]";
    }

    public int getFunctionCode() {
        return 16;
    }

    public int getClassCode() {
        return 63;
    }
}
