/*
 * Builds a paged tutorial screen. For each layout id in the tutorial_pages_list typed array, it
 * inflates a page, wires that page's optional next and skip buttons, and adds an indicator dot
 * tagged with the page index. MainPagerAdapter serves the inflated pages to the ViewPager. The
 * pager's page-change callback repaints the dots so only the dot whose tag equals the selected
 * position shows as on. Tapping a dot jumps to its page, next advances one page, and skip records
 * a finish event and transfers back.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnview.BaseWindowView;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.main.R;

import java.util.ArrayList;
import java.util.Iterator;

public class TutorialView extends BaseWindowView {
	/**
	 * Pages stored in typed-array order, so a page's list index is its pager position. The list is
	 * filled only in the constructor.
	 */
	private ArrayList<View> _pageList = new ArrayList<View>();
	/**
	 * Indicator layouts in the same order as _pageList. Each one's tag holds its index as a boxed
	 * Integer.
	 */
	private ArrayList<LinearLayout> _indList = new ArrayList<LinearLayout>();
	private ViewPager _viewPager = null;

	public TutorialView(Activity activity) {
        super(activity);
        AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_9_11,0);
        activity.setContentView(R.layout.win_tutorial);

        ViewGroup indicatorView = (ViewGroup) activity.findViewById(R.id.vg_indicator_frame);

        TypedArray ids = activity.getResources().obtainTypedArray(R.array.tutorial_pages_list);
        for (int i=0; i < ids.length(); i++){
        	 View pageView = activity.getLayoutInflater().inflate(ids.getResourceId(i, 0), null);
        	 _pageList.add(pageView);

        	 View nextButton = pageView.findViewById(R.id.tutorial_next);
        	 View skipButton = pageView.findViewById(R.id.tutorial_skip);

        	 // A page layout lacking either id gives null from findViewById and simply gets no
        	 // listener for that button.
        	 if (nextButton != null) {
        	 	nextButton.setOnClickListener(new TutorialView.ButtonInPageClickListener());
        	 }

        	 if (skipButton != null) {
        	 	skipButton.setOnClickListener(new TutorialView.ButtonInPageClickListener());
        	 }

        	 LinearLayout ll = new LinearLayout(activity);

        	 // 最初のページ時はインディケータのONを表示
        	 if (i == 0) {
        		 ll = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.indicator_on, null);
	        } else {
    			ll = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.indicator_off, null);
	        }

        	 // The same listener class serves as the dot's click handler, which reads the tag set
        	 // just below to choose the page.
        	 ll.setOnClickListener(new TutorialView.OnViewPagerChangeListener());
        	 ll.setTag(i);
        	 indicatorView.addView(ll);
        	 _indList.add(ll);
        }
        // The TypedArray is only needed while inflating the pages, so it is recycled right after
        // the loop.
        ids.recycle();

        MainPagerAdapter adapter = new MainPagerAdapter(activity);
        _viewPager = (ViewPager) activity.findViewById(R.id.vp_contents);
        _viewPager.setAdapter(adapter);

        // The page-change listener is added after this call, so the first dot's on state comes
        // from the i == 0 inflate choice, not from onPageSelected.
        _viewPager.setCurrentItem(0);

        _viewPager.addOnPageChangeListener(new TutorialView.OnViewPagerChangeListener());
	}

	@Override
	public int getFunctionCode() {
		return 16;
	}

	@Override
	public int getClassCode() {
		return 103;
	}

	/**
	 * Returns the same pre-inflated View objects rather than creating new ones. destroyItem only
	 * detaches a page, so the same View is re-added when the page returns, and isViewFromObject
	 * compares identity.
	 */
	public class MainPagerAdapter extends PagerAdapter {

		public MainPagerAdapter(Context context)
		{
		}

		@Override
		public Object instantiateItem(ViewGroup container, int pagePosition) {
			View view = _pageList.get(pagePosition);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int pagePosition, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return _pageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	protected class OnViewPagerChangeListener implements ViewPager.OnPageChangeListener, View.OnClickListener {
		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Records the screen event with the newly selected position each time a page is
			// selected.
			AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_9_11,position);
			try {
				for (Iterator<LinearLayout> it = _indList.iterator(); it.hasNext();) {
					LinearLayout ll = it.next();

					// Expects the indicator layout's first child to be an ImageView. If it is not,
					// the cast throws and the catch below routes to a fatal error.
					ImageView iv = (ImageView) ll.getChildAt(0);

					// すべて一旦OFFにする
					iv.setImageResource(R.drawable.ic_indicator_off);

					// 選択されていたらONにする
					if ((Integer) ll.getTag() == position) {
						// For example, with three dots and position 2, the dots tagged 0 and 1
						// stay off and the dot tagged 2 turns on.
						iv.setImageResource(R.drawable.ic_indicator_on);
					}
				}
			} catch (Exception e) {
				String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR,TutorialView.this, e);
				transferFatalError(errorId);
			}
		}

		@Override
		public void onClick(View view) {
			try {
				// タグからページ番号を取得し、ページ変更
				_viewPager.setCurrentItem((Integer) view.getTag());
			} catch (Exception e) {
				String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR,TutorialView.this, e);
				transferFatalError(errorId);
			}
		}
	}

	protected class ButtonInPageClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
	            switch(v.getId()) {
		            case R.id.tutorial_next:
						// On the last page this asks for one past the end, which ViewPager clamps
						// to the last index, so the page does not change.
						_viewPager.setCurrentItem(_viewPager.getCurrentItem() + 1);
						break;
					case R.id.tutorial_skip:
						// The finish event is stamped before leaving the tutorial through the back
						// transfer.
						AnalysisManager.stamp(MfmStamp.Event.ACTION_WID_9_11_FINISH);
						transferState(MfmStateId.COMMANDID_TRANS_BACK_NOERROR);
						break;
					default:
						break;
	            }
			} catch (Exception e) {
				String errorId = MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR,TutorialView.this, e);
				transferFatalError(errorId);
            }
		}
	}
}
