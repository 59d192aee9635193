package com.pelsaria.mfmnotice;

import java.util.EventListener;

/**
 * <p>メッセージ受信イベントリスナー。</p>
 * <p>メッセージ受信イベントリスナーです。</p>
 */
public interface MessageReceiveListener extends EventListener {

    /**
     * <p>メッセージ受信処理。</p>
     * <p>メッセージ受信イベントです。イベント検知時にアプリ側でこのメソッドがコールされます
     * のでアプリ側で実装して下さい。</p>
     */
    public void onReceiveMessage();

}
