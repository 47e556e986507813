/*
 * Shows an upgrade prompt and downloads either a full app package or a widget patch, reporting
 * progress in the prompt. The full package is fetched on a background thread that writes into a
 * RandomAccessFile, resuming from a byte offset stored by EMMUpgradeUtils. That thread posts
 * integer codes to mProgressHandler, which moves the bar, shows the finished or failed buttons, or
 * starts installation. Patch downloads are handed to one static WidgetPatchDownloadTask. The
 * finish and failure buttons clear the waiting flag on the shared EMMThread and notify it, so that
 * thread can continue; a forced update kills the process instead.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import org.sytavik.wbpalmstar.base.BUtility;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.dialog.progressbar.ProgressBarHandler;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMThread;
import org.sytavik.wbpalmstar.plugin.uexemm.http.EMMHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.AppUpgradeDialogViewVO;
import org.sytavik.wbpalmstar.plugin.uexemm.privatevo.EMMStartReportResVO;
import org.sytavik.wbpalmstar.plugin.uexemm.upgrade.EMMUpgradeUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.upgrade.widgetpatch.WidgetPatchDownloadTask;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.EMMUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.FileUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.GrayRelease;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.vo.EMMWWidgetData;

/**
 * show() and dismiss() act on the separate alertDialog built in the constructor, so the superclass
 * window is never shown by show(); the inflated layout is what the user sees.
 */
