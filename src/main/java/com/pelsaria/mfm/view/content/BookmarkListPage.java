/*
 * Shows one pager page of bookmarks as a list, with category header rows mixed in, and moves to
 * the bookmark confirmation state when a bookmark row is tapped. setBookmarkList flattens
 * BookmarkItems into BookmarkViewItems, adding a header whenever the category id changes. The
 * inner ListItemAdapter renders that flat list with two row layouts. MessageHelper is built over
 * the same view and carries the messages the owning content adds. Exceptions from taps or row
 * rendering are logged, and the logged id is sent to transferFatalError.
 */
package com.pelsaria.mfm.view.content;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.MfmTransferData_BookmarkInfo;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfm.view.Page;
import com.pelsaria.mfm.view.ViewUtil;
import com.pelsaria.mfmctrl.data.BookmarkItem;

import java.util.ArrayList;
import java.util.List;

// ブックマーク一覧ページ
public class BookmarkListPage extends Page implements AdapterView.OnItemClickListener {
    /**
     * Built over this page's view in the constructor. The owning content adds and clears messages
     * through getMessageHelper.
     */
    protected MessageHelper messageHelper;

    private ListItemAdapter adapter;
    private ListView listView;
    /**
     * Flat row list read by the adapter. setBookmarkList replaces it whole rather than editing it
     * in place. It starts empty, so isListEmpty is true before the first fill.
     */
    private List<BookmarkViewItem> bookmarkList = new ArrayList<BookmarkViewItem>();

    public BookmarkListPage(Activity activity, String id, String title) {
        super(activity, id, title);
        
        view = inflater.inflate(R.layout.content_listview, null);

        listView = (ListView) view.findViewById(R.id.lv_content_list);
        adapter = new ListItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        messageHelper = new MessageHelper(activity, view);
    }
    
    /**
     * A header row is added whenever bookmarkCategoryId differs from the previous item's, so the
     * input should be grouped by category. Example: category ids a, a, b, a give header a, two
     * bookmarks, header b, one bookmark, header a, one bookmark.
     */
    public void setBookmarkList(List<BookmarkItem> list) {
        List<BookmarkViewItem> cbList = new ArrayList<BookmarkViewItem>();

        String category = "";
        for (BookmarkItem item : list) {
            if (!category.equals(item.bookmarkCategoryId)) {
                cbList.add(new BookmarkViewItem(item.bookmarkCategoryName));
                category = item.bookmarkCategoryId;
            }
            cbList.add(new BookmarkViewItem(item));
        }

        bookmarkList = cbList;
        // The adapter is told to refresh after the list reference is swapped.
        notifyDataSetChanged();
    }
    
    @Override
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * ブックマークが存在しないか判定する
     * @return boolean true：ブックマークなし、false：ブックマークあり
     */
    public boolean isListEmpty() {
        // Header rows are added only together with a bookmark, so this is true exactly when the
        // last list given had no items.
        return bookmarkList.isEmpty();
    }

    public MessageHelper getMessageHelper() {
        return messageHelper;
    }

    /**
     * リストボタンがタップされた
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Ignores positions beyond the current row list.
            if (position < bookmarkList.size()) {
                // 表示中のページ以外の場合はタップ無効を行う
                String curId = pagerHelper.getCurrentPageId();
		
                if (this.getId().equals(curId)) {
                    BookmarkViewItem bookmarkViewItem = bookmarkList.get(position);
                    // Header rows are also disabled by the adapter, so only bookmark rows lead to
                    // a transfer.
                    if (bookmarkViewItem.viewType != BookmarkViewItem.VIEW_TYPE_CATEGORY) {
                        BookmarkItem bookmarkItem = bookmarkViewItem.bookmark;
                        AnalysisManager.stamp(MfmStamp.Event.ACTION_CID_2_3_LIST_ITEM_CLICK, bookmarkItem);
                        
                        MfmTransferData_BookmarkInfo trData = new MfmTransferData_BookmarkInfo();
                        trData.bookmark = bookmarkItem;
                        
                        // The tapped BookmarkItem travels to the confirmation state inside an
                        // MfmTransferData_BookmarkInfo.
                        transferState(MfmStateId.COMMANDID_TRANS_BOOKMARK_CONF, trData);
                    } 
                }
            }
        } catch (Exception e) {
            // The id returned by logMgr.out is handed to transferFatalError.
            String errorId = appContext.logMgr.out(LogMgr.CatExp.ERR, this, e);
            transferFatalError(errorId);
        }
    }

    /**
     * Holds a row's child views, looked up once at inflation and stored as the row's tag. Category
     * rows set only tvCategory; bookmark rows set the other four fields.
     */
    static class ViewHolder {
        ImageView ivSvcIcon;
        ImageView ivSvcNew;
        TextView tvSvcName;
        TextView tvSvcProvider;
        TextView tvCategory;
    };

