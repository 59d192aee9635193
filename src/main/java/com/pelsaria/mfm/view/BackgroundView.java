/*
 * Full-window view that, when constructed, installs the win_backscreen layout as the activity's
 * content and reports fixed class and function codes.
 */
package com.pelsaria.mfm.view;

import android.app.Activity;

import com.pelsaria.cmnlib.FunctionCodeInterface;
import com.pelsaria.cmnview.BaseWindowView;
import com.pelsaria.mfm.main.R;

//背景を表示するviewです。
public class BackgroundView extends BaseWindowView implements FunctionCodeInterface 
{
	
	public BackgroundView(Activity activity) 
	{
		super(activity);
		
		//レイアウト設定を行う
		activity.setContentView(R.layout.win_backscreen);
	}
	
	@Override
	public int getClassCode() 
	{
		return 6;
	}

	@Override
	public int getFunctionCode() 
	{
		return 16;
	}	
}
