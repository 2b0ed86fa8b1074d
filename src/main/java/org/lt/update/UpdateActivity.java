/*
 * Runs a game update pipeline on a background thread and shows its progress on an Android screen.
 * MainThread is a state machine. It asks the server about the APK version, extracts bundled files,
 * asks about the resource version, downloads the file the server names with resume support, then
 * unzips resources. Each step reports to the UI by posting Messages to mHandler, which comes from
 * GeneralHandler. The screen reacts with progress text, notifications and one modal dialog at a
 * time. The running thread is stored on the application object, so a recreated activity reuses it
 * instead of starting another. The screen also hosts a toggleable web page and an eggs view whose
 * state is saved on pause and restored on resume.
 */
package org.lt.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.telrelix.util.SysCaller;
import com.telrelix.xbox.appmanager.AppManagerActivity;
import com.telrelix.xbox.filemanager.JMExplorerActivity;
import com.lt.game.NetConstant;
import com.lt.game.VersionInfo;
import com.lt.mssj.bd.R;
import com.lt.version.service.VersionService;
import com.lt.version.thread.DownThread;
import com.lt.version.util.Ad;
import com.lt.version.util.DeviceUtil;
import com.lt.version.util.JoyConstants;
import com.lt.version.util.JoyFileUtil;
import com.lt.version.util.LogUtils;
import com.lt.version.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.cocos2dx.down.LtZipCurVersion;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateActivity extends Activity {
	private static final String PREFIX_MARKET = "market://";
	/**
	 * State a newly created MainThread starts in; the default 0 is WAIT, which the loop turns into
	 * CHECK_APK.
	 */
	public static int msg_state = 0;
	/**
	 * Set from the server's cmd 1 reply; the web button loads this page, and it stays null until
	 * that reply arrives.
	 */
	private static String officeUrl = null;
	/**
	 * Set from the server's cmd 1 reply; the network error dialog opens it only when it is
	 * non-empty.
	 */
	private static String forumHelpUrl = null;
	public static String forumHomeUrl = null;
	/**
	 * Raw server string; getIsNewUser treats any value other than "0" as 1, but the egg button
	 * requires exactly "1".
	 */
	public static String isNewUser = null;
	public static String musicFlag = null;
	public static String qqUrl = null;

	public static String metalsEggsView = null;
	/**
	 * Lifecycle flag: true from onStart and onResume, false from onDestroy.
	 */
	private static Boolean isActive = false;

	private WebView mWebView;
	private ProgressBar mProgressBar;
	private boolean isopenweb = false;
	private ImageButton imgbtn = null;
	private static String AndroidId = null;
	private static String imei = null;
	private static String channelId = null;
	/**
	 * Retry counter shared by doCheckApk and doCheckRes; run resets it to zero before each check,
	 * so each round allows four requests.
	 */
	public static int connectionAgainTime = 0;
	Display display;
	Handler mHandler;
	ProgressBar pBar;
	TextView titleView, progressView;

	MyEggsView myEggsView = null;
	/**
	 * Egg state kept by the activity across pause and resume; closeFrameByEggsLogic copies it out
	 * of myEggsView and openFrameByEggsLogic copies it back.
	 */
	byte[] metalsEggFlag = new byte[3];
	boolean isOpenMetalsEggView;
	int openMetalsEggCount;
	boolean alreadyOpenEggsView;
	int countDownTimes;
	int goldNumber;
	int openEggsIndex;
	/**
	 * Unused by the shown code; the live thread is reached through getMainloop, which reads it
	 * from the application object.
	 */
	public MainThread mainloop = null;

	static {
		System.loadLibrary("cocosdenshion");
		System.loadLibrary("helloworld");
	}

	/**
	 * Narrows a view's layout width in proportion to the screen width against 800 pixels, but
	 * never below 0.85 of it; height is kept. For example, a 480-wide screen gives 0.6, which is
	 * raised to 0.85, and a 720-wide screen gives 0.9. With 0.9, a width of 200 becomes 180,
	 * because the compound assignment truncates the float product back to int.
	 */
	private void changeView(View v) {
		int x = v.getLayoutParams().width;
		int y = v.getLayoutParams().height;
		float scale = display.getWidth() / 800.0f;
		if (scale < 0.8) {
			scale = 0.85f;
		}
		x *= scale;
		ViewGroup.LayoutParams l = v.getLayoutParams();
		l.width = x;
		l.height = y;
		v.setLayoutParams(l);
	}

	/**
	 * Maps the server's new_user string to 0 when it is null or "0", and to 1 for anything else.
	 */
	public static int getIsNewUser() {
		int result = 0;
		if (isNewUser != null) {
			if (isNewUser.equals("0")) {
				result = 0;
			} else {
				result = 1;
			}
		}
		return result;
	}

	/**
	 * Returns 1 or 2 only for the exact strings "1" and "2"; null and every other value give 0.
	 */
	public static int getMusicFlag() {
		int result = 0;
		if (musicFlag != null) {
			if (musicFlag.equals("1")) {
				result = 1;
			} else {
				if (musicFlag.equals("2")) {
					result = 2;
				} else {
					result = 0;
				}
			}
		}
		return result;
	}

	/**
	 * Returns the text before the first colon. setQQUrl must have stored a non-null value first,
	 * or split throws.
	 */
	public static String getQQUrl() {
		return qqUrl.split(":")[0];
	}

	public static Boolean isActive() {
		synchronized (isActive) {
			return isActive;
		}
	}

	private boolean isMarketUrl(String url) {
		boolean result = false;
		String str = url.toLowerCase();
		if (str.indexOf(PREFIX_MARKET) != -1)
			result = true;
		return result;
	}

	private void openWithMarket(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void setActive(Boolean isactive) {
		synchronized (isactive) {
			isActive = isactive;
		}
	}

	/**
	 * Returns the file's first line, or "" when the file does not exist. For an existing empty
	 * file readLine gives null, so the result is null; a read error is printed and leaves whatever
	 * was read so far.
	 */
	public String ReadCheckRelease(String filePath) {
		String str = "";
		File file = new File(filePath);
		if (!file.exists()) {
			return str;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
			str = reader.readLine();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Update state machine. run loops over the state constants below until END or until isFinish
	 * is set. Each step's method moves the state on through setState, and failures are reported to
	 * the UI through postMsg.
	 */
	public class MainThread extends Thread {
		public static final int WAIT = 0;
		public static final int CHECK_APK = 1;
		public static final int EXTRACT_APK = 2;
		public static final int CHECK_RES = 3;
		public static final int DOWNLOAD_RES = 4;
		public static final int EXTRACT_RES = 5;
		public static final int END = 6;
		private volatile Boolean isFinish = false;
		private boolean isFirstStage = true;
		/**
		 * Copied from the static msg_state when the thread object is created, not when it starts.
		 */
		int state = msg_state;
		/**
		 * The file to fetch next; processCommand fills it from the server reply, and doDownloadRes
		 * falls back to the copy kept on the application.
		 */
		Ad downloadInfo = null;

		MainThread(boolean isfirst) {
			this.isFirstStage = isfirst;
		}

		public Boolean getIsFinish() {
			synchronized (isFinish) {
				return isFinish;
			}
		}

		public void setIsFinish(Boolean flag) {
			synchronized (flag) {
				isFinish = flag;
			}
		}

		/**
		 * Basic request fields from Utils plus the installed APK version, sent to ask whether a
		 * newer APK exists.
		 */
		List<NameValuePair> apkReq(Context context) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Utils.combineBasicInfo(context, "0", params);
			params.add(new BasicNameValuePair("apkVersion", VersionInfo.getInstance().getApkVersion(context)));
			return params;
		}

		/**
		 * Downloads httpUrl into the cache folder, then moves the finished file into savePath. It
		 * resumes from an existing partial cache file by asking for a byte range from its current
		 * length. Returns true at once if the file already sits in RESOURCES_PATH. Returns false,
		 * after posting an error, on any path, network, length or disk failure. Deleting the
		 * config file written here makes a running download stop at its next percent check.
		 */
		public synchronized boolean downGameFromNet(String httpUrl, String savePath, String fileName, Ad ad, boolean isUseDefaultPath) {
			boolean isSuceess = false;
			HttpURLConnection httpConnection = null;
			InputStream inputStream = null;
			BufferedInputStream bis = null;
			long totalSize = 0;
			RandomAccessFile randomAccessFile = null;
			long downloadPosition = 0;

			try {
				// The name must resolve inside the target, resource and cache folders alike; a
				// name such as "../x" or an empty name fails and is reported as a network error.
				if (!isInsideFolder(savePath, fileName) || !isInsideFolder(PathAndUrl.RESOURCES_PATH, fileName) || !isInsideFolder(JoyConstants.JOY_CACHE_PATH, fileName)) {
					postMsg(GeneralHandler.NetworkError);
					return false;
				}

				File destDir = new File(savePath);
				if (!destDir.exists()) {
					destDir.mkdirs();
				}

				File desTempFile = new File(JoyConstants.JOY_CACHE_PATH);
				if (!desTempFile.exists()) {
					desTempFile.mkdirs();
				}

				// The existence check uses RESOURCES_PATH, not savePath, so an already finished
				// resource counts as success without any request.
				File desFileLD = new File(PathAndUrl.RESOURCES_PATH + fileName);
				if (desFileLD.exists()) {
					isSuceess = true;
					return isSuceess;
				}

				File cacheFile = new File(JoyConstants.JOY_CACHE_PATH + fileName);
				String[] strData = { String.valueOf(ad.getIdent()), ad.getTitle(), ad.getFileName(), ad.getDownloadAddress(), ad.getSize() };
				// Writes the Ad's ident, title, name, address and size beside the cache file; this
				// config file doubles as the stop signal checked inside the read loop.
				JoyFileUtil.createCacheConfigFile(fileName + JoyConstants.ConfigAppend, strData);

				File configFile = new File(JoyConstants.JOY_CACHE_PATH + fileName + JoyConstants.ConfigAppend);
				// A cache file touched within the last second is taken as still being written by
				// another download, so this call gives up and returns false instead of writing
				// into it.
				if (cacheFile.exists() && isUseDefaultPath) {
					downloadPosition = cacheFile.length();
					if (cacheFile.lastModified() > System.currentTimeMillis() - 1000) {
						LogUtils.Debug("netconnect", " others thread is running:--" + fileName + ":" + downloadPosition);
						return isSuceess;
					}
				}

				byte[] buffer = new byte[1024 * 10];

				URL url = new URL(httpUrl);
				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setAllowUserInteraction(true);
				httpConnection.setRequestProperty("User-Agent", "NetFox");
				httpConnection.setRequestProperty("RANGE", "bytes=" + downloadPosition + "-");
				httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
				httpConnection.setRequestMethod("GET");
				httpConnection.setRequestProperty("Accept", "application/octet-stream, */*");
				httpConnection.setRequestProperty("Connection", "Keep-Alive");
				httpConnection.setConnectTimeout(10000);
				httpConnection.setReadTimeout(10000);

				// Content length is only the remaining bytes of a ranged reply; the resume offset
				// is added below to get the full size. Example: 4000 cached bytes and a 206 reply
				// of 6000 give a total of 10000, starting at 40 percent.
				totalSize = httpConnection.getContentLength();
				if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK || httpConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
					// 200 is the whole file: the server ignored the range, so write it from the start
					if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						downloadPosition = 0;
					}
					randomAccessFile = new RandomAccessFile(cacheFile, "rw");
					// When the server restarts with 200 over a longer old cache file, the tail is
					// not truncated; the length check after the loop then finds the file too long
					// and deletes it.
					randomAccessFile.seek(downloadPosition);
					inputStream = httpConnection.getInputStream();
					bis = new BufferedInputStream(inputStream);
					totalSize += downloadPosition;
					int n = 1;
					int ipercent = (int) (100 * downloadPosition / totalSize);
					// Ends when the full size has been written, when n is cleared because the
					// config file is gone, or on any break below.
					while (n != 0 && downloadPosition < totalSize) {
						try {
							int read = bis.read(buffer);
							if (read == -1) {
								postMsg(GeneralHandler.NetworkError);
								break;
							}
							if (read <= 0) {
								postMsg(GeneralHandler.NetworkError);
							}
							// A stop request from the activity leaves the loop; the partial cache
							// file stays for a later resume, and the length check then posts a
							// network error.
							if (!getIsFinish()) {
								randomAccessFile.write(buffer, 0, read);
								downloadPosition += read;
								String progressString = String.valueOf(downloadPosition / 1024) + "K" + "/" + String.valueOf(totalSize / 1024) + "K";
								String[] progressflag = { progressString, Long.toString(100 * downloadPosition / totalSize) };
								postMsg(GeneralHandler.Progress, progressflag);

								Message msg = Message.obtain();
								msg.what = GeneralHandler.NotifyDownloadMsgInfo;
								Bundle data = new Bundle();
								data.putLong("cur", downloadPosition);
								data.putLong("tol", totalSize);
								msg.setData(data);
								mHandler.sendMessage(msg);

								// Throttles the config-file check to about once per percent,
								// lagging one behind. With ipercent at 40, reaching 42 percent
								// gives 41 > 40, so it checks and ipercent becomes 41.
								boolean flag = (ipercent == 0 || ((int) (100 * downloadPosition / totalSize) - 1) > ipercent);

								// stop once the config file has been removed
								if (flag) {
									ipercent++;
									if (!configFile.exists()) {
										n = 0;
									}
								}
							} else {
								break;
							}
						} catch (SocketException e) {
							postMsg(GeneralHandler.NetworkError);
							break;
						} catch (SocketTimeoutException e) {
							postMsg(GeneralHandler.NetworkError);
							break;
						} catch (IOException e) {
							e.printStackTrace();
							postMsg(GeneralHandler.DiskFull);
							break;
						} catch (Exception e) {
							postMsg(GeneralHandler.NetworkError);
							break;
						}
					}

					// release the connection and streams before checking the downloaded file
					try {
						if (httpConnection != null) {
							httpConnection.disconnect();
						}
						httpConnection = null;
						if (inputStream != null) {
							inputStream.close();
						}
						inputStream = null;
						if (bis != null) {
							bis.close();
						}
						bis = null;
						if (randomAccessFile != null) {
							randomAccessFile.close();
							randomAccessFile = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}

					// Success means the cache file is exactly the expected size. A shorter file is
					// kept for resuming, while a longer one cannot be resumed, so it is deleted
					// with its config and suspend files.
					if (cacheFile.length() != totalSize) {
						isSuceess = false;
						if (cacheFile.length() > totalSize) {
							JoyFileUtil.deleteCacheFile(fileName + JoyConstants.SuspendAppend);
							JoyFileUtil.deleteCacheFile(fileName + JoyConstants.ConfigAppend);
							JoyFileUtil.deleteCacheFile(fileName);
						}
						postMsg(GeneralHandler.NetworkError);
					} else {
						isSuceess = true;
						// Moves the finished cache file to savePath and records the real byte
						// count on the Ad.
						JoyFileUtil.renameCacheToFile(fileName, savePath, fileName);
						JoyFileUtil.deleteCacheFile(fileName + JoyConstants.SuspendAppend);
						JoyFileUtil.deleteCacheFile(fileName + JoyConstants.ConfigAppend);
						if (ad != null) {
							ad.setSize(String.valueOf(totalSize));
						}
					}
				} else {
					postMsg(GeneralHandler.NetworkError);
				}
			} catch (Exception e) {
				postMsg(GeneralHandler.NetworkError);
				isSuceess = false;
			} finally {
				try {
					if (httpConnection != null) {
						httpConnection.disconnect();
					}
					if (inputStream != null) {
						inputStream.close();
					}
					if (bis != null) {
						bis.close();
					}
					if (randomAccessFile != null) {
						randomAccessFile.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return isSuceess;
		}

		/**
		 * Resolves both paths canonically, removing ".." and symlinks, and tests a prefix that
		 * ends in the separator. This way base "/a/b" does not accept "/a/bc/x". basePath is
		 * joined to name directly, so it must already end in a separator. An I/O error propagates
		 * to the caller's catch.
		 */
		private boolean isInsideFolder(String basePath, String name) throws IOException {
			File base = new File(basePath).getCanonicalFile();
			File target = new File(basePath + name).getCanonicalFile();
			String prefix = base.getPath();
			if (!prefix.endsWith(File.separator)) {
				prefix += File.separator;
			}
			return target.getPath().startsWith(prefix);
		}

		/**
		 * Posts params to the version URL and hands each entry of the reply's "file" array to
		 * processCommand. The literal "ConnectTimeoutException" reply is treated as failure. A
		 * null reply throws on equals and is caught, giving false. A reply without a "file" array
		 * also gives false. A parsed reply, even with an empty array, gives true.
		 */
		boolean doRequest(List<NameValuePair> params, Context context, Handler messageHandler) {
			boolean ret = false;
			try {
				String jsonString = DownThread.postFirstReqToNet(NetConstant.APK_URL, params);
				if (!jsonString.equals("ConnectTimeoutException")) {
					Log.e("UpdateActivity", "RequstJSON: " + jsonString);
					if ((jsonString != null) && (jsonString.length() > 0)) {
						try {
							JSONObject jsonRet = new JSONObject(jsonString);
							JSONArray jsonArray = jsonRet.getJSONArray("file");
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); ++i) {
									JSONObject jo = jsonArray.getJSONObject(i);
									processCommand(jo, context);
								}
							}
							ret = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		/**
		 * Retries recursively up to three times after the first failure. After that it posts a
		 * network error but leaves the state unchanged, so run comes back to CHECK_APK and starts
		 * another round.
		 */
		void doCheckApk() {
			if (!doRequest(apkReq(UpdateActivity.this), UpdateActivity.this, mHandler)) {
				if (connectionAgainTime < 3) {
					connectionAgainTime++;
					doCheckApk();
				} else {
					postMsg(GeneralHandler.NetworkError);
				}
			}
		}

		/**
		 * The release directory must exist before UpdateApkProc runs. Success moves on to the
		 * resource check; failure goes back to the APK check.
		 */
		void doExtractApk() {
			UpdateApkProc updateapk = new UpdateApkProc(UpdateActivity.this);
			File destDir = new File(PathAndUrl.RESOURCES_PATH);
			if (!destDir.exists()) {
				destDir.mkdirs();

			}
			updateapk.resReleasePre = -1;
			if (updateapk.UpdateReleaseApk()) {
				setState(CHECK_RES);
			} else {
				setState(CHECK_APK);
			}
		}

		/**
		 * Adds the locally installed resource version, read by LtZipCurVersion from
		 * RESOURCES_PATH, plus the APK version and resource type, so the server can tell whether
		 * newer resources exist.
		 */
		List<NameValuePair> resReq(Context context) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Utils.combineBasicInfo(context, "0", params);
			LtZipCurVersion ver = new LtZipCurVersion(PathAndUrl.RESOURCES_PATH);
			params.add(new BasicNameValuePair("resVersion", ver.getCurIniVersion()));
			params.add(new BasicNameValuePair("apkVersion", VersionInfo.getInstance().getApkVersion(context)));
			params.add(new BasicNameValuePair("resType", VersionInfo.getResourceType(context)));
			return params;
		}

		/**
		 * Same retry rule as doCheckApk: four requests per round, then an error with the state
		 * left at CHECK_RES.
		 */
		void doCheckRes() {
			if (!doRequest(resReq(UpdateActivity.this), UpdateActivity.this, mHandler)) {
				if (connectionAgainTime < 3) {
					connectionAgainTime++;
					doCheckRes();
				} else {
					postMsg(GeneralHandler.NetworkError);
				}
			}

		}

		/**
		 * With nothing to download it goes straight to extraction. A finished .apk asks the UI to
		 * install it and ends the loop. A finished .zip records its version detail and name for
		 * extraction. Any other extension, and any failed download, returns to WAIT, which
		 * restarts the whole check from the APK step.
		 */
		void doDownloadRes() {
			if (downloadInfo == null) {
				downloadInfo = ((MyApplication) getApplication()).getDownInfo();
			}
			if (downloadInfo == null) {
				setState(EXTRACT_RES);
			} else {
				if (downloadInfo.getFileName().toLowerCase().endsWith(".apk")) {
					DownThread.logToServer("apkdownstart", downloadInfo.getFileName(), UpdateActivity.this);
				}
				boolean resourceFileisExist = downGameFromNet(downloadInfo.getDownloadAddress(), PathAndUrl.RESOURCES_PATH, downloadInfo.getFileName(), downloadInfo, true);
				if (resourceFileisExist) {
					if (downloadInfo.getFileName().toLowerCase().endsWith(".apk")) {
						postMsg(GeneralHandler.Install, downloadInfo.getFileName());
						setState(END);
						DownThread.logToServer("apkdownend", downloadInfo.getFileName(), UpdateActivity.this);
					} else if (downloadInfo.getFileName().toLowerCase().endsWith(".zip")) {
						LtZipCurVersion.writeZipName(downloadInfo.getDetail());
						LtZipCurVersion.setZipName(downloadInfo.getFileName());
						setState(EXTRACT_RES);
						// Download-end logging is skipped for zip names that start with "update".
						if (!downloadInfo.getFileName().toLowerCase().startsWith("update")) {
							DownThread.logToServer("downresend", downloadInfo.getFileName(), UpdateActivity.this);
						}
					} else {
						setState(WAIT);
					}
				} else {
					setState(WAIT);
				}
			}

		}

		/**
		 * Extraction always ends the loop with END, whatever unzip does.
		 */
		void doExtractres() {
			UpdateReleaseZip updatezip = new UpdateReleaseZip(UpdateActivity.this);
			updatezip.resReleasePre = -1;
			updatezip.resReleaseFileNums = updatezip.getAllFileLen();
			updatezip.unzip();
			setState(END);
		}

		/**
		 * Applies one server command. cmd 1 stores the site, forum and user fields, then falls
		 * through into the cmd 2 handling. With updateFlag 1 it records the offered file as the
		 * next download. Otherwise cmd 2 moves to resource extraction and cmd 1 to APK extraction.
		 * Other cmd values change nothing, but a missing "cmd" or "updateFlag" key still throws
		 * and is reported as a network error.
		 */
		void processCommand(JSONObject jo, Context context) {
			try {
				String title = null;
				String url = null;
				String ident = null;
				String downUrl = null;
				String fileSize = null;
				String newVer = null;
				String zipName = null;

				int cmd = jo.getInt("cmd");
				int updateFlag = jo.getInt("updateFlag");

				switch (cmd) {

				case 1:
					forumHelpUrl = jo.getString("forumUrl");
					officeUrl = jo.getString("officialUrl");
					if (officeUrl != null && !officeUrl.equals("")) {
						postMsg(GeneralHandler.OpenWebsiteVisiable);
					}
					forumHomeUrl = jo.getString("forumHomeUrl");
					isNewUser = jo.getString("new_user");
					musicFlag = jo.getString("musicFlag");
					// falls through

				case 2:
					if (updateFlag == 1) { // 1,new verion is existed!
						title = jo.getString("title");
						String content = jo.getString("content");
						url = jo.getString("url"); // download the file
						// Last path segment of the download URL; only its extension is used, to
						// decide whether this is a resource zip.
						String iconurl = url.substring(url.lastIndexOf('/') + 1);
						ident = jo.getString("ident");
						fileSize = jo.getString("fileSize");
						newVer = jo.getString("newVer");
						zipName = jo.getString("zipName");
						downUrl = jo.getString("downUrl");

						downloadInfo = new Ad();
						downloadInfo.setIdent(Utils.String2Int(ident));
						downloadInfo.setTitle(title);
						// The saved file name comes from zipName, while the address comes from
						// url.
						downloadInfo.setFileName(zipName);
						downloadInfo.setDownloadAddress(url);
						downloadInfo.setSize(fileSize);
						downloadInfo.setDetail(newVer);
						MyApplication app = (MyApplication) getApplication();
						app.setDownInfo(downloadInfo);
						LtZipCurVersion.checkDownUrl(downUrl);
						if (iconurl.toLowerCase().endsWith(".zip")) {
							app.setNeedUpdateRes(true);

							// run only reads the state after this call returns on the same thread,
							// so the END set here is replaced by DOWNLOAD_RES before the loop sees
							// it.
							setState(END);
							setState(DOWNLOAD_RES);
						} else {
							setState(DOWNLOAD_RES);
						}
					} else {
						// updateFlag other than 1 means no new file; the command number picks the
						// next extraction step.
						if (cmd == 2) {
							setState(EXTRACT_RES);
						}
						if (cmd == 1) {
							setState(EXTRACT_APK);
						}
					}

				default:
				}
			} catch (Exception e) {
				e.printStackTrace();
				postMsg(GeneralHandler.NetworkError);
			}
		}

		/**
		 * Synchronized so the state written here is seen by the loop's next read.
		 */
		synchronized void setState(int state) {
			this.state = state;
		}

		@Override
		public void run() {
			boolean isConnectNetWork = true;
			while (!getIsFinish() && state != MainThread.END) {
				isConnectNetWork = Utils.IsNetworkAvailable(UpdateActivity.this);
				if (!isConnectNetWork) {
					postMsg(GeneralHandler.NoNetWork);
					setMainloop(null);
					return;
				}
				try {
					switch (state) {
					case MainThread.WAIT:
						setState(CHECK_APK);
						break;

					case MainThread.CHECK_APK:
						connectionAgainTime = 0;// reset
						postMsg(GeneralHandler.CheckApkVersion);
						doCheckApk();
						break;
					case MainThread.EXTRACT_APK:
						postMsg(GeneralHandler.ReleaseAssets);
						doExtractApk();
						break;
					case MainThread.CHECK_RES:
						connectionAgainTime = 0;// reset
						postMsg(GeneralHandler.CheckResource);
						doCheckRes();
						break;
					case MainThread.DOWNLOAD_RES:
						postMsg(GeneralHandler.Downloading);
						doDownloadRes();
						break;
					case MainThread.EXTRACT_RES:
						postMsg(GeneralHandler.ReleaseResource);
						doExtractres();
						MyApplication app = (MyApplication) getApplication();
						app.setNeedUpdateRes(false);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					postMsg(GeneralHandler.ErrorAndRetry);
				}
			}

			// myEggsView belongs to the activity that created this thread, which may no longer be
			// the one on screen.
			myEggsView.setDrawing(false);

			setIsFinish(true);
			// Clearing the stored thread lets startLogic or onResume start a fresh one.
			setMainloop(null);
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.bringToFront();
			boolean result = false;
			if (isMarketUrl(url)) {
				openWithMarket(url);

				// Returning true stops the WebView from loading the market link itself.
				result = true;
				mProgressBar.setVisibility(View.GONE);
			}
			return result;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mProgressBar.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.bringToFront();
		}
	}

	/**
	 * Dismisses but keeps the reference, so the notify methods still skip showing a new dialog
	 * until onResume clears it.
	 */
	void clearAllDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	public void setOpenWebEnable(boolean flag) {
		imgbtn.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && isopenweb) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
		}
		// The back key is always consumed: it only steps back in the web page when the page is
		// open and has history, and it never reaches the default back handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("UpdateActivity", "onCreate");
		super.onCreate(savedInstanceState);
		// Stops the version service and sets its static finish flag before this screen takes over
		// updating.
		stopService(new Intent("com.lt.version.service.VersionService").setPackage(getPackageName()));
		VersionService.setFinish(true);
		// The handler must exist before startLogic, because the thread posts every message through
		// it.
		mHandler = GeneralHandler.getHandler(this);
		{
			// The intent extra defaults to true; only an explicit false changes the application's
			// first-stage flag.
			if (!this.getIntent().getBooleanExtra("firstStage", true)) {
				((MyApplication) this.getApplication()).setFirstStage(false);
			}
		}

		{
			AndroidId = DeviceUtil.getAndroidId(this);
			imei = DeviceUtil.getIMEI(this);
			channelId = DeviceUtil.getChannelId(this);
			// Must run before the native storage path is set, since it fills RESOURCES_PATH and
			// the cache path.
			setPicSaveDir(this);
			Cocos2dxActivity.nativeSetStoragePath(PathAndUrl.RESOURCES_PATH);
			getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			display = getWindowManager().getDefaultDisplay();
			setContentView(R.layout.main);
			pBar = (ProgressBar) findViewById(R.id.progressBar1);
			pBar.setMax(100);
			titleView = (TextView) findViewById(R.id.textView1);
			progressView = (TextView) findViewById(R.id.TextView01);
			View view = findViewById(R.id.view1);
			imgbtn = (ImageButton) findViewById(R.id.button1);
			// Below 800 pixels of width, the progress bar, view and web button are narrowed by
			// changeView.
			if (display.getWidth() < 800) {
				changeView(pBar);
				changeView(view);
				changeView(imgbtn);
			}
			mWebView = (WebView) findViewById(R.id.ss);
			mWebView.setWebViewClient(new MyWebViewClient());
			mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			mProgressBar = (ProgressBar) findViewById(R.id.progressBar2);
			if (!isopenweb) {
				imgbtn.setImageResource(R.drawable.fmxx11);
			} else {
				imgbtn.setImageResource(R.drawable.fmxx22);
			}
			setOpenWebEnable(false);
			// Toggles the web page; the page is loaded from officeUrl each time it is opened, and
			// the icon follows the open state.
			imgbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isopenweb = !isopenweb;
					if (isopenweb) {
						mWebView.loadUrl(officeUrl);
					}
					mWebView.setVisibility(isopenweb ? View.VISIBLE : View.GONE);
					imgbtn.setImageResource(isopenweb ? R.drawable.fmxx22 : R.drawable.fmxx11);
				}
			});

			myEggsView = (MyEggsView) findViewById(R.id.eggsFullView);
			myEggsView.displayWidth = display.getWidth();
			myEggsView.displayHeight = display.getHeight();

			ImageButton imgBt = (ImageButton) findViewById(R.id.button2);
			// Wider than 800 pixels, the egg row height is scaled from 480: a 1280x720 screen gets
			// a 1280x375 row. Exactly 800 takes neither resize branch.
			if (display.getWidth() > 800) {
				LinearLayout eggslayout = (LinearLayout) findViewById(R.id.eggslayout);
				int displayWidth = display.getWidth();
				int displayHeight = display.getHeight();
				int width = displayWidth;
				int height = displayHeight * 250 / 480;
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
				eggslayout.setLayoutParams(layoutParams);
			}
			// Opens the eggs view once for users the server marked "1". The size is scaled from
			// 800x480, so 1280x720 gives 1123x526, placed at the top centre.
			imgBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isNewUser != null && isNewUser.equals("1") && !myEggsView.isOpenMetalsEggView) {
						myEggsView.initMap();
						myEggsView.isOpenMetalsEggView = true;
						int eggwidth = (display.getWidth() * 702 / 800);
						int eggheight = (display.getHeight() * 351 / 480);
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(eggwidth, eggheight);
						params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
						myEggsView.setLayoutParams(params);
						myEggsView.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		// Started last, once the views and handler the thread reports to are ready.
		startLogic();
	}

	/**
	 * Picks external storage when JoyConstants reports an SD card, otherwise the app's data
	 * folder. It builds RESOURCES_PATH under that with a trailing separator and creates it and the
	 * cache folder. JOY_CACHE_PATH is assigned only after both folders exist, so an exception
	 * leaves the old cache path in place.
	 */
	public static void setPicSaveDir(Context context) {
		try {
			PathAndUrl.DATA_PATH = Environment.getDataDirectory() + "/data/" + context.getApplicationContext().getPackageName();
			PathAndUrl.USEABLE_STORAGE_PATH = JoyConstants.is_exists_sdCard ? (Environment.getExternalStorageDirectory().getPath()) : PathAndUrl.DATA_PATH;
			PathAndUrl.RESOURCES_PATH = PathAndUrl.USEABLE_STORAGE_PATH + "/" + PathAndUrl.PROJECT_NAME + "/";
			String cachePath = null;
			if (JoyConstants.is_exists_sdCard)
				cachePath = JoyConstants.JOY_CACHE_SDCARD_PATH;
			else
				cachePath = Environment.getDataDirectory() + "/data/" + context.getApplicationContext().getPackageName() + "/" + PathAndUrl.PROJECT_NAME + "/Cache/";
			File file = new File(PathAndUrl.RESOURCES_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			File sdFile = new File(cachePath);
			if (!sdFile.exists()) {
				sdFile.mkdirs();
			}
			JoyConstants.JOY_CACHE_PATH = cachePath;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setQQUrl(String qqinfo) {
		qqUrl = qqinfo;
	}

	@Override
	public boolean onSearchRequested() {
		return super.onSearchRequested();
	}

	/**
	 * The thread is kept on the application object, so it outlives a recreated activity.
	 */
	void setMainloop(MainThread loop) {
		((MyApplication) getApplication()).setLoop(loop);
	}

	MainThread getMainloop() {
		return ((MyApplication) getApplication()).getLoop();
	}

	/**
	 * Shows the error dialog only if no dialog is held. It cannot be cancelled, swallows the
	 * search key, and its only button exits the process.
	 */
	void notifyRetry() {
		if (mDialog != null)
			return;
		mDialog = new AlertDialog.Builder(this).setTitle(R.string.error_and_retry).setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		}).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH)
					return true;
				return false;
			}
		}).show();
	}

	/**
	 * Offers the general settings screen on SDK levels above 10 and the wireless settings screen
	 * otherwise, or exits. The dialog cannot be cancelled, and its reference stays set until
	 * onResume finds it hidden.
	 */
	void notifyNoNetwork() {
		if (mDialog != null)
			return;
		mDialog = new AlertDialog.Builder(this).setTitle(R.string.click_to_set_wifi).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (Build.VERSION.SDK_INT > 10) {
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		}).setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		}).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH)
					return true;
				return false;
			}
		}).show();
	}

	/**
	 * The help button opens the forum help page when one was received, then exits the process in
	 * either case.
	 */
	void notifyNetworkError() {
		if (mDialog != null)
			return;
		mDialog = new AlertDialog.Builder(this).setMessage(R.string.click_to_check_solution).setPositiveButton(R.string.help, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (forumHelpUrl != null && !forumHelpUrl.equals("")) {
					Uri uri = Uri.parse(forumHelpUrl);
					Intent intent = new Intent("android.intent.action.VIEW", uri);
					UpdateActivity.this.startActivity(intent);
				}
				System.exit(0);
			}
		}).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH)
					return true;
				return false;
			}
		}).show();
	}

	void killAllBackGroundService() {
		Intent intent = new Intent();
		stopService(intent);
	}

	Dialog mDialog = null;

	/**
	 * On devices with an SD card it opens the file explorer to free space, otherwise the app
	 * manager; the other button exits.
	 */
	void notifyDiskFull() {
		if (mDialog == null)
			mDialog = new AlertDialog.Builder(this).setTitle(R.string.no_more_mem).setPositiveButton(R.string.clean, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (SysCaller.hasSDCard()) {
						Intent intent = new Intent();
						intent.setClass(UpdateActivity.this, JMExplorerActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(UpdateActivity.this, AppManagerActivity.class);
						startActivity(intent);
					}
				}
			}).setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					System.exit(0);
				}
			}).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH)
						return true;
					return false;
				}
			}).show();
	}

	/**
	 * Starts at most one update thread, the one recorded on the application; it is stored there
	 * right after start, so the next call sees it.
	 */
	void startLogic() {
		if (getMainloop() == null) {
			MyApplication app = (MyApplication) getApplication();
			MainThread thread = new MainThread(app.isFirstStage());
			thread.setName("Updating Thread");
			thread.setIsFinish(false);
			thread.start();
			setMainloop(thread);
		}
	}

	/**
	 * Only raises the finish flag; the thread stops at its next loop check or inside the download
	 * read loop.
	 */
	void stopLogic() {
		if (getMainloop() != null) {
			getMainloop().setIsFinish(true);
		}
	}

	void checkThreadState() {
	}

	/**
	 * Replaces the update thread when none is stored or the stored one has died, restores egg
	 * state, and drops a held dialog that is no longer showing so a new one can appear.
	 */
	@Override
	protected void onResume() {
		Log.e("UpdateActivity", "onResume");
		super.onResume();
		setActive(true);
		if (getMainloop() == null) {
			startLogic();
		} else if (!getMainloop().isAlive()) {
			setMainloop(null);
			startLogic();
		}
		openFrameByEggsLogic();
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Egg state is saved only after the eggs view was opened; drawing always stops while paused.
	 */
	@Override
	protected void onPause() {
		Log.e("UpdateActivity", "onPause");
		super.onPause();
		if (myEggsView.alreadyOpenEggsView)
			closeFrameByEggsLogic();
		myEggsView.setDrawing(false);
	}

	@Override
	protected void onStart() {
		Log.e("UpdateActivity", "onStart");
		super.onStart();
		setActive(true);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("UpdateActivity", "start onRestart~~~");
	}

	@Override
	protected void onDestroy() {
		Log.e("UpdateActivity", "onDestroy");
		super.onDestroy();
		setActive(false);
		if (myEggsView.alreadyOpenEggsView)
			closeFrameByEggsLogic();
	}

	/**
	 * Copies the saved egg fields into the view. The flag array is shared by reference, not
	 * copied. Countdown, gold and index are restored only when the metal egg view was open, and
	 * only then is drawing resumed.
	 */
	public void openFrameByEggsLogic() { // set MyEggsView value
		Log.e("UpdateActivity", "1111111 openFrameByEggsLogic");
		if (myEggsView == null) {
			System.out.println("myEggsView is null!");
			return;
		}
		myEggsView.isOpenMetalsEggView = isOpenMetalsEggView;
		myEggsView.metalsEggFlag = metalsEggFlag;
		myEggsView.openMetalsEggCount = openMetalsEggCount;
		myEggsView.alreadyOpenEggsView = alreadyOpenEggsView;
		if (myEggsView.isOpenMetalsEggView) {
			myEggsView.countDownTimes = countDownTimes;
			myEggsView.goldNumber = goldNumber;
			myEggsView.openEggsIndex = openEggsIndex;
			myEggsView.setVisibility(View.VISIBLE);
			myEggsView.setDrawing(true);
		}
	}

	/**
	 * Reverse of openFrameByEggsLogic: reads the view's current egg state into the activity's
	 * fields.
	 */
	public void closeFrameByEggsLogic() { // get MyEggsView value
		Log.e("UpdateActivity", "closeFrameByEggsLogic  000000 ");
		metalsEggFlag = myEggsView.metalsEggFlag;
		isOpenMetalsEggView = myEggsView.isOpenMetalsEggView;
		openMetalsEggCount = myEggsView.openMetalsEggCount;
		alreadyOpenEggsView = myEggsView.alreadyOpenEggsView;

		if (isOpenMetalsEggView) {
			countDownTimes = myEggsView.countDownTimes;
			goldNumber = myEggsView.goldNumber;
			openEggsIndex = myEggsView.openEggsIndex;
		}
	}

	/**
	 * Shows download progress as a whole percent, for example cur 5000 of total 20000 shows 25 and
	 * "25/100". total must be non-zero, since it is the divisor. The fixed id makes each call
	 * replace the previous notification, and tapping it opens this activity.
	 */
	void pushDownloadInfo(long total, long cur) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.icon_text_richtext;
		CharSequence tickerText = getString(R.string.notify_title);
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);

		RemoteViews cv = new RemoteViews(getPackageName(), R.layout.notify);

		notification.contentView = cv;

		notification.contentView.setProgressBar(R.id.pb, 100, (int) ((100 * cur) / total), false);

		String i = Integer.toString((int) ((100 * cur) / total));
		notification.contentView.setTextViewText(R.id.down_tv1, i + "/100");

		Intent notificationIntent = new Intent(this, UpdateActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		notification.contentIntent = contentIntent;

		int notificationId = 1078591;

		mNotificationManager.notify(notificationId, notification);
	}

	/**
	 * Sends only a message code; the handler decides how to show it.
	 */
	public void postMsg(int msg) {
		Message m = new Message();
		m.what = msg;
		mHandler.sendMessage(m);
	}

	/**
	 * Wraps one string in a one-element array under "ltmessage", the same key as the array form; a
	 * null string sends no data at all.
	 */
	public void postMsg(int msg, String strMessage) {
		Message m = new Message();
		m.what = msg;
		Bundle b = new Bundle();
		String[] arr = new String[1];
		arr[0] = strMessage;
		if (strMessage != null) {
			b.putStringArray("ltmessage", arr);
			m.setData(b);
		}
		mHandler.sendMessage(m);
	}

	/**
	 * Passes the array under "ltmessage"; download progress uses it with the size text first and
	 * the percent second.
	 */
	public void postMsg(int msg, String[] strMessage) {
		Message m = new Message();
		m.what = msg;
		Bundle b = new Bundle();
		if (strMessage != null) {
			b.putStringArray("ltmessage", strMessage);
			m.setData(b);
		}
		mHandler.sendMessage(m);

	}
}
