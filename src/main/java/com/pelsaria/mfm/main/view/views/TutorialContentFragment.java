/*
 * Shows one tutorial page. A caller first supplies the page and the controlling structure through
 * setParameter, then onCreateView inflates that page's layout. The last page's start button ends
 * the tutorial by structure type: it starts the app for the first-run tutorial and closes the
 * anytime tutorial. On each page the annotation text is hidden when it is empty.
 */
package com.pelsaria.mfm.main.view.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelsaria.mfm.main.R;
import com.pelsaria.mfm.main.policy.analysis.AnalysisManager;
import com.pelsaria.mfm.main.policy.analysis.MfmStamp;
import com.pelsaria.mfm.main.presenter.structure.Structure;
import com.pelsaria.mfm.main.presenter.structure.TutorialAnytimeDrawStructure;
import com.pelsaria.mfm.main.presenter.structure.TutorialFirstDrawStructure;

/**
 * チュートリアル共通処理を集約したクラスです.
 *
 *
 */
public class TutorialContentFragment extends BaseFragment{

    /**
     * チュートリアルのページ番号
     */
    private PAGE mPageNumber;

    /**
     * チュートリアルの制御Structure
     */
    private Structure mStructure;

    /**
     * チュートリアルの表示View
     */
    private View mTutorialPageView;

    /**
     * 表示するページと制御Structureを設定します.
     *
     * @param pageNumber
     * 指定のページ
     */
    public void setParameter(PAGE pageNumber, Structure structure) {
        // Must be called before onCreateView, which reads both fields directly.
        mPageNumber = pageNumber;
        mStructure = structure;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If mPageNumber is null the switch throws a NullPointerException; the catch reports it
        // and the method then returns null.
        try {
            //制御層から渡されたPageNumberをもとにチュートリアル画面を制御します
            switch ( mPageNumber ) {
                case PAGE_1:
                    mTutorialPageView = inflater.inflate(R.layout.tutorial1, container, false);
                    break;
                case PAGE_2:
                    mTutorialPageView = inflater.inflate(R.layout.tutorial2, container, false);
                    break;
                case PAGE_3:
                    mTutorialPageView = inflater.inflate(R.layout.tutorial3, container, false);
                    break;
                case PAGE_4:
                    mTutorialPageView = inflater.inflate(R.layout.tutorial4, container, false);
                    break;
                case PAGE_5:
                    mTutorialPageView = inflater.inflate(R.layout.tutorial5, container, false);
                    // Only page 5 wires a button; the other pages are layout only.
                    Button button = (Button) mTutorialPageView.findViewById(R.id.start_app_button);
                    button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                //チュートリアルのStructure種別をもとに処理切替
                                switch (mStructure.getType()) {
                                    case TUTORIAL_FIRST:
                                        // Finishing the first-run tutorial is stamped before the
                                        // start event is posted; the anytime tutorial records no
                                        // such stamp and only closes.
                                        AnalysisManager.stamp(MfmStamp.Event.ACTION_TUTORIAL_FINISH);
                                        // The cast relies on the type tag matching the class,
                                        // since TutorialFirstDrawStructure constructs itself with
                                        // TUTORIAL_FIRST.
                                        TutorialFirstDrawStructure tutorialFirstDrawStructure = (TutorialFirstDrawStructure)mStructure;
                                        tutorialFirstDrawStructure.actStart();
                                        break;
                                    case TUTORIAL_ANYTIME:
                                        TutorialAnytimeDrawStructure tutorialAnytimeDrawStructure = (TutorialAnytimeDrawStructure)mStructure;
                                        tutorialAnytimeDrawStructure.actClose();
                                        break;
                                    default:
                                        // Any other type is treated as an error and reported by
                                        // the catch, so the button then has no visible effect.
                                        throw new IllegalArgumentException("ErrorType is not correct value :" + mStructure.getType());
                                }

                            } catch (Exception ex) {
                                notifyException(ex);
                            }
                        }
                    });
                    break;
            }

            // チュートリアルの補足の文言がない場合、補足をGONEにします
            if (mTutorialPageView != null) {
                TextView annotation = (TextView) mTutorialPageView.findViewById(R.id.tutorial_annotation);
                // The annotation stays visible only when its layout text is non-empty; an empty
                // tutorial_annotation is set to GONE so it takes no space, and a page without that
                // view is left alone.
                if (annotation != null && annotation.getText().toString().isEmpty()) {
                    annotation.setVisibility(View.GONE);
                } else if (annotation != null) {
                    annotation.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception ex) {
            notifyException(ex);
        }
        return mTutorialPageView;
    }

    /**
     * ページ番号enum<br>
     * ページ遷移の条件式に使用します.
     *
     */
    public enum PAGE {
        /**
         * Each constant selects one layout in onCreateView, tutorial1 through tutorial5, in this
         * order.
         */
        PAGE_1,
        PAGE_2,
        PAGE_3,
        PAGE_4,
        PAGE_5
    }

}