public class AppUpgradeDialog extends AlertDialog{
	/**
	 * Built once when the class loads from the device release and model, and sent as User-Agent on
	 * every full-package request.
	 */
	private static final String FROYO_USERAGENT = "Mozilla/5.0 (Linux; U; Android "
			+ Build.VERSION.RELEASE
			+ "; en-us; "
			+ Build.MODEL
			+ " Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	private Handler mProgressHandler;
	private Context mContext;
	private HttpURLConnection mHttpConnection;
	private InputStream mInStream;
	private File mTmpFile;
	private EMMStartReportResVO emmStatus;
	private ProgressBarHandler mProgressBarHandler;
	private AppUpgradeDialogViewVO mAppUpgradeDialogViewVO;
	private int mMaxProgress;
	/**
	 * Bytes expected for the whole file, including bytes already saved by an earlier attempt.
	 */
	private int mTotalSize;
	/**
	 * Bytes already in the temp file; it is both the seek position for writing and the resume
	 * offset sent in the Range header.
	 */
	private int downLoaderSize;
	private EMMThread mEMMThread;
	private EMMWWidgetData mWidgetData;
	/**
	 * Static so that a new patch download from any instance cancels the one still running.
	 */
	private static WidgetPatchDownloadTask netAsyncTask;
	private AlertDialog alertDialog;
	private static AppUpgradeDialog mAppUpgradeDialog;
	public AppUpgradeDialog(Context context,ProgressBarHandler progressBarHandler) {
		super(context);
		mTmpFile = null;
		downLoaderSize = 0;
		// msg.what: 0..100 progress, -1 done, -2 no sd card, -3 stop, -4 download failed
		mProgressHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Called for every code, but setProgress ignores negative values, so only 0..100
				// move the bar.
				setProgress(msg.what);
				switch (msg.what) {
				case -1:
					downloadDone(mContext, (String)msg.obj);
					return;
				case -2:
					dismiss();
					Toast.makeText(getContext(), (String)msg.obj, Toast.LENGTH_LONG).show();
					break;
				case 100:
					// Full progress schedules the -1 done message one second later with the same
					// file extension, so the bar stays full briefly before the finished buttons
					// replace it.
					mProgressHandler.sendMessageDelayed(mProgressHandler.obtainMessage(-1, msg.obj), 1000);
					break;
				case -4:
					// A failure switches to the retry buttons with pkgType "upgrade", so "download
					// again" restarts the full-package download. It also releases the gray-release
					// version and closes the connection.
					UpdateDialogUIConfig config = new UpdateDialogUIConfig();
					config.msg = (String)msg.obj;
					config.forceUpdate = "true".equals(emmStatus.forceUpdate);
					config.pkgType = "upgrade";
					updateDialogUI(mContext, 2, config);
					GrayRelease.freeGrayReleaseVersion(mContext, EMMAgent.s_rootWgt, emmStatus);
					stopDownload();
					break;
				case -3:
					stopDownload();
					break;
				}
			}
		};
		this.mContext = context;
		this.mProgressBarHandler = progressBarHandler;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Not cancelable, so the back key cannot close the prompt while a download or forced
		// update is pending.
		builder.setCancelable(false);
		alertDialog = builder.create();
		View dialogView = LayoutInflater.from(context).inflate(EUExUtil.getResLayoutID("plugin_emm_new_app_dialog_layout"), null);
		 RelativeLayout rlRoot = (RelativeLayout) dialogView.findViewById(EUExUtil.getResIdID("plugin_uexemm_new_app_rly"));
	      ImageView ivIcon  = (ImageView) dialogView.findViewById(EUExUtil.getResIdID("plugin_uexemm_new_app_dailog_tile_icon"));
	      TextView tvTitle = (TextView) dialogView.findViewById(EUExUtil.getResIdID("plugin_uexemm_new_app_dailog_tile_tv"));
	      TextView tvMsg = (TextView) dialogView.findViewById(EUExUtil.getResIdID("plugin_uexemm_new_app_dialog_msg"));
	      Button rightBtn  = (Button) dialogView.findViewById(EUExUtil.getResIdID("plugin_uexemm_new_app_dailog_right_btn"));
	      Button leftBtn  = (Button) dialogView.findViewById(EUExUtil.getResIdID("plugin_uexemm_new_app_dailog_left_btn"));
	      // The bar view and its maximum come from ProgressBarHandler, which lets different bar
	      // styles be plugged in.
	      View mProgressBar = mProgressBarHandler.getProgressBar(context, dialogView);
	      Button centerBtn = (Button) dialogView.findViewById(EUExUtil.getResIdID("plugin_uexemm_new_app_dailog_center_btn"));
	      mAppUpgradeDialogViewVO = new AppUpgradeDialogViewVO(dialogView, rlRoot, ivIcon, tvTitle, mProgressBar, tvMsg, leftBtn, rightBtn,centerBtn);
	      mMaxProgress = mProgressBarHandler.getMaxProgress(mProgressBar);
	}

	/**
	 * View.setBackground exists only from API 16, hence the NewApi suppression.
	 */
	@SuppressLint("NewApi") 
	@Override
	public void setIcon(Drawable icon) {
		mAppUpgradeDialogViewVO.getIvIcon().setBackground(icon);
	}
	
	public void setTitle(String title) {
		mAppUpgradeDialogViewVO.getTvTitle().setText(title);
	}
	
	public void setMsg(String msg) {
		// The text is passed to Html.fromHtml, so callers may use HTML markup and must escape
		// literal angle brackets.
		msg = EMMUtils.replaceReturn(msg);
		mAppUpgradeDialogViewVO.getTvMsg().setText(Html.fromHtml(msg));
	}

	public void setRightButtonText(String str) {
		mAppUpgradeDialogViewVO.getRightBtn().setVisibility(View.VISIBLE);
		mAppUpgradeDialogViewVO.getRightBtn().setText(str);
	}
	
	public void setRightButtonOnClickListener(View.OnClickListener onClickListener) {
		mAppUpgradeDialogViewVO.getRightBtn().setOnClickListener(onClickListener);
	}
	
	public void setLeftButtonText(String str) {
		mAppUpgradeDialogViewVO.getLeftBtn().setVisibility(View.VISIBLE);
		mAppUpgradeDialogViewVO.getLeftBtn().setText(str);
	}
	
	public void setLeftButtonOnClickListener(View.OnClickListener onClickListener) {
		mAppUpgradeDialogViewVO.getLeftBtn().setOnClickListener(onClickListener);
	}
	
	public void setCenterButtonText(String str) {
		mAppUpgradeDialogViewVO.getCenterBtn().setVisibility(View.VISIBLE);
		mAppUpgradeDialogViewVO.getCenterBtn().setText(str);
	}
	
	public void setCenterButtonOnClickListener(View.OnClickListener onClickListener) {
		mAppUpgradeDialogViewVO.getCenterBtn().setOnClickListener(onClickListener);
	}
	
	public void setProgress(int progress) {
		// Values above the bar maximum are clamped; with a maximum of 100, a value of 150 shows as
		// 100.
		if(progress >= 0) {
			if(progress > mMaxProgress) {
				progress = mMaxProgress;
			}
			mProgressBarHandler.setProgress(mAppUpgradeDialogViewVO.getProgressBar(), progress);
		}
	}
	
	@Override
	public void show() {
		alertDialog.show();
        // The content view is set only after show(), when the window exists, replacing the default
        // AlertDialog layout.
        alertDialog.getWindow().setContentView(mAppUpgradeDialogViewVO.getDialogView());
	}
	@Override
	public void dismiss(){
		alertDialog.dismiss();
	}
	
	private String getMimeType(String fileExtension) {
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        return mimeTypeMap.getMimeTypeFromExtension(fileExtension);
	}
	
	/**
	 * Stores the status, widget data and waiting thread that the buttons and handler rely on
	 * later, then starts the full-package download.
	 */
	public void initDownloadUpgradePkg(Context context, EMMStartReportResVO emmStatus,EMMWWidgetData widgetData,EMMThread thread) {
		mContext = context;
		this.emmStatus = emmStatus;
		mWidgetData = widgetData;
		mEMMThread = thread;
		downloadUpgradePkg(context);
	}
	
	
	
	private void downloadUpgradePkg(Context context) {
		updateDialogUI(context, 0, null);
		final String url = emmStatus.newAppUrl;
		// The saved UpdateVO seeds the total and the already-downloaded count, so an interrupted
		// download can resume.
		final EMMUpgradeUtils.UpdateVO updateVO = EMMUpgradeUtils.getUpdateVO(mContext, emmStatus.pkgType, emmStatus.newAppUrl);
		mTotalSize = updateVO.totalSize;
		downLoaderSize = updateVO.downloaded;
		
		new Thread() {
			public void run() {
				try {
					// Without mounted external storage, the -2 code closes the prompt and shows a
					// toast.
					if (!Environment.getExternalStorageState()
							.equals(Environment.MEDIA_MOUNTED)) {
						mProgressHandler
								.sendMessage(mProgressHandler
										.obtainMessage(
												-2,
												EUExUtil.getString("plugin_uexemm_no_sd_card")));
						return;
					}
					mHttpConnection = EMMHttpURLConnection
							.getHttpURLConnection(context, url, 40000, false);
					mHttpConnection.setRequestMethod("GET");
					mHttpConnection.addRequestProperty("Connection",
							"Keep-Alive");
					mHttpConnection.addRequestProperty("Charset", "utf-8");
					mHttpConnection.addRequestProperty("User-Agent",
							FROYO_USERAGENT);
					// setFollowRedirects is static and affects every HttpURLConnection created
					// afterwards in the process.
					HttpURLConnection.setFollowRedirects(true);

					// A Range header is sent only when bytes already exist, and it is added in two
					// spellings.
					if (downLoaderSize != 0) {
						mHttpConnection.addRequestProperty("RANGE", "bytes="
								+ downLoaderSize + "-");
						mHttpConnection.addRequestProperty("Range", "bytes="
								+ downLoaderSize + "-");
					}

					String cookie = getCookie(url);
					if (cookie != null) {
						mHttpConnection.setRequestProperty("Cookie", cookie);
					}

					LogUtils.logDebug("requestUrl: " + url);
					mHttpConnection.connect();

					int rCode = mHttpConnection.getResponseCode();
					LogUtils.logDebug("responseCode: " + rCode);

					// 下载文件
					if (rCode >= HttpURLConnection.HTTP_OK
							&& rCode < HttpURLConnection.HTTP_MULT_CHOICE) {
						// Any 2xx code is accepted. The offset is kept only for a 206 carrying
						// Content-Range; otherwise downLoaderSize becomes 0, so a server answering
						// 200 to an offset of 5000 has the file rewritten from byte 0.
						String contentRange = "";
						if (HttpURLConnection.HTTP_PARTIAL == rCode) { // 返回部分内容
							contentRange = mHttpConnection
									.getHeaderField("Content-Range");
						}

						if (TextUtils.isEmpty(contentRange)) { // 所有资源内容
							downLoaderSize = 0;
							LogUtils.logDebugO("Server doesn't support Resuming Broken Transfer!");
						} else {
							LogUtils.logDebugO("Content-Range = "
									+ contentRange);
						}

						saveToFile(context, mHttpConnection, url, updateVO);
						stopDownload();
					} else {
						// A non-2xx response posts -4, which shows the retry buttons.
						mProgressHandler
								.sendMessage(mProgressHandler
										.obtainMessage(
												-4,
												EUExUtil.getString("plugin_uexemm_connect_error")));
					}
				} catch (Exception e) {
					e.printStackTrace();
					mProgressHandler
							.sendMessage(mProgressHandler
									.obtainMessage(
											-4,
											EUExUtil.getString("plugin_uexemm_download_error")));
				} finally {

					// Runs after success or failure. It stores the temp path, total and byte count
					// so the next attempt can resume, then resets the counter.
					String tmpPath = mTmpFile != null ? mTmpFile
							.getAbsolutePath() : "";
					EMMUpgradeUtils
							.updateUpdateVO(mContext, tmpPath,
									emmStatus.pkgType, url, mTotalSize,
									downLoaderSize);
					downLoaderSize = 0;
				}
			};
		}.start();
	}
	
	private String getCookie(String url) {
		CookieManager cookieManager = CookieManager.getInstance();
		return cookieManager.getCookie(url);
	}
	
	@SuppressWarnings("resource")
	private void saveToFile(Context context, HttpURLConnection conn,
			String url, EMMUpgradeUtils.UpdateVO updateVO) throws Exception {

		LogUtils.logDebug("saveToFile: url is " + url);

		try {
			mInStream = conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrown so the caller's catch posts the -4 download error.
			throw e;
		}

		if (mInStream == null) {
			return;
		}

		long contentLength = conn.getContentLength();
		LogUtils.logDebug("contentLength:" + contentLength + " downLoaderSize:"
				+ downLoaderSize);

		// For a 206 response, the content length counts only the remaining bytes. With an offset
		// of 4000 and a length of 6000, the total is 10000. An unknown length of -1 gives a total
		// one less than the offset.
		mTotalSize = (int) contentLength + downLoaderSize; // 总字节数

		String fileExtension = FileUtils.getFileExtension(url, "apk");

		RandomAccessFile fos = null;
		boolean isException = false;
		try {
			String theUpgradeTempFileName = EMMUpgradeUtils
					.getUpgradeTempFileName(context);

			// 构造存储文件路径
			if (TextUtils.isEmpty(updateVO.filePath)) {
				// A new file name is the upgrade temp base name plus the URL's extension,
				// defaulting to apk. A stored path is reused so new bytes append to the partial
				// file.
				mTmpFile = new File(theUpgradeTempFileName + '.'
						+ fileExtension);
			} else {
				mTmpFile = new File(updateVO.filePath);
			}

			LogUtils.logDebug("saveToFile: localFile is "
					+ mTmpFile.getAbsolutePath());

			// 以rw模式打开文件
			fos = new RandomAccessFile(mTmpFile, "rw");

			// 移动文件指针到 downSize
			fos.seek(downLoaderSize);

			byte[] buffer = new byte[3072];
			// 循环接收并写入文件
			while (true) {
				int numread = mInStream.read(buffer);

				if (numread == -1) {
					// End of stream counts as complete only when the counted bytes reach the
					// total. With an unknown length the counter never grows while the total is
					// offset minus one, so this check always passes.
					if(downLoaderSize >= mTotalSize) {
						break;
					} else{
						LogUtils.logError("downLoader apk error, numread == -1!");
						mProgressHandler
							.sendMessage(mProgressHandler
									.obtainMessage(
											-4,
											EUExUtil.getString("plugin_uexemm_download_error")));
						break;
					}
				}
				// 将数据写入文件
				fos.write(buffer, 0, numread);
				// With an unknown length, no bytes are counted and no progress is sent; full
				// progress is posted after the loop instead.
				if (contentLength <= 0) {
					continue;
				}
				downLoaderSize += numread;
				// The percentage uses the whole-file total, so 7500 of 10000 bytes gives 75.
				// Exactly 100 is sent with the file extension, which the handler turns into the
				// done step.
				int percent = (int) ((float) downLoaderSize / mTotalSize * 100);
				if (percent != 100) {
					mProgressHandler.sendEmptyMessage(percent);
				} else {
					sendFullProgross(fileExtension);
				}
			}
			LogUtils.logDebug("saveToFile done!");
		} catch (IOException e) {
			e.printStackTrace();
			isException = true;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Set only after the file is closed; it becomes a generic Exception so the thread's catch
		// posts -4.
		if(isException){
			throw new Exception("AppUpgradeDialog progress error!");
		}
		if (contentLength <= 0) {
			LogUtils.logDebug("download finish --- downLoaderSise: "
					+ downLoaderSize);
			sendFullProgross(fileExtension);
		}
	}
	
	private void sendFullProgross(String fileExtension) {
		mProgressHandler
				.sendMessage(mProgressHandler.obtainMessage(
						100, fileExtension));
	}
	
	/**
	 * Only the "upgrade" package type shows the finished buttons and launches installation; for
	 * any other type nothing happens here.
	 */
	private void downloadDone(Context context, String fileExtension) {
		LogUtils.logDebug("downloadDone");
		UpdateDialogUIConfig config = new UpdateDialogUIConfig();
		config.forceUpdate = "true".equals(emmStatus.forceUpdate);
		if("upgrade".equalsIgnoreCase(emmStatus.pkgType)) {
			String mime;
			if(!TextUtils.isEmpty(mime = getMimeType(fileExtension))) {
				config.mimetype = mime;
			}
			updateDialogUI(context, 1, config);
			String path = mTmpFile.getAbsolutePath();

			// 安装新应用
			try {
				// If installation throws, -4 with the not-found message switches the prompt to the
				// retry buttons.
				BUtility.internalInstallApk(context, path);
			} catch (Exception e) {
				e.printStackTrace();
				mProgressHandler.sendMessage(mProgressHandler.obtainMessage(-4,
								EUExUtil.getString("plugin_uexemm_not_found_app")));
			}
		}
	}
	
	/**
	 * Fields are nulled after closing, so repeated calls from the worker thread and the handler do
	 * nothing more.
	 */
	private void stopDownload() {
		LogUtils.logDebug("stopDownload");
		try {
			if (mHttpConnection != null) {
				mHttpConnection.disconnect();
				mHttpConnection = null;
			}

			if (mInStream != null) {
				mInStream.close();
				mInStream = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Carried into the button listeners built by updateDialogUI to decide the exit label, process
	 * kill and retry type.
	 */
	public static class UpdateDialogUIConfig {
		public String msg;
		public String mimetype;
		public boolean forceUpdate;
		public String pkgType;
	}
	
	/**
	 * Action 0 shows the downloading state, 1 the finished buttons, 2 the failed buttons. Action 0
	 * accepts a null config, action 1 reads config.forceUpdate directly, and action 2 falls back
	 * to a default message.
	 */
	public void updateDialogUI(final Context context, int action, final UpdateDialogUIConfig config) {
		switch(action) {
		case 0:
			mProgressBarHandler.downloadNewAppBegin(mAppUpgradeDialogViewVO);
			break;
		case 1:
			String leftBtnText;
			if(config.forceUpdate) {
				leftBtnText = EUExUtil.getString("plugin_uexemm_exit_app");
			} else {
				leftBtnText = EUExUtil.getString("plugin_uexemm_upgrade_later");
			}
			mProgressBarHandler.downloadNewAppFinish(context, 
					mAppUpgradeDialogViewVO, 
					EUExUtil.getString("plugin_uexemm_download_completed"),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (config != null) {
								dismiss();
								// The flag is cleared and notify called while holding the thread's
								// monitor, so a thread waiting on mEMMThread wakes and sees the
								// update is no longer pending.
								synchronized (mEMMThread) {
									mEMMThread.setIsWaitingForUpdate(false);
									mEMMThread.notify();
								}
								if (config.forceUpdate) {
										mEMMThread.killMyPid();

								}
							}
						}
					}, 
					leftBtnText, 
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (config != null) {
								// Installs again from the same temp file, taking the extension
								// from its path.
								downloadDone(context, FileUtils.getFileExtension(mTmpFile.getAbsolutePath(), "apk"));
							}
						}
					}, EUExUtil.getString("plugin_uexemm_install_upgrade"));
			break;
		case 2:
			String msg  = config != null?config.msg:EUExUtil.getString("plugin_uexemm_download_fail");
			
			if(config != null && config.forceUpdate) {
				leftBtnText = EUExUtil.getString("plugin_uexemm_exit_app");
			} else {
				leftBtnText = EUExUtil.getString("plugin_uexemm_upgrade_later");
			}
			
			mProgressBarHandler.downloadNewAppFinish(context, 
					mAppUpgradeDialogViewVO, 
					msg,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (config != null) {
								dismiss();
								synchronized (mEMMThread) {
									mEMMThread.setIsWaitingForUpdate(false);
									mEMMThread.notify();
								}
								if (config.forceUpdate) {
									mEMMThread.killMyPid();
								}
							}
						}
					}, 
					leftBtnText, 
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (config != null) {
								// Retry follows the package type. A full-package retry reuses the
								// stored status and any saved resume offset.
								if("upgrade".equals(config.pkgType)) {
									downloadUpgradePkg(context);
								} else if("patch".equals(config.pkgType)) {
									downloadPatchPkg();
								}
							}
						}
					}, EUExUtil.getString("plugin_uexemm_download_again"));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Stores the same state as initDownloadUpgradePkg, plus the static dialog reference the patch
	 * task reports to.
	 */
	public void downloadPatchPkg(Context context, EMMStartReportResVO emmStatus,EMMWWidgetData widgetData,EMMThread thread,AppUpgradeDialog mAppUpgradeDialog) {
		mContext = context;
		this.emmStatus = emmStatus;
		mWidgetData = widgetData;
		mEMMThread = thread;
		AppUpgradeDialog.mAppUpgradeDialog = mAppUpgradeDialog;
		downloadPatchPkg();
	}
	
	private void downloadPatchPkg() {
		
		// Only one patch task runs at a time; an earlier one is cancelled before a new one is
		// created.
		if(netAsyncTask != null) {
			netAsyncTask.cancel(true);
			netAsyncTask = null;
		}
		
		EMMUpgradeUtils.UpdateVO updateVO = EMMUpgradeUtils.getUpdateVO(mContext, emmStatus.pkgType, emmStatus.newAppUrl);
		updateDialogUI(mContext, 0, null);
		netAsyncTask = new WidgetPatchDownloadTask(mContext, emmStatus,mEMMThread,mAppUpgradeDialog,mWidgetData);
		// When the saved record allows continuing, the downloaded count and total are passed with
		// the URL so the task can resume.
		if(!updateVO.isContinue) {
			netAsyncTask.execute(this.emmStatus.newAppUrl);
		} else {
			netAsyncTask.execute(this.emmStatus.newAppUrl, updateVO.downloaded, updateVO.totalSize);
		}
	}
}
