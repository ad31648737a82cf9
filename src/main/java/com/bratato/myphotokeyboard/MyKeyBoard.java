/*
 * Keyboard subclass that overrides the height read from the XML layout and lays the rows out again
 * at one uniform key height. The two-argument constructor keeps the layout's own key height and
 * gap. The four-argument constructor and setkeyBoardHeight instead divide a given total height
 * into rows with no gap: five rows when set is 0 and Utils.CurrentLang is 21, 37 or 44, four
 * otherwise. setKeyHeight then rewrites every key's height and y, and getHeight reports the stored
 * total.
 */
package com.bratato.myphotokeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

import java.util.List;

public class MyKeyBoard extends Keyboard{
	int margin;
	Context c;

	public MyKeyBoard(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);

		// Keeps the XML's key height, gap and total height.
		keyboardHeight=super.getHeight();
		mKeyHeight=getKeyHeight();
		mVerticleGap=getVerticalGap();
		lastHeight = getKeyHeight()+getVerticalGap();
		setKeyHeight(mKeyHeight);
		c=context;
	}

	/**
	 * Reads the set field, which the four-argument constructor stores; after the two-argument
	 * constructor, set stays 0. Example: keyboardHeight 1000 gives keys of 250, or 200 in the
	 * five-row case. Integer division drops any remainder, so the rows can fall a few pixels short
	 * of the total.
	 */
	void setkeyBoardHeight(int keyboardHeight){
		this.keyboardHeight=keyboardHeight;
		if(set==0){
			if(Utils.CurrentLang==21 | Utils.CurrentLang==37 | Utils.CurrentLang==44)
				mKeyHeight=keyboardHeight/5;
			else
				mKeyHeight=keyboardHeight/4;
		}else{
			mKeyHeight=keyboardHeight/4;
		}

		mVerticleGap=0;
		lastHeight = getKeyHeight()+getVerticalGap();
		setKeyHeight(mKeyHeight);
		getNearestKeys(0, 0);
	}
	int set=0;
	public MyKeyBoard(Context context, int xmlLayoutResId,int keyboardHeight,int set) {
		super(context, xmlLayoutResId);
		this.set=set;
		this.keyboardHeight=keyboardHeight;
		if(set==0){
			if(Utils.CurrentLang==21 | Utils.CurrentLang==37 | Utils.CurrentLang==44)
				mKeyHeight=keyboardHeight/5;
			else
				mKeyHeight=keyboardHeight/4;
		}else{
			mKeyHeight=keyboardHeight/4;
		}
		
		mVerticleGap=0;
		lastHeight = getKeyHeight()+getVerticalGap();
		setKeyHeight(mKeyHeight);
		getNearestKeys(0, 0);
	}
	
	/**
	 * mKeyHeight and mVerticleGap drive the row spacing in setKeyHeight, and keyboardHeight is the
	 * value getHeight returns.
	 */
	int mKeyHeight,mVerticleGap,lastHeight, keyboardHeight;
	@Override
	public int getHeight() {
		return keyboardHeight;
	}
	
	/**
	 * Walks the keys in getKeys order and starts a new row whenever a key's original y is greater
	 * than the previous row's original y. Keys at y 0 stay at 0. Example: with mKeyHeight 250 and
	 * gap 0, rows originally at y 0, 180 and 360 move to 0, 250 and 500.
	 */
	@Override
	protected void setKeyHeight(int keyHeight) {
		int lastindex=0;
		// Rows are placed again from the top each time.
		margin=0;
		List<Key> mKeys=getKeys();
		for (Key key : mKeys) {
			key.height=keyHeight;
			if(key.y!=0){
				if((key.y-lastindex)>0){
					margin=margin+(mKeyHeight+mVerticleGap);
					lastindex=key.y;
				}
				key.y=margin;
			}
		}
		super.setKeyHeight(keyHeight);
	}
	
	@Override
	protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
			XmlResourceParser parser) {
		return super.createKeyFromXml(res, parent, x, y, parser);
	}
	
	
	/**
	 * Returns at most one index: that of the first key, in getKeys order, whose bounds contain the
	 * point. If no key contains the point, it returns an empty array.
	 */
	@Override
	public int[] getNearestKeys(int x, int y) {
		int count=0;
		List<Key> mKeys=getKeys();
		for(Key mKey : mKeys.toArray(new Key[mKeys.size()])){
			if(mKey.isInside(x, y)){
				return new int[]{count};
			}
			count++;
		}
		return new int[0];
	}
	
}
