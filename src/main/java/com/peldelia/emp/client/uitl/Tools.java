/*
 * Helpers for blank strings, dp and sp scaling, color parsing and package checks. The size helpers
 * multiply by GlobalManager.dpProportion and spProportion, so those values must be set before
 * sizes are converted; calculateDpProportion can produce the first one.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.peldelia.emp.client.manager.GlobalManager;

public class Tools {

	public static boolean isStrEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 设计稿尺寸(dp)到屏幕的比例：屏幕宽高(dp)与设计稿宽高之比取小者
	 */
	public static float calculateDpProportion(Context context, int baseDpX, int baseDpY) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Example: 1080x1920 px at density 3 is 360x640 dp; against a 375x667 design, x = 0.96 and
		// y ≈ 0.9595, so 0.9595 is used.
		float x = dm.widthPixels / dm.density / baseDpX;
		float y = dm.heightPixels / dm.density / baseDpY;
		return Math.min(x, y);
	}

	/** 空值为 0，负数（-1 充满、-2 包裹）原样返回 */
	public static int dip2px(Context context, String dp) {
		if (isStrEmpty(dp)) {
			return 0;
		}
		// Text that is not a number throws NumberFormatException.
		return dip2px(context, Float.parseFloat(dp.trim()));
	}

	public static int dip2px(Context context, float dp) {
		if (dp < 0) {
			// Negative values skip scaling so layout constants pass through; a fractional one such
			// as -1.5 truncates to -1.
			return (int) dp;
		}
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest: 10.2 dp at density 3 and proportion 1 gives 30.6 + 0.5 =
		// 31.1, so 31.
		return (int) (dp * density * GlobalManager.dpProportion + 0.5f);
	}

	/** 字号按屏幕比例与机型字体比例换算，单位仍为 sp */
	public static int adapterSP(int sp) {
		return Math.round(sp * GlobalManager.dpProportion * GlobalManager.spProportion);
	}

	/** #RGB、#RRGGBB、#AARRGGBB 或颜色名 */
	public static int parseColor(String color) {
		String c = color.trim();
		if (c.length() == 4 && c.charAt(0) == '#') {
			// Expands shorthand, for example #f0a to #ff00aa, because Color.parseColor does not
			// take the three-digit form.
			c = "#" + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2) + c.charAt(3) + c.charAt(3);
		}
		return Color.parseColor(c);
	}

	public static boolean isApkInstall(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
