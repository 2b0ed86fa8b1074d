/*
 * Stand-in for the JuLe game (PlayPlus) recharge SDK (billing is not rebuilt here): recharge shows
 * that the recharge screen would open.
 */
package com.soco.ppr;

import android.app.Activity;
import android.widget.Toast;

public class PlayPlusRecharge {
	public static void recharge(Activity activity) {
		Toast.makeText(activity, "聚乐游戏充值替身：充值界面", Toast.LENGTH_LONG).show();
	}
}
