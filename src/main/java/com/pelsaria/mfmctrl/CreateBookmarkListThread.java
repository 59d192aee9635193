/*
 * Runs a bookmark refresh in the background. It fetches the bookmark list from the server and
 * overwrites the local records in one transaction. It then finds which stored bookmarks need fresh
 * icons, fetches service info for only those, and stores the icons. Finally it removes icon data
 * that no bookmark uses. The outcome is kept in notifyResultCode and notifyErrorId and reported
 * once from the finally block through Notification.startThread. setCancel, called from another
 * thread, sets the flag that the isCancelled checks between steps turn into a
 * CancellationException, drops the listener, and cancels any network access in progress.
 */
package com.pelsaria.mfmctrl;

import com.pelsaria.cmnctrl.database.DatabaseAccessException;
import com.pelsaria.cmnctrl.net.DataParseException;
import com.pelsaria.cmnctrl.net.NetworkAccess;
import com.pelsaria.cmnctrl.net.NetworkAccessException;
import com.pelsaria.cmnctrl.net.NetworkAccessRequestData;
import com.pelsaria.cmnctrl.net.NetworkAccessResponseData;
import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnlib.log.LogMgr;
import com.pelsaria.mfmctrl.data.BaseServiceItem;
import com.pelsaria.mfmctrl.data.BookmarkItem;
import com.pelsaria.mfmctrl.data.ServiceItem;
import com.pelsaria.mfmctrl.database.MfmDatabaseAccess;
import com.pelsaria.mfmctrl.net.MfmDataParser;
import com.pelsaria.mfmlib.MfmAppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

