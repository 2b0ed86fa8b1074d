/*
 * Drives the update screen from messages. Worker code posts a Message whose what is one of the int
 * codes below, and handleMessage applies it to the current UpdateActivity on the handler's looper
 * thread. A single shared handler is kept in a static field, and each getHandler call rebinds it
 * to the activity passed in, so messages act on the most recently registered screen. Stage codes
 * reset the title and progress bar, and error codes stop the activity's logic and show a notice.
 * The remaining codes launch the game, install a package, restart after a broken download or
 * report download sizes, with payloads in the message Bundle.
 */
package org.lt.update;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lt.game.GameEngine;
import com.lt.mssj.bd.R;
import com.lt.version.util.AndroidOSUtil;

import java.io.File;

public class GeneralHandler extends Handler {

	private static GeneralHandler mHandler = null;
	
	private static UpdateActivity activity = null;
	
	/**
	 * Private so instances come only from getHandler; the no-argument Handler constructor binds to
	 * the looper of the thread that first calls getHandler.
	 */
	private GeneralHandler(UpdateActivity at) {
		GeneralHandler.setActivity(at);
	}

	/**
	 * Creates the shared handler lazily, then replaces the stored activity even when the handler
	 * already existed, so a recreated activity takes over from the previous one.
	 */
	static GeneralHandler getHandler(UpdateActivity at) {
		if (mHandler == null) {
			mHandler = new GeneralHandler(at);
		}
		GeneralHandler.setActivity(at);
		return mHandler;
	}
	
	/**
	 * 检查APK版本 0
	 */
	public static final int CheckApkVersion = 0;
	/**
	 * 释放APK中的资源文件 1
	 */
	public static final int ReleaseAssets = 1;
	/**
	 * 检查存在外部卡中的资源文件 2
	 */
	public static final int CheckResource = 2;
	/**
	 * 释放资源文件至外部卡中
	 */
	public static final int ReleaseResource = 3;
	/**
	 * 磁盘空间不足
	 */
	public static final int DiskFull = 4;
	/**
	 * 使用中的SdCard错误
	 */
	public static final int NoSDcard = 5;
	/**
	 * 网络错误
	 */
	public static final int NetworkError = 6;
	/**
	 * 无网络
	 */
	public static final int NoNetWork = 7;
	/**
	 * 获知进度
	 */
	public static final int Progress = 8;
	/**
	 * 符合版本，启动游戏
	 */
	public static final int StartGame = 9;
	/**
	 * 安装文件
	 */
	public static final int Install = 10;
	/**
	 * 下载中
	 */
	public static final int Downloading = 11;
	/**
	 * 升级包损坏
	 */
	public static final int ZipBroken = 12;
	/**
	 * 服务器访问错误
	 */
	public static final int NetworkErrorWait = 13;

	public static final int OpenWebsiteVisiable = 14;

	public static final int ErrorAndRetry = 15;
	
	/**
	 * Carries numbers rather than text: the Bundle holds longs under "tol" and "cur", passed on to
	 * pushDownloadInfo.
	 */
	public static final int NotifyDownloadMsgInfo = 16;
	
	public static UpdateActivity getActivity() {
		return activity;
	}

	public static void setActivity(UpdateActivity activity) {
		GeneralHandler.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Codes with no case here, such as NoSDcard, fall out of the switch and are ignored.
		switch (msg.what) {

		case CheckApkVersion:
			getActivity().titleView.setText(R.string.check_apk);
			getActivity().pBar.setProgress(0);
			getActivity().progressView.setText("");
			break;
		case ReleaseAssets:
			getActivity().titleView.setText(R.string.extract_apk);
			getActivity().pBar.setProgress(0);
			getActivity().progressView.setText("");
			break;
		case CheckResource:
			getActivity().titleView.setText(R.string.check_res);
			getActivity().pBar.setProgress(0);
			getActivity().progressView.setText("");
			break;
		case ReleaseResource:
			getActivity().titleView.setText(R.string.extract_res);
			getActivity().pBar.setProgress(0);
			getActivity().progressView.setText("");
			break;
		case ErrorAndRetry:
			getActivity().stopLogic();
			getActivity().notifyRetry();
			break;
		case DiskFull:
			getActivity().stopLogic();
			getActivity().notifyDiskFull();
			break;
		case NetworkError:
			getActivity().stopLogic();
			getActivity().notifyNetworkError();
			break;
		case NoNetWork:
			getActivity().stopLogic();
			getActivity().notifyNoNetwork();
			break;
		case Progress:			
			// The "ltmessage" array holds the display text at index 0 and the bar value as a
			// decimal string at index 1. A missing array or an unparsable number is caught and
			// printed, so the text may already be set while the bar keeps its old value.
			try {
				getActivity().progressView.setTextScaleX(0.7f);
				getActivity().progressView.setText(""
						+ msg.getData().getStringArray("ltmessage")[0]);
				getActivity().pBar.setProgress(Integer.parseInt(msg.getData()
						.getStringArray("ltmessage")[1]));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case StartGame:
			Log.e("MSG_START_GAME", "启动游戏 ");
			// CLEAR_TOP removes any activities above an existing GameEngine in the task; the
			// update screen then finishes so Back does not return to it.
			Intent intent = new Intent(getActivity(), GameEngine.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getActivity().startActivity(intent);
			getActivity().finish();
			break;
		case Install:
			// Index 0 names the package file, which is passed with RESOURCES_PATH to callInstall
			// before the update screen closes.
			String appName = msg.getData().getStringArray("ltmessage")[0];
			AndroidOSUtil.callInstall(getActivity(), appName,
					PathAndUrl.RESOURCES_PATH);
			getActivity().finish();
			break;
		case Downloading:
			getActivity().titleView.setText(R.string.downloading);
			getActivity().pBar.setProgress(0);
			getActivity().progressView.setText("");
			break;
		case NetworkErrorWait:
			break;
		case ZipBroken:
			// Stops the running logic first, deletes the damaged archive named at index 0 if it
			// exists, and then calls startLogic, so the next pass finds no file at that path.
			getActivity().stopLogic();
			File f = new File(msg.getData().getStringArray("ltmessage")[0]);
			if (f.exists()) {
				f.delete();
			}
			getActivity().startLogic();
			break;
		case OpenWebsiteVisiable:
			getActivity().setOpenWebEnable(true);
			break;
		case NotifyDownloadMsgInfo:
			getActivity().pushDownloadInfo(msg.getData().getLong("tol"), msg.getData().getLong("cur"));
			break;
		}
	}
}
