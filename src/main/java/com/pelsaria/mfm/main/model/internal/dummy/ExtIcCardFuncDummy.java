/*
 * Implements ExtIcCardFunc by answering orderInfo on a new thread after a three-second wait. The
 * answer is either the entry of the fixed _extIcCardList at position EXT_IC_CARD_INDEX or one of
 * five failure types chosen by _errorResult, and the Tag argument is not read. The four entries
 * share an anonymous DatabaseExpert that looks up each service ID in _iconPath and returns that
 * asset's bytes. Each entry also overrides getGuidance to return a Guidance whose getImage decodes
 * its own asset. All asset access goes through the static _context, so an instance must be
 * constructed before any icon or image is loaded.
 */
package com.pelsaria.mfm.main.model.internal.dummy;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.nfc.Tag;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.pelsaria.mfm.main.model.ExtIcCardFunc;
import com.pelsaria.mfm.main.model.info.ExtIcCardInfo;
import com.pelsaria.mfm.main.model.info.LinkageWeb;
import com.pelsaria.mfm.main.model.info.ModelErrorInfo;
import com.pelsaria.mfm.main.model.info.ServiceInfo;
import com.pelsaria.mfm.main.model.info.specific.ExtEdyInfo;
import com.pelsaria.mfm.main.model.info.specific.ExtNanacoInfo;
import com.pelsaria.mfm.main.model.info.specific.ExtSuicaInfo;
import com.pelsaria.mfm.main.model.info.specific.ExtWaonInfo;
import com.pelsaria.mfm.main.model.internal.main.db.DatabaseException;
import com.pelsaria.mfm.main.model.internal.main.db.DatabaseExpert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * 外部ICカードサービス情報取得機能のExtIcCardFuncダミー
 */
public class ExtIcCardFuncDummy implements ExtIcCardFunc {

    /**
     * 0: edy、1: nanaco、2: waon、3: suica
     */
    public static final int EXT_IC_CARD_INDEX = 0;

    /**
     * ダミー応答までの待ち時間(ミリ秒)
     */
    public static final int SLEEP_TIME = 3000;

    /**
     * オーダークラスから本クラスを呼ぶ為のコンテキスト
     */
    private static Context _context = null;

    /**
     * コンストラクタ
     */
    public ExtIcCardFuncDummy(final Context context) {

        super();

        // The field is static, so each new instance replaces the Context that every instance's
        // asset reads use.
        _context = context;
    }