public class CreateBookmarkListThread extends Thread
                                      implements FunctionCodeInterface {
	/**
	 * Volatile because setCancel writes this flag from another thread while run reads it.
	 */
	private volatile boolean cancel = false;
	/**
	 * Shared with setCancel. It is cleared in finally under the same lock, so setCancel only
	 * cancels an access that is still held.
	 */
	private NetworkAccess _na = null;
    /**
     * Defaults to OK, so early returns that set nothing, such as an empty bookmark list, report a
     * normal completion.
     */
    private int notifyResultCode = CreateBookmarkListListener.COMPLETION_RESULT_OK;
    private String notifyErrorId = null;
	
    private MfmAppContext _context;
    private CreateBookmarkListListener _listener;

    public CreateBookmarkListThread(MfmAppContext context,CreateBookmarkListListener listener) {
        _context  = context;
        _listener = listener;
    }
    
    private void setNotifyCompletion(int resultCode) {
    	notifyResultCode = resultCode;
    }

    private void setNotifyError(int errorCode, String errorId) {
    	notifyResultCode = errorCode;
    	notifyErrorId = errorId;
    }

	private synchronized void notifyResult() {
        try {
        	if (_listener != null) {
        		// OK and network failure go to completionBookmarkList. Every other code goes to
        		// errorBookmarkList with the stored error id.
        		if (notifyResultCode == CreateBookmarkListListener.COMPLETION_RESULT_OK
        		 || CreateBookmarkListListener.COMPLETION_RESULT_NETWROK_FAILURE == notifyResultCode) {
        			_listener.completionBookmarkList(notifyResultCode);
        		} else {
        			_listener.errorBookmarkList(notifyResultCode, notifyErrorId);
        		}
        	}
        	// Clearing the listener means any later call reports nothing. Exceptions thrown by the
        	// listener are only logged as warnings.
        	_listener = null;
        }
        catch (Exception e) {
        	_context.logMgr.out(LogMgr.CatExp.WAR, this, e);
        }
	}

	public void run() {

		try {
			_na = new NetworkAccess(_context);
			
	    	MfmDatabaseAccess dba = new MfmDatabaseAccess(_context);
	    	MfmDataParser mdp = new MfmDataParser(_context);
            List<BaseServiceItem> checkIconList;
            
            isCancelled();
	    	NetworkAccessRequestData reqDataBi = mdp.createBookmarkInfo(_context.idm);
	    	
			NetworkAccessResponseData resDataBi;
			List<BookmarkItem> bookmarkItemList;

			// A network or parse failure sets the network-failure completion and returns. The
			// outer finally still runs and delivers that result.
			try {
		    	isCancelled();
				resDataBi = _na.connect(reqDataBi);
				bookmarkItemList = mdp.parseBookmarkInfo(resDataBi);
			}
			catch (NetworkAccessException nae) {
				// 通信関連のエラーは正常終了（通信失敗）として通知する
				setNotifyCompletion(CreateBookmarkListListener.COMPLETION_RESULT_NETWROK_FAILURE);
				_context.logMgr.out(LogMgr.CatExp.WAR, this, nae);
				return;
			}
			catch (DataParseException dpe) {
				// 通信関連のエラーは正常終了（通信失敗）として通知する
				setNotifyCompletion(CreateBookmarkListListener.COMPLETION_RESULT_NETWROK_FAILURE);
				_context.logMgr.out(LogMgr.CatExp.WAR, this, dpe);
				return;
			}

			isCancelled();
	    	// endTransaction sits in finally so the transaction is closed even when the replace
	    	// fails. The exception then reaches the outer catch blocks.
	    	try {
	    		dba.beginTransaction();
	    		// BookmarkItem情報のレコードを上書き更新する
	    		dba.replaceBookmarkItem(bookmarkItemList);
	    		dba.setTransactionSuccessful();
	    	}
	    	catch (Exception dae) {
	    		throw dae;
	    	}
			finally {
				dba.endTransaction();
			}

			isCancelled();
	    	// Reads the bookmarks back from the database, so the icon check works on the records
	    	// as stored after the replace.
	    	List<BookmarkItem> dispBookmarkItemList = dba.getBookmarkItem();
            // With no bookmarks stored, the thread ends with OK. Both the icon fetch and
            // deleteBookmarkIconData are skipped.
            if ((dispBookmarkItemList == null)
            || (dispBookmarkItemList.size() == 0)){
            	// アイコンのサーバ最新チェックは行われず、終了する
            	return;
            }

			isCancelled();
	    	//アイコン更新必要判定対象のリストを作成する
            checkIconList = new ArrayList<BaseServiceItem>();
            // Builds one service id and version pair per stored bookmark. The same list drives
            // both the update check and the final delete.
            for (BookmarkItem bookmarkItem : dispBookmarkItemList) {
                checkIconList.add(new BaseServiceItem(bookmarkItem.serviceId, bookmarkItem.serviceVersion));
            }

			isCancelled();
	    	//アイコン更新が必要なサービスを更新対象リストとして取得する
	    	List<BaseServiceItem> getIconList = dba.getBookmarkIconDataCheck(checkIconList);
	    	
	    	// The second server request is made only when at least one icon needs an update. The
	    	// delete below runs either way with the full list.
	    	if(getIconList.size() > 0) {
	    		//icon更新対象リストがある場合、サーバから情報取得
				NetworkAccessRequestData reqDataSi;
				
				isCancelled();
				reqDataSi = mdp.createServiceInfo(_context.idm, 
												_context.apiCodeBeta, 
												_context.apiCodeVersion, 
												getIconList);
				
				
				NetworkAccessResponseData resDataSi;
				List<ServiceItem> serviceItemList;

			    try {
            		isCancelled();
            		resDataSi = _na.connect(reqDataSi);
            		serviceItemList = mdp.parseServiceInfo(resDataSi);
			    } catch (NetworkAccessException nae) {
					setNotifyCompletion(CreateBookmarkListListener.COMPLETION_RESULT_NETWROK_FAILURE);
					_context.logMgr.out(LogMgr.CatExp.WAR, this, nae);
			    	return;
			    }
			    catch (DataParseException dpe) {
					setNotifyCompletion(CreateBookmarkListListener.COMPLETION_RESULT_NETWROK_FAILURE);
					_context.logMgr.out(LogMgr.CatExp.WAR, this, dpe);
			    	return;
			    }
			    
				// サーバから情報が取得できた場合、IconとIconPublishAtをLocalDBに登録する
            	isCancelled();
				dba.addOrUpdateBookmarkIconData(serviceItemList);
	    	}
	    	
	    	//iconが使用されない場合、LocalDBのRecordを削除する
        	dba.deleteBookmarkIconData(checkIconList);
        }
    	catch (CancellationException ce) {
			// Cancellation is only logged and leaves the result code unchanged. No notification
			// follows, because the check in finally throws again.
			_context.logMgr.out(LogMgr.CatExp.WAR, this, ce);
    	}
    	catch (DatabaseAccessException dae) {

        	// Maps the database error id to a listener code: 0 gives -1 (database access), 1 gives
        	// -2 (file), and any other id gives -3. The value returned by the log call becomes the
        	// error identifier.
        	switch (dae.getErrorId()) {
        	case 0:
        		// DBアクセス例外
        		setNotifyError(CreateBookmarkListListener.ERROR_RESULT_DB_ACCESS, _context.logMgr.out(LogMgr.CatExp.ERR, this, dae));
        		break;
        	case 1:
        		// FILEアクセス例外
        		setNotifyError(CreateBookmarkListListener.ERROR_RESULT_FILE_FAILURE, _context.logMgr.out(LogMgr.CatExp.ERR, this, dae));
        		break;
            default:
        		setNotifyError(CreateBookmarkListListener.ERROR_RESULT_OTHER, _context.logMgr.out(LogMgr.CatExp.ERR, this, dae));
        		break;
        	}
    	}
        catch (Exception e) {
        	setNotifyError(CreateBookmarkListListener.ERROR_RESULT_OTHER, _context.logMgr.out(LogMgr.CatExp.ERR, this, e));
        }
        finally {
			synchronized(this) {
				_na = null;
			}
			try {
	        	// When cancelled, this throws, the exception is caught and logged below, and
	        	// notifyResult is never started.
	        	isCancelled();
				// Result delivery runs as a Runnable handed to Notification.startThread, not
				// directly on this thread.
				Notification.startThread(_context, new Runnable() {
					public void run() {
						notifyResult();
					}
				});
			}
			catch (Exception e1) {
	        	_context.logMgr.out(LogMgr.CatExp.WAR, this, e1);
			}
        }
    }

    /**
     * Throws instead of returning a flag, so a single call at each step unwinds run into the
     * CancellationException handler.
     */
    private void isCancelled() throws CancellationException {
    	if (cancel == true) {
    		throw new CancellationException();
    	}
    }

    /**
     * Synchronized with notifyResult and the finally block. A cancel therefore either stops the
     * current network access or finds it already cleared, and the listener cannot be dropped
     * halfway through a notification.
     */
    public synchronized void setCancel() {
    	cancel = true;
    	_listener = null;
    	if (_na != null) {
    		_na.cancel();
    	}
    }

	public int getClassCode() {
		return 23;
	}
	public int getFunctionCode() {
		return 17;
	}
}
