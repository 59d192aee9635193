package com.pelsaria.mfmctrl;

/**
 * ControlThread抽象クラス
 *
 */
public abstract class ControlThreadAbstract extends Thread {
    /**
     * FeliCaチップアクセス時にFeliCaアプリからServiceが
     * 停止された場合や、FeliCaサービスが強制的にActivity、
     * Accessorのunbindが行われた場合に、ControlThreadを
     * 停止指示するメソッド
     * 
     */
    public abstract void stopFelica();
    
    /**
     * 離スレッド停止制御用cancelメソッド（抽象）
     * 
     */
    public abstract void setCancel();
}
