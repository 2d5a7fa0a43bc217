/*
 * Checks whether a game hall item with the same app id is already stored, using the FinalDb handle
 * shared through GameHallActivity.finalDb.
 */
package com.galriria.common.utils;

import android.content.Context;

import com.galriria.gamehall.GameHallItemBean;

import hk.com.misalin.GameHallActivity;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class GameHallUtils {
	
	
	/**
	 * 判断该条目是否已经存在于数据库表中
	 */
	public static boolean isAlreadyExistIntTable(Context context, GameHallItemBean gameHallItemBean){
		// Creates the shared gamehall.db handle on first use, so the check works before anything
		// else has set it.
		if (GameHallActivity.finalDb == null) {
			GameHallActivity.finalDb = FinalDb.create(context,
					"gamehall.db");
		}
		List<GameHallItemBean> totalList = GameHallActivity.finalDb
				.findAll(GameHallItemBean.class);
		if (totalList!=null&&!totalList.isEmpty()) {
			for (GameHallItemBean bean : totalList) {
				// Loads every stored row and compares by app id only; the first match returns
				// true.
				if (bean.getAppID() == gameHallItemBean.getAppID()) {
					LogUtil.i("已经存在于列表中");
					return true;
				}
			}
		}
		LogUtil.i("不存在于列表中");
		return false;
	}

}
