/*
 * Shows the credit-card list for a CreditCardDrawStructure. On creation it either shows a warning
 * dialog, when the structure carries an earlier enable-wireless warning, or shows a progress
 * dialog while the card agent loads the list. The completion callback dismisses the progress
 * dialog and passes the list and state to showCCList. That method may show an access-error
 * warning, then fills the ListView through CCListAdapter or shows an empty-list message. Tapping a
 * card shown as invalid opens a confirm dialog, whose OK button posts a state change through the
 * structure.
 */
package com.pelsaria.mfm.main.view.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsaria.mfm.main.R;
import com.pelsaria.mfm.main.policy.analysis.AnalysisManager;
import com.pelsaria.mfm.main.policy.analysis.MfmStamp;
import com.pelsaria.mfm.main.presenter.agent.CreditCardFuncAgent;
import com.pelsaria.mfm.main.presenter.agent.CreditCardInfoAgent;
import com.pelsaria.mfm.main.presenter.structure.CloseDrawStructure;
import com.pelsaria.mfm.main.presenter.structure.CreditCardDrawStructure;
import com.pelsaria.mfm.main.presenter.structure.Structure;

import java.util.List;

public class CCSettingListFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated outside the try block so a layout is still returned if setting up the dialog or
        // the load throws.
        View layout = inflater.inflate(R.layout.fragment_cclist, container, false);
        try {
            Structure st = getStructure();
            // A missing structure or one of another type leaves the empty layout, with no dialog
            // and no load.
            if(st != null && st instanceof CreditCardDrawStructure) {
                final CreditCardDrawStructure structure = (CreditCardDrawStructure)st;
                if(structure.isWarningPreviousEnableWirelessProcess()) {
                    // 警告：PaySettingFunc#enableWirelessProcess()の直後にアプリを呼べない場合は警告表示
                    CustomDialogFragment warningDialog = showWarningDialog(getString(R.string.dlg_warning_cannot_uicc_access, structure.getGpasErrorInfo()));
                    stampWithJudgeActivityState(MfmStamp.Event.SCREEN_WARNING, "dlg_warning_cannot_uicc_access", structure.getGpasErrorInfo());
                    // OK closes the screen through the structure; in this branch the card list is
                    // never requested.
                    warningDialog.setPositiveButtonListener(new CustomDialogFragment.OnClickListener() {

                        @Override
                        public boolean onClick() {
                            try {
                                structure.actClose();
                            } catch (Exception ex) {
                                notifyException(ex);
                            }
                            return true;
                        }
                    });
                } else {
                    // クレジットカードアプリ一覧情報のプログレス表示
                    final CustomDialogFragment dialog = DialogFactory.createCircleProgressDialog(getContext());
                    // The progress dialog is held in a final local so the completion callback can
                    // dismiss it before showCCList draws the result.
                    structure.getCreditCardFunc().orderInfoList(new CreditCardFuncAgent.CreditCardInfoListener() {
                        @Override
                        public void onComplete(List<CreditCardInfoAgent> list, CreditCardFuncAgent.CreditCardInfoListener.CompleteState state) {
                            try {
                                dialog.dismiss();
                                showCCList(list, state);
                            } catch (Exception ex) {
                                notifyException(ex);
                            }
                        }
                    });
                    stampWithJudgeActivityState(MfmStamp.Event.SCREEN_W1_09_01);
                    showNormalDialog(dialog);
                }
            }

        } catch (Exception ex) {
            notifyException(ex);
        }
        return layout;
    }

    /**
     * Records the list screen stamp, warns on a UICC access error, then fills the list or the
     * empty message. The warning does not stop the list from being drawn, so an error that arrives
     * with cards shows both.
     */
    private void showCCList(List<CreditCardInfoAgent> list, CreditCardFuncAgent.CreditCardInfoListener.CompleteState state){
        stampWithJudgeActivityState(MfmStamp.Event.SCREEN_W1_09_02);

        // A null state skips the error check; only ACCESS_ERROR opens a dialog, and any other UICC
        // state goes straight on to the list.
        if(state != null) {
            switch (state.getUiccState()) {
                case ACCESS_ERROR:
                    // 警告：クレジットカードアプリ一覧の取得に失敗した場合は警告表示
                    final CustomDialogFragment warningDialog = showWarningDialog(getString(R.string.dlg_warning_cannot_uicc_access, state.getGpasErrorInfo()));
                    stampWithJudgeActivityState(MfmStamp.Event.SCREEN_WARNING, "dlg_warning_cannot_uicc_access", state.getGpasErrorInfo());
                    warningDialog.setPositiveButtonListener(new CustomDialogFragment.OnClickListener() {

                        @Override
                        public boolean onClick() {
                            try {
                                // The structure is read again at click time and closed only if it
                                // is a CloseDrawStructure.
                                Structure st = getStructure();
                                if (st instanceof CloseDrawStructure) {
                                    final CloseDrawStructure structure = (CloseDrawStructure)st;
                                    structure.actClose();
                                }
                            } catch (Exception ex) {
                                notifyException(ex);
                            }
                            return true;
                        }
                    });
                    break;
            }
        }

        // A null or empty list shows the warning text instead; for example, ACCESS_ERROR with an
        // empty list shows both the dialog and the empty-list message.
        if(list != null && !list.isEmpty()) {
            // getView() returns this fragment's root, the layout returned from onCreateView.
            ListView listView = (ListView)getView().findViewById(R.id.lv_ccservicelist);
            listView.setFocusableInTouchMode(false);
            CCListAdapter ccListAdapter = new CCListAdapter(getActivity(), list);
            listView.setAdapter(ccListAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        ListView listView = (ListView)parent;
                        // The item comes from CCListAdapter.getItem, so it is the
                        // CreditCardInfoAgent at that position in the loaded list.
                        CreditCardInfoAgent info = (CreditCardInfoAgent)listView.getItemAtPosition(position);

                        showChangeCCSettingDialog(info);
                    } catch (Exception ex) {
                        notifyException(ex);
                    }
                }
            });

        } else {
            TextView warningText = (TextView)getView().findViewById(R.id.tv_warning_massage_text);
            warningText.setVisibility(View.VISIBLE);
            warningText.setText(R.string.warning_cclist_empty);
        }
    }

    /**
     * Only cards whose wireless flag is off get a dialog, the same cards the adapter labels
     * invalid; tapping an enabled card does nothing.
     */
    private void showChangeCCSettingDialog(final CreditCardInfoAgent info){

        if (!info.isWirelessEnable()) {
            final CustomDialogFragment dialog = DialogFactory.createSelectDialog(getContext());
            Bitmap icon = info.getIcon();
            dialog.setIcon(icon);
            dialog.setTitle(getContext().getString(R.string.toolbar_title_cc_setting));
            dialog.setText(getContext().getString(R.string.dlg_text_cc_setting_change, info.getName()));
            // Cancel only dismisses the dialog and posts no event.
            dialog.setNegativeButtonListener(new CustomDialogFragment.OnClickListener() {
                @Override
                public boolean onClick() {
                    try {
                        dialog.dismiss();
                    } catch (Exception ex) {
                        notifyException(ex);
                    }
                    return true;
                }
            });
            dialog.setPositiveButtonListener(new CustomDialogFragment.OnClickListener() {

                @Override
                public boolean onClick() {
                    // The action stamp is recorded before the try, so it is logged even if
                    // dismissing or posting fails.
                    AnalysisManager.stamp(MfmStamp.Event.ACTION_CHANGE_CC_ENABLED);
                    try {
                        dialog.dismiss();

                        Structure st = getStructure();
                        // The structure is fetched at click time; if it is no longer a
                        // CreditCardDrawStructure, the dialog closes without posting a change.
                        if (st != null && st instanceof CreditCardDrawStructure) {
                            final CreditCardDrawStructure structure = (CreditCardDrawStructure) st;
                            structure.actActivationService(info);
                        }

                    } catch (Exception ex) {
                        notifyException(ex);
                    }
                    return true;
                }
            });
            // The screen stamp carries the tapped card as extra data.
            AnalysisManager.stamp(MfmStamp.Event.SCREEN_W1_09_03, info);
            showNormalDialog(dialog);
        }
    }

    /**
     * クレジットカード名、アイコン、利用可／不可一覧表示用のAdapter.
     * Listラベルの利用可／不可は非タップ用の表示項目として使用.
     */
    public class CCListAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;
        /**
         * Held by reference; getCount, getItem and getView all index this list, and getItemId
         * returns the position itself.
         */
        private List<CreditCardInfoAgent> mCCInfoList = null;

        /**
         * constructor
         *
         * @param context
         * @param dataList
         */
        public CCListAdapter(Context context, List<CreditCardInfoAgent> dataList) {
            super();
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mCCInfoList = dataList;
        }

        @Override
        public int getCount() {
            return mCCInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCCInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The TargetApi annotation only tells lint that this method is meant for JELLY_BEAN and
         * later; it does not change behavior.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                CCListViewHolder viewHolder = null;
                CreditCardInfoAgent CCInfo = mCCInfoList.get(position);

                // A new row is inflated and its holder is stored as the view tag. A recycled row
                // reuses that holder, so the view lookups run once per row view rather than on
                // every bind.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.list_item_ccservice, parent, false);
                    viewHolder = new CCListViewHolder(convertView);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (CCListViewHolder)convertView.getTag();
                }
                updateListItem(viewHolder, CCInfo);
            } catch (Exception e) {
                // On an exception it is reported and convertView is returned as it stands, so a
                // recycled row can keep the previous card's contents.
                notifyException(e);
            }
            return convertView;
        }

        private void updateListItem(CCListViewHolder viewHolder, CreditCardInfoAgent CCInfo) {
            // Every field is set on each bind, including the empty name, because a recycled holder
            // keeps whatever the previous card set.
            Bitmap bitmap = CCInfo.getIcon();
            viewHolder.mServiceIcon.setImageBitmap(bitmap);

            String name = CCInfo.getName();
            // A null or empty name shows no name, not the one a recycled row still holds.
            if (name != null && !name.isEmpty()) {
                viewHolder.mServiceName.setText(name);
            } else {
                viewHolder.mServiceName.setText("");
            }

            // Enabled cards get the valid label with both text views enabled; the others get the
            // invalid label with both disabled.
            if(CCInfo.isWirelessEnable()){
                viewHolder.mEnableText.setText(R.string.button_text_cclist_valid);
                viewHolder.mServiceName.setEnabled(true);
                viewHolder.mEnableText.setEnabled(true);
            }else {
                viewHolder.mEnableText.setText(R.string.button_text_cclist_invalid);
                viewHolder.mServiceName.setEnabled(false);
                viewHolder.mEnableText.setEnabled(false);
            }
        }

        /**
         * アイコン、クレジットカード名、利用可/不可のViewHolder
         */
        public class CCListViewHolder {
            /**
             * Keeps the row's views so getView can rebind without looking them up again.
             */
            public View mView;
            public ImageView mServiceIcon;
            public TextView mServiceName;
            public TextView mEnableText;

            /**
             * constructor
             *
             * @param view
             */
            public CCListViewHolder(View view) {
                // The IDs are resolved once, against a row inflated from list_item_ccservice.
                mView = view;
                mServiceIcon = (ImageView)view.findViewById(R.id.iv_ccservice_icon);
                mServiceName = (TextView)view.findViewById(R.id.tv_ccservice_name);
                mEnableText = (TextView)view.findViewById(R.id.tv_ccservice_enable);
            }
        }
    }
}
