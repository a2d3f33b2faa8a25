/*
 * Supplies drawables for views: a room background picked at random from a shared static list that
 * is rebuilt on each call, and the app icon.
 */
package com.pritelix.im.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.pritelix.im.activity.R;
import com.pritelix.im.app.FactorApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ViewUtils {

	/**
	 * 用来切换房间背景图片
	 */
	public static List<Drawable> list = new ArrayList<Drawable>();

	public static Drawable changeImages(Context context) {
		// 每次重新填充，避免列表不断增长
		list.clear();
		list.add(context.getResources().getDrawable(R.mipmap.info_bg_0));
		list.add(context.getResources().getDrawable(R.mipmap.info_bg_1));
		list.add(context.getResources().getDrawable(R.mipmap.info_bg_2));
		list.add(context.getResources().getDrawable(R.mipmap.info_bg_3));
		list.add(context.getResources().getDrawable(R.mipmap.info_bg_4));
		int rdNumb = new Random().nextInt(4);
		// The returned drawable is the one held in the shared list until the next call clears it.
		Drawable drawable = list.get(rdNumb);
		return drawable;
	}
	
	public static Drawable getAppIcon() {
    	// Resources come from the application context, so callers need not pass a Context.
    	return FactorApplication.getContext().getResources().getDrawable(R.mipmap.abc_factor_icon);
	}
	
}
