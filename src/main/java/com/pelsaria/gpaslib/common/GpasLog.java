/*
 * Writes library log lines to Android's system log under the tag "GpasLibrary", but only when the
 * configuration in the given GpasContainer has debug enabled. log walks the current thread's stack
 * to find the calling library class and builds a "Class#method(line)" prefix. It then sends each
 * message by log type to INFO, ERROR, or DEBUG through logDebug, and formatMessage joins the
 * prefix to each message. Exceptions raised after the debug check are swallowed.
 */
package com.pelsaria.gpaslib.common;

import android.util.Log;

import com.pelsaria.gpaslib.model.GpasConfig;
import com.pelsaria.gpaslib.model.GpasContainer;

/*
 * GPAS Android共通ログ出力クラス
 *
 * GPASライブラリ内でログ出力時に使用するユーティリティクラスです。
 */
public class GpasLog {

    /**
     * GpasLogクラスのデフォルトコンストラクタです。
     */
    protected GpasLog() {
        // 処理なし
    }

    /**
     * デバッグ設定が有効な場合にシステムログを出力する。
     *
     * @param gpasContainer
     *            GpasContainer
     * @param logType
     *            ログ区分(1:INFORMATION 2:ERROR 3,4:DEBUG)
     * @param strMsg
     *            出力文字列
     */
    public static void log(final GpasContainer gpasContainer, final int logType, final Object... strMsg) {
        // The container must be non-null: this call and isDebug run before the try, so a failure
        // here reaches the caller instead of being swallowed.
        GpasConfig gpasConfig = gpasContainer.getConfig();
        if (gpasConfig == null) {
            // 設定が取得できない場合は出力しない
            return;
        }
        // With debug off nothing is written for any log type, errors included.
        boolean isDebug = gpasConfig.isDebug();

        try {
            if (isDebug) {
                // Stack trace
                StackTraceElement[] stackTraceElementArray = Thread.currentThread().getStackTrace();

                String tag = "GpasLibrary";
                // Fallback prefix, kept when no stack frame qualifies.
                String prefixMsg = String.format("%s#%s(%d)", "unknown class", "unknown method", 0);
                // This walks the stack from the top and keeps the first frame in a
                // com.pelsaria.gpaslib package that is not GpasLog. A class name with no dot
                // makes substring throw, and the whole message is then dropped.
                for (StackTraceElement stackTraceElement : stackTraceElementArray) {
                    String tmpClassName = stackTraceElement.getClassName();
                    // クラスパス文字列からパッケージプレフィクス抜き出し
                    String classPrefix = tmpClassName.substring(0, tmpClassName.lastIndexOf("."));
                    if (-1 != classPrefix.indexOf("com.pelsaria.gpaslib")) {
                        // 呼び出し元のクラス名(クラスパスなし)を取得
                        String className = tmpClassName.substring(tmpClassName.lastIndexOf(".") + 1,
                                tmpClassName.length());
                        // The first library frame found is GpasLog.log itself, so skipping it
                        // makes the caller's frame the match. A call from
                        // GpasType1.createGpasSession gives the prefix GpasType1#createGpasSession
                        // followed by its source line in parentheses.
                        if ("GpasLog".equals(className)) {
                            continue;
                        }
                        String methodName = stackTraceElement.getMethodName();
                        int lineNumber = stackTraceElement.getLineNumber();
                        prefixMsg = String.format("%s#%s(%d)", className, methodName, lineNumber);
                        break;
                    }
                }

                String logDetailMsg = null;
                // Any log type other than 1, 2, 3 or 4 falls to default and writes nothing.
                switch (logType) {
                case 3:
                case 4:
                    logDebug(prefixMsg, strMsg);
                    break;
                case 1:
                    // Called with no messages, as GpasType1, GpasType2 and GpasType3 do, this
                    // writes one empty line without the caller prefix.
                    if ((null == strMsg) || (0 == strMsg.length)) {
                        Log.i(tag, "");
                        break;
                    }
                    // Each argument becomes its own line with the same prefix. For log(c, 2,
                    // "failed", e) that is "P failed", then "P " plus e's toString with e's stack
                    // trace attached.
                    for (Object objMsg : strMsg) {
                        logDetailMsg = formatMessage(prefixMsg, objMsg);
                        if (objMsg instanceof Throwable) {
                            Log.i(tag, logDetailMsg, (Throwable) objMsg);
                        } else {
                            Log.i(tag, logDetailMsg);
                        }
                    }
                    break;
                case 2:
                    if ((null == strMsg) || (0 ==  strMsg.length)) {
                        Log.e(tag, "");
                        break;
                    }
                    for (Object objMsg : strMsg) {
                        logDetailMsg = formatMessage(prefixMsg, objMsg);
                        if (objMsg instanceof Throwable) {
                            Log.e(tag, logDetailMsg, (Throwable) objMsg);
                        } else {
                            Log.e(tag, logDetailMsg);
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        } catch (Throwable e) {
            // log内部処理での例外は無視
        }
    }

    /**
     * DEBUGレベルのシステムログを出力します。
     *
     * @param prefixMsg
     *            プリフィクスメッセージ
     * @param strMsg
     *            出力文字列
     */
    private static void logDebug(final String prefixMsg, final Object[] strMsg) {
        String tag = "GpasLibrary";
        String logDetailMsg = null;
        // Mirrors the INFO and ERROR branches of log at DEBUG level.
        if ((null == strMsg) || (0 == strMsg.length)) {
            Log.d(tag, "");
        } else {
            for (Object objMsg : strMsg) {
                logDetailMsg = formatMessage(prefixMsg, objMsg);
                if (objMsg instanceof Throwable) {
                    Log.d(tag, logDetailMsg, (Throwable) objMsg);
                } else {
                    Log.d(tag, logDetailMsg);
                }
            }
        }
    }

    /**
     * プリフィクスメッセージと出力文字列を合成します。
     *
     * @param prefixMsg
     *            プリフィクスメッセージ
     * @param strMsg
     *            出力文字列
     * @return 合成文字列
     */
    private static String formatMessage(final String prefixMsg, final Object strMsg) {
        // String.format renders the message with its toString and a null as "null", so prefix
        // "A#b(7)" and "done" give "A#b(7) done".
        return String.format("%s %s", prefixMsg, strMsg);
    }
}
