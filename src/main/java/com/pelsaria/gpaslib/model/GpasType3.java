/*
 * Gpas subclass whose createGpasSession, which further subclasses cannot override, logs an empty
 * debug-only INFO line and returns a GpasType3Session built on gpasContainer.
 */
package com.pelsaria.gpaslib.model;

import com.pelsaria.gpaslib.Gpas;
import com.pelsaria.gpaslib.GpasException;
import com.pelsaria.gpaslib.common.GpasLog;

/*
 * GPASライブラリエントリクラス (Type3)
 */
public class GpasType3 extends Gpas {
    @Override
    protected final GpasSessionImpl createGpasSession() throws GpasException {
        // ライフサイクルログ
        GpasLog.log(gpasContainer, 1);

        // セッション生成
        return new GpasType3Session(gpasContainer);
    }

    @Override
    public String toString() {
        // The parent's text is followed by ",ClassName = " and the runtime class name.
        return new StringBuffer().append(super.toString())
                .append(",ClassName = ").append(this.getClass().getName())
                .toString();
    }
}
