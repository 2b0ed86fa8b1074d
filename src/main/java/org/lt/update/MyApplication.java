/*
 * Holds update state that outlives a single activity. Two static flags track resource updating and
 * release, and per-application fields hold the running MainThread, the download info and whether
 * the flow is still in its first stage. Values are stored and returned as they are.
 */
package org.lt.update;

import android.app.Application;

import com.lt.game.platform.GamePlatform;
import com.lt.version.util.Ad;

public class MyApplication extends Application{

	private static boolean needUpdateRes = true;
	private static boolean realseResEnd = false;

	/**
	 * Starts true; set and read only through the accessors below.
	 */
	private boolean firstStage = true;//是否停留在第一阶段
	
	private UpdateActivity.MainThread loop = null;
	private Ad downInfo = null;

	public static boolean isNeedUpdateRes() {
		return needUpdateRes;
	}

	public static boolean isRealseResEnd() {
		return realseResEnd;
	}

	/**
	 * 
	 * @param needUpdateRes
	 *            the needUpdateRes to set
	 */
	public static void setNeedUpdateRes(boolean needUpdateRes) {
		MyApplication.needUpdateRes = needUpdateRes;
	}

	/**
	 * 
	 * @param realseResEnd
	 *            the realseResEnd to set
	 */
	public static void setRealseResEnd(boolean realseResEnd) {
		MyApplication.realseResEnd = realseResEnd;
	}

	public Ad getDownInfo() {
		return downInfo;
	}

	public UpdateActivity.MainThread getLoop() {
		return loop;
	}

	public boolean isFirstStage() {
		return firstStage;
	}

	@Override
	public void onCreate() {
		// Only platform value 41 calls through to Application.onCreate; the other listed values
		// and any unlisted value do nothing here.
		if(GamePlatform.getPlatform() == 41){
			super.onCreate();
		}else if(GamePlatform.getPlatform() == 45){
		}else if(GamePlatform.getPlatform() == 18){
		}
	}
	@Override
	public void onTerminate() {
		if(GamePlatform.getPlatform() == 45){
		}
	}
	public void setDownInfo(Ad downInfo) {
		this.downInfo = downInfo;
	}
	public void setFirstStage(boolean firstStage) {
		this.firstStage = firstStage;
	}
	public void setLoop(UpdateActivity.MainThread loop) {
		this.loop = loop;
	}
	
}
