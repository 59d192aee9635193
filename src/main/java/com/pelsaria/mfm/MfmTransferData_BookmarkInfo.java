/*
 * Wraps a single BookmarkItem, null until set, for passing as TransferStateData.
 */
package com.pelsaria.mfm;

import com.pelsaria.cmnview.TransferStateData;
import com.pelsaria.mfmctrl.data.BookmarkItem;

/*
 * MFM業務ロジック情報受け渡しオブジェクトクラス。
 */
public class MfmTransferData_BookmarkInfo extends TransferStateData {
    public BookmarkItem bookmark;
}
