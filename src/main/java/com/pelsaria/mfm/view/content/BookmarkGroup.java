/*
 * Runs the bookmark list flow: a processing content builds the list, and then a list content or a
 * message content is shown. setup creates the three contents together, and start decides on each
 * entry whether to keep the current content or go back to processing. The FinishListener callback
 * fills the list content. Its result code and the shared MfmAppData.fromTutorial flag then decide
 * whether a further state follows.
 */
package com.pelsaria.mfm.view.content;

import android.app.Activity;

import com.pelsaria.mfm.MfmAppData;
import com.pelsaria.mfm.MfmStateId;
import com.pelsaria.mfm.main.R;
import com.pelsaria.mfm.view.ContentGroup;
import com.pelsaria.mfmctrl.CreateBookmarkListListener;
import com.pelsaria.mfmctrl.data.BookmarkItem;
import com.pelsaria.mfmctrl.data.ErrorList;

import java.util.List;

/**
 * [3.4]ＣｏｎＳａユーザサイト画面用の画面群。
 * 
 *
 */
public class BookmarkGroup extends ContentGroup {

    protected BookmarkProcessingContent processing;
    
    protected BookmarkListContent bookmarkList;
    
    protected BookmarkMessageContent message;
    
    public BookmarkGroup(Activity activity) {
        super(activity);
    }
    
    private void setup() {
        processing = new BookmarkProcessingContent(activity, new ProcessingFinishListenerImpl());
        bookmarkList = new BookmarkListContent(activity);
        message = new BookmarkMessageContent(activity);
        
        setCurrent(processing);
    }

    public void start() {
        
        if (isReady()) {
            setup();
            
        } else if (current == message) {
            setCurrent(processing);
            
        } else if ((current == bookmarkList) && bookmarkList.isEmpty()) {
            bookmarkList.clear();
            setCurrent(processing);
        }
        
        super.start();
    }

    public int getFunctionCode() {
        return 16;
    }

    public int getClassCode() {
        return 73;
    }
    
    class ProcessingFinishListenerImpl implements BookmarkProcessingContent.FinishListener {
        public void finish(List<BookmarkItem> bookmarkList, ErrorList errorList, int result) {
            if (current == processing) {
                
                // The outer class name is needed because the parameter bookmarkList hides the
                // field of the same name.
                BookmarkGroup.this.bookmarkList.setBookmarkList(bookmarkList);
                BookmarkGroup.this.bookmarkList.setErrorList(errorList);
                BookmarkGroup.this.bookmarkList.checkEmpty();
                
                nextContent(BookmarkGroup.this.bookmarkList);
                
                // A non-OK result always leads to the conditional error state; the coachmark is
                // considered only when the result is OK.
                if (result != CreateBookmarkListListener.COMPLETION_RESULT_OK) {
                    transferState(MfmStateId.COMMANDID_TRANS_BOOKMARK_CONDITIONALERROR);
                } else if ((MfmAppData.fromTutorial) && BookmarkGroup.this.bookmarkList.bookmarkList.size() != 0) {
                    // The flag is cleared before the transfer, so the coachmark is shown once per
                    // tutorial pass, and only when the list has items.
                    MfmAppData.fromTutorial = false;
                    transferState(MfmStateId.COMMANDID_TRANS_BOOKMARK_COACHMARK);
                }
            }
        }
        /**
         * Shows text_msg_043 in the message content; the next start sends the group back to
         * processing.
         */
        public void cancel() {
            message.setMessageId(R.string.text_msg_043);
            nextContent(message);
        }
        public void error(int errorKind, String errorId) {
            if (current == processing) {
                switch (errorKind) {
                case CreateBookmarkListListener.ERROR_RESULT_FILE_FAILURE:
                    transferState(MfmStateId.COMMANDID_TRANS_DATABROKEN);
                    break;
                case CreateBookmarkListListener.ERROR_RESULT_DB_ACCESS:
                    transferState(MfmStateId.COMMANDID_TRANS_DBACCESS_ERROR);
                    break;
                // Any other error kind goes to the fatal error path with its id.
                default:
                    transferFatalError(errorId);
                }
            }
        }
    }
}
