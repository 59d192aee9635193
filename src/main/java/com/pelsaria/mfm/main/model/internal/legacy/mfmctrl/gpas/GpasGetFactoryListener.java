package com.pelsaria.mfm.main.model.internal.legacy.mfmctrl.gpas;

/**
 * Gpasオブジェクトの取得処理 完了イベントリスナ
 *
 */
public interface GpasGetFactoryListener {
    /**
     * Factoryからのオブジェクト取得処理 完了を受け取る.<br>
     * <br>
     */
    public void notifyComplete();
}
