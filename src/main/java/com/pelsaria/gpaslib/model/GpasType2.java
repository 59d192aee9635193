/*
 * Gpas variant that builds GpasType2Session objects: createGpasSession, final here, logs an empty
 * INFO line via GpasLog when debug is on, then passes the inherited gpasContainer to the new
 * session.
 */
package com.pelsaria.gpaslib.model;

import com.pelsaria.gpaslib.Gpas;
import com.pelsaria.gpaslib.GpasException;
import com.pelsaria.gpaslib.common.GpasLog;

/*
 *GPAS ライブラリエントリクラス (Type2)
 */
public class GpasType2 extends Gpas {
    @Override
    protected final GpasSessionImpl createGpasSession() throws GpasException {
        // ライフサイクルログ
        GpasLog.log(gpasContainer, 1);

        // セッション生成
        return new GpasType2Session(gpasContainer);
    }

    @Override
    public String toString() {
        // Appends ",ClassName = " and the runtime class name to the inherited text.
        return new StringBuffer().append(super.toString())
                                 .append(",ClassName = ").append(this.getClass().getName())
                                 .toString();
    }
}
