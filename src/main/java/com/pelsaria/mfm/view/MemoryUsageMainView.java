/*
 * Builds a memory usage screen from a MfmTransferData_MemoryInfo, all within the constructor. More
 * than MAX_SYSTEM_INDEX entries end in a fatal error. Otherwise the layout is set and one inflated
 * row per entry is appended to a LinearLayout. Each row shows the system name, found in
 * felicaSysInfoMgr by the entry's hex system code, along with a used/total block text and a
 * ProgressBar. The bar above the list is shown only when DeviceSetting.hasUicc() is true.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelsaria.analysis.AnalysisManager;
import com.pelsaria.analysis.MfmStamp;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.cmnview.BaseWindowView;
import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.MfmTransferData_MemoryInfo;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfmlib.DeviceSetting;
import com.pelsaria.mfmlib.MfmAppContext;

/**
 * MFI メモリ使用量通知画面のクラス<br>
 * 
 */
public class MemoryUsageMainView extends BaseWindowView implements
        FunctionCodeInterface {

    /**
     * 機能コード
     */
    protected static final int CODESTR_BASEMENT = 16;

    /**
     * システム数の上限
     */
    public static final int MAX_SYSTEM_INDEX = 15;

    /**
     * viewのholder
     * 
     */
    static class ViewHolder {
        /**
         * システム番号
         */
        TextView systemNum;

        /**
         * ブロック数
         */
        TextView blockNum;
    }

    /**
     * コンストラクタ<br>
     * メモリ使用量通知画面の初期化処理を行う
     * 
     * @param activity
     *            Activity
     * @param mem
     *            MfmTransferData_MemoryInfo
     */
    public MemoryUsageMainView(final Activity activity,
            final MfmTransferData_MemoryInfo mem) {
        super(activity);

        AnalysisManager.stamp(MfmStamp.Event.SCREEN_WID_4_1);

        // システム数の取得
        final int len = mem.memoryInfo.length;

        // Exactly 15 entries still pass; with 16 or more no layout is set and the screen hands off
        // to transferFatalError with the id returned by the logger.
        if (MAX_SYSTEM_INDEX < len) {
            // システム数が上限を超える場合はエラー
            final String errorId =
                    MfmAppData.getInstance().logMgr.out(LogMgr.CatExp.ERR, this,
                            new Exception());

            this.transferFatalError(errorId);
        } else {
            activity.setContentView(R.layout.win_memusage);

            // 表示スクロール
            final ScrollView sv =
                    (ScrollView) activity.findViewById(R.id.sv_win_memusage);
            sv.requestFocus();

            // 項目を追加するLinearLayoutのインスタンスを取得する
            final LinearLayout mainLayout =
                    (LinearLayout) activity.findViewById(R.id.ll_item_memusage);

            LayoutInflater inflater = LayoutInflater.from(activity);

            // UICC可否判定
            final int barVisible;
            if (DeviceSetting.hasUicc()) {
                barVisible = View.VISIBLE;
            } else {
                barVisible = View.GONE;
            }
            final TextView felicaBar =
                    (TextView) activity.findViewById(R.id.tv_felica_bar);
            felicaBar.setVisibility(barVisible);
            // The text comes from ViewUtil.getSgValue with key 133 and is assigned whether or not
            // the bar is visible.
            final String sFelica =
                    ViewUtil.getSgValue(MfmAppData.getInstance().appContext,
                            133);
            felicaBar.setText(sFelica);

            // システム分繰り返す
            for (int i = 0; i < len; i++) {
                // 項目のLayoutを用意する
                final View tmpView =
                        inflater.inflate(R.layout.item_memusage, null, false);
                final ViewHolder holder = new ViewHolder();

                final MfmAppContext context =
                        (MfmAppContext) MfmAppData.getInstance().appContext;
                // systemCode is parsed as base 16, so "1A" looks up key 26; a code that is not hex
                // makes parseInt throw NumberFormatException out of the constructor.
                final String systemName =
                        context.felicaSysInfoMgr.systemInfo.get(Integer.parseInt(mem.memoryInfo[i].systemCode,
                                16));

                final String text_data =
                        activity.getString(R.string.text_msg_032);
                // Only the first %s in text_msg_032 is replaced, with the system name.
                final String newStrTextData =
                        text_data.replaceFirst("%s", String.valueOf(systemName));

                holder.systemNum =
                        (TextView) tmpView.findViewById(R.id.tv_mem_sys);
                holder.systemNum.setText(newStrTextData);

                int freeBlock = mem.memoryInfo[i].freeBlocks;
                int useBlock = mem.memoryInfo[i].useBlocks;
                int totalBlock = freeBlock + useBlock;

                // Progress values start at 1 of 1 and are replaced by the real counts only in the
                // normal branch.
                int prg_useBlock = 1;
                int prg_totalBlock = prg_useBlock;
                // A zero total, or a total below the used count, shows 0 of 0 in the text while
                // the bar gets max 1, progress 1. For example, 10 used with -5 free gives 5, as
                // does a sum that overflows int. Normally, say 30 free and 10 used, text and bar
                // both read 10 of 40.
                if ((0 == totalBlock) || (totalBlock < useBlock)) {
                    totalBlock = 0;
                    useBlock = 0;
                } else {
                    // 正常
                    prg_useBlock = useBlock;
                    prg_totalBlock = totalBlock;
                }

                final String text_prog = activity.getString(R.string.text_msg_025);
                // The two replaceFirst calls fill text_msg_025's placeholders in order: used count
                // first, then total.
                final String tmpStrProg = text_prog.replaceFirst("%s", String.valueOf(useBlock));
                final String newStrProg = tmpStrProg.replaceFirst("%s", String.valueOf(totalBlock));
                
                holder.blockNum =
                        (TextView) tmpView.findViewById(R.id.tv_mem_usage);
                holder.blockNum.setText(newStrProg);

                final ProgressBar pgb =
                        (ProgressBar) tmpView.findViewById(R.id.pb_mem_prog);
                // setMax comes before setProgress because ProgressBar clamps progress to the
                // current maximum, so 150 set against the default 100 would be cut.
                pgb.setMax(prg_totalBlock);
                pgb.setProgress(prg_useBlock);

                pgb.invalidate();

                mainLayout.addView(tmpView);
            }
        }
    }

    @Override
    public int getFunctionCode() {
        return CODESTR_BASEMENT;
    }

    @Override
    public int getClassCode() {
        return 18;
    }

}