    protected class ListItemAdapter extends BaseAdapter {

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Header rows report disabled, so ListView does not click or select them.
         */
        @Override
        public boolean isEnabled(int position) {
            return bookmarkList.get(position).viewType == BookmarkViewItem.VIEW_TYPE_BOOKMARK;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the 0 or 1 constant from BookmarkViewItem, matching the count of 2.
            // ListView therefore recycles a row only into a position with the same layout, so the
            // holder's fields match.
            return bookmarkList.get(position).viewType;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            // Reports zero rows once the activity is finishing, so nothing more is rendered during
            // teardown.
            return activity.isFinishing() ? 0 : bookmarkList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                BookmarkViewItem viewItem = bookmarkList.get(position); 
                ViewHolder vh;

                // A new row is inflated with the layout for its type. A recycled row reuses the
                // holder stored in its tag.
                if (convertView == null) {
                    vh = new ViewHolder();
                    if (viewItem.viewType == BookmarkViewItem.VIEW_TYPE_CATEGORY) {
                        convertView = activity.getLayoutInflater().inflate(R.layout.item_category, null);
                        vh.tvCategory = (TextView) convertView.findViewById(R.id.tv_category_name);
                    } else {
                        convertView = activity.getLayoutInflater().inflate(R.layout.item_bookmark, null);
                        vh.ivSvcIcon = (ImageView) convertView.findViewById(R.id.iv_bookmark_icon); 
                        vh.tvSvcName = (TextView) convertView.findViewById(R.id.tv_bookmark_name);
                        vh.tvSvcProvider = (TextView) convertView.findViewById(R.id.tv_bookmark_provider);
                        vh.ivSvcNew = (ImageView) convertView.findViewById(R.id.iv_bookmark_new);
                    }
                    convertView.setTag(vh);
                } else {
                    vh = (ViewHolder) convertView.getTag();
                }
                if (!activity.isFinishing()) {
                    if (viewItem.viewType == BookmarkViewItem.VIEW_TYPE_CATEGORY) {
                        vh.tvCategory.setText(viewItem.category);
                    } else {
                        BookmarkItem item = viewItem.bookmark;
                        vh.tvSvcName.setText(item.serviceName);
                        vh.tvSvcProvider.setText(item.serviceProviderName);
                        ViewUtil.setImage(vh.ivSvcIcon, new ViewUtil.BookmarkIconDataGetter(), item.serviceId);

                        String statusKind = item.bookmarkStatusKind;
                        // The badge depends on the last character of bookmarkStatusKind. Example:
                        // "01" shows it, "10" hides it. INVISIBLE keeps the badge's space, so the
                        // row layout does not shift.
                        if (statusKind.charAt(statusKind.length() - 1) == '1') {
                            vh.ivSvcNew.setVisibility(View.VISIBLE);
                        } else {
                            vh.ivSvcNew.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
                // Logs through the MfmAppData singleton's logger and turns the error into a
                // fatal-error transition; the row view is still returned.
                String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, BookmarkListPage.this, e);
                transferFatalError(errorId);
            }
            return convertView;
        }
    }

    /**
     * One entry of the flat list. A header carries only category and a bookmark row carries only
     * bookmark; viewType tells which field is set.
     */
    static class BookmarkViewItem {
        /**
         * These values are also the adapter's view types, so they must stay within 0 to
         * getViewTypeCount() - 1.
         */
        static final int VIEW_TYPE_CATEGORY = 0;
        static final int VIEW_TYPE_BOOKMARK = 1;

        int viewType;
        String category = null;
        BookmarkItem bookmark = null;

        BookmarkViewItem(BookmarkItem bookmark) {
            this.bookmark = bookmark;
            this.viewType = VIEW_TYPE_BOOKMARK;
        }

        BookmarkViewItem(String category) {
            this.category = category;
            this.viewType = VIEW_TYPE_CATEGORY;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("BookmarkItem[");
            sb.append(",");
            sb.append(viewType);
            sb.append(",");
            sb.append((viewType == VIEW_TYPE_CATEGORY) ? category : bookmark);
            sb.append("]");
            return sb.toString();
        }
    }

    /**
     * FunctionCodeを取得する
     */
    @Override
    public int getFunctionCode() {
        // Same function code 16 as the other contents and pages in this package.
        return 16;
    }
    
    /**
     * ClassCodeを取得する
     */
    @Override
    public int getClassCode() {
        // Fixed class code for this page.
        return 88;
    }

}