    /**
     * 外部ICカードサービス情報を取得する
     */
    @Override
    public void orderInfo(@NonNull Tag tag, @NonNull final ExtIcCardListener listener) {

        // 待ち時間の後、設定されたエラー種類に応じて成功または失敗を通知する
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Callbacks run on this background thread after SLEEP_TIME milliseconds, not on
                // the thread that called orderInfo.
                SystemClock.sleep(SLEEP_TIME);
                // _errorResult starts at SUCCESS and so reaches the default branch; each failure
                // constant maps to the ModelErrorInfo.Type of the same name.
                switch (_errorResult) {
                    case NONSUPPORT_ERROR:
                        listener.onFailure(new ModelErrorInfoDummy(ModelErrorInfo.Type.NONSUPPORT_ERROR));
                        break;
                    case FELICA_TIMEOUT_ERROR:
                        listener.onFailure(new ModelErrorInfoDummy(ModelErrorInfo.Type.FELICA_TIMEOUT_ERROR));
                        break;
                    case MFC_OTHER_ERROR:
                        listener.onFailure(new ModelErrorInfoDummy(ModelErrorInfo.Type.MFC_OTHER_ERROR));
                        break;
                    case NO_CONTENT_DATA:
                        listener.onFailure(new ModelErrorInfoDummy(ModelErrorInfo.Type.NO_CONTENT_DATA));
                        break;
                    case OTHER_ERROR:
                        listener.onFailure(new ModelErrorInfoDummy(ModelErrorInfo.Type.OTHER_ERROR));
                        break;
                    default:
                        // With EXT_IC_CARD_INDEX 0 this passes the first entry; the index must
                        // stay within 0 to 3, the four positions of _extIcCardList.
                        listener.onSuccess(_extIcCardList[EXT_IC_CARD_INDEX]);
                        break;
                }
            }

        }).start();

    }

    /**
     * 対象のFeliCaチップがあるかを確認する。
     */
    @Override
    public boolean isExistTargetCards() {
        // Returns true unconditionally, without querying any hardware.
        return true;
    }

    /** 本機能をキャンセルする。 */
    @Override
    public void cancel() {

    }
    
    /**
     * Every constant other than SUCCESS has a matching case in orderInfo; a constant added here
     * also needs a case there, or it falls into the success branch.
     */
    private enum ERROR_RESULT_TYPE {
        /**
         * 成功
         */
        SUCCESS,
        /**
         * 非対応エラー
         */
        NONSUPPORT_ERROR,
        /**
         * タイムアウトエラー
         */
        FELICA_TIMEOUT_ERROR,
        /**
         * MFMその他エラー
         */
        MFC_OTHER_ERROR,
        /**
         * コンテンツデータなし
         */
        NO_CONTENT_DATA,
        /**
         * その他のエラー
         */
        OTHER_ERROR;
    }

    /*************************************************************************************************************************************
     * ファイル読み込み
     */
    /**
     * サービスIDとアイコンファイルの対応表
     */
    private static String[][] _iconPath = {
    		{"SV000013", "service_icon/edy.png"},
            {"SV000075", "service_icon/nanaco.png"},
            {"SV000011", "service_icon/waon.png"},
            {"SV000027", "service_icon/suica.png"}		
    };
	/**
	 * Field initializers run in textual order, and this one sits above _extIcCardList, so it is
	 * already set when the array's constructors receive it; placed below the array, it would be
	 * passed as null.
	 */
	private DatabaseExpert _db = new DatabaseExpert(null) {
		/**
		 * アイコン png画像の取得。
		 * 
		 * @param serviceId サービスID
		 * @return 画像データ。
		 * @throws DatabaseException データベースアクセスの失敗
		 */
		@Override
		public byte[] getIcon(final String serviceId) throws DatabaseException {
			byte[] blob = null;

			// Any failure, including a null serviceId or an unreadable asset, is caught by the
			// outer catch, and the method returns null.
			try {
				AssetManager manager = _context.getResources().getAssets();
				int index = 0;
				// Linear search over _iconPath that stops at the matching row, so SV000075 gives
				// index 1. With no match the loop ends at index 4, _iconPath[4] throws, and the
				// outer catch returns null.
				for( index = 0; index < _iconPath.length; ++index ){
					if( serviceId.equals(_iconPath[index][0]) ){
						break;
					}
				}
				// try-with-resources closes the asset stream even when reading fails.
				try (InputStream is = manager
						.open( _iconPath[index][1])) {

					ByteArrayOutputStream os = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					// Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
					while (true) {
						int len = is.read(buf);
						if (len < 0) { break; }
						os.write(buf, 0, len);
					}
					blob = os.toByteArray();
				}
			} catch (Exception exception) {
			}

			return blob;
		}
	};

    /****************************************************************************************************************
     * レスポンス設定
     */
    private ERROR_RESULT_TYPE _errorResult = ERROR_RESULT_TYPE.SUCCESS;
    
    /**
     * Position matters: EXT_IC_CARD_INDEX picks an element by index, and each element's service ID
     * must appear in _iconPath for its icon to load.
     */
    ExtIcCardInfo[] _extIcCardList = new ExtIcCardInfo[]{
	    	/**
	    	 * INDEX: 0
	    	 */
	    	new ExtEdyInfo("SV000013", "00000001", "楽天Edy", "NTTドコモ", new LinkageWeb("http://edy.rakuten.co.jp/"), 100, _db)
	    	{
	    		@Override
	    		public Guidance getGuidance() {
	    			// A new Guidance is built on every call, so nothing is cached between calls.
	    			Guidance guidance = new Guidance("01", "ガイダンス1", "icon01.png") {
	    				@Override
	    				public Bitmap getImage(Context context) {
		    				// If open throws, the trace is printed and is stays null before
		    				// decoding; after decoding the stream is closed, and a close failure
		    				// is only printed.
		    				InputStream is = null;
	    					try {
								is = _context
											.getResources()
											.getAssets()
											.open("guidance_icon/" + "icon01" + ".png");
							} catch (IOException e) {
								e.printStackTrace();
							}
							Bitmap img = BitmapFactory.decodeStream(is);
							try {
								if (is != null) {
									is.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
							return img;
	    				}
	    			};
	    			return guidance;
	    		}
	    	}, 
	    	/**
	    	 * INDEX: 1
	    	 */
	    	new ExtNanacoInfo("SV000075", "00000001", "nanaco", "株式会社セブン&アイ・ホールディングス", new LinkageWeb("https://www.nanaco-net.jp/index_pc.html"), 100,
			new ArrayList<>(Arrays.asList(
					new ServiceInfo.Point.PointData(10, new Date(1)),
					new ServiceInfo.Point.PointData(20, new Date(1))
	        	)), _db)
	        	{
		        	@Override
		        	public Guidance getGuidance() {
		        		// Same pattern as the first entry, reading the second guidance asset.
		        		Guidance guidance = new Guidance("02", "ガイダンス2", "icon02.png") {
		        			@Override
		        			public Bitmap getImage(Context context) {
			    				InputStream is = null;
		        				try {
									is = _context
												.getResources()
												.getAssets()
												.open("guidance_icon/" + "icon02" + ".png");
								} catch (IOException e) {
									e.printStackTrace();
								}
								Bitmap img = BitmapFactory.decodeStream(is);
								try {
									if (is != null) {
										is.close();
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
								return img;
		        			}
		    			};
						return guidance;
		        	}
	    	}, 
	    	/**
	    	 * INDEX: 2
	    	 */
	    	new ExtWaonInfo("SV000011", "00000001", "WAON", "イオンリテール", new LinkageWeb("http://www.waon.net/index.html"), 100,
			new ArrayList<>(Arrays.asList(
					new ServiceInfo.Point.PointData(10, new Date()),
					new ServiceInfo.Point.PointData(20, new Date())
	        	)), _db)
	        	{
		        	@Override
		        	public Guidance getGuidance() {
		        		// Same pattern, reading the third guidance asset.
		        		Guidance guidance = new Guidance("03", "ガイダンス3", "icon03.png") {
		        			@Override
		        			public Bitmap getImage(Context context) {
			    				InputStream is = null;
		        				try {
									is = _context
												.getResources()
												.getAssets()
												.open("guidance_icon/" + "icon03" + ".png");
								} catch (IOException e) {
									e.printStackTrace();
								}
								Bitmap img = BitmapFactory.decodeStream(is);
								try {
									if (is != null) {
										is.close();
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
								return img;
		        			}
		    			};
		        		return guidance;
		        	}
	    	}, 
	    	/**
	    	 * INDEX: 3
	    	 */
	    	new ExtSuicaInfo("SV000027", "00000001", "モバイルSuica", "東日本旅客鉄道", new LinkageWeb("http://www.jreast.co.jp/mobilesuica/index.html"), 100, _db)
	    	{
	        	@Override
	        	public Guidance getGuidance() {
	        		// Same pattern, reading the fourth guidance asset.
	        		Guidance guidance = new Guidance("04", "ガイダンス4", "icon04.png") {
	        			@Override
	        			public Bitmap getImage(Context context) {
		    				InputStream is = null;
	        				try {
								is = _context
											.getResources()
											.getAssets()
											.open("guidance_icon/" + "icon04" + ".png");
							} catch (IOException e) {
								e.printStackTrace();
							}
							Bitmap img = BitmapFactory.decodeStream(is);
							try {
								if (is != null) {
									is.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
							return img;
	        			}
	    			};
	        		return guidance;
	        	}
	    	}
    	};
}
