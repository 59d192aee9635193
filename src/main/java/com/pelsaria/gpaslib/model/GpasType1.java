/*
 * Gpas subclass whose final createGpasSession writes an empty INFO line through GpasLog when debug
 * is on, then returns a new GpasType1Session on the inherited gpasContainer.
 */
package com.pelsaria.gpaslib.model;

import com.pelsaria.gpaslib.Gpas;
import com.pelsaria.gpaslib.GpasException;
import com.pelsaria.gpaslib.common.GpasLog;

/*
 * GPASライブラリエントリクラス (Type1)
 */
public class GpasType1 extends Gpas {

    @Override
    protected final GpasSessionImpl createGpasSession() throws GpasException {
        // ライフサイクルログ
        GpasLog.log(gpasContainer, 1);

        // セッション生成
        return new GpasType1Session(gpasContainer);
    }

    @Override
    public String toString() {
        // Yields the parent's text plus ",ClassName = " and the runtime class name.
        return new StringBuffer().append(super.toString())
                .append(",ClassName = ").append(this.getClass().getName())
                .toString();
    }
}
