/*
 * Runs the launch screen. On create it resets the experience-account flag and reads a first-start
 * marker. When online it deletes any leftover update package, asks the update model for a new
 * version and reports whether this is a first install; offline it opens the login screen directly.
 * Both models call back into this activity, and those callbacks post messages to a Handler that
 * either shows the update dialog or leaves the launch page for the welcome or login screen after
 * rebuilding local chat tables. Confirming the update wipes data, rebuilds the tables and enqueues
 * a download, which is installed only when its package name and signatures match this app.
 */
package cn.com.evrilor.login_register.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.AddressContactsTable;
import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.data_base.FamilyChatListTable;
import cn.com.evrilor.data_base.FamilyGroupTable;
import cn.com.evrilor.data_base.FamilyMsgTable;
import cn.com.evrilor.data_base.MessagePromptTable;
import cn.com.evrilor.data_base.NoNetMsgTable;
import cn.com.evrilor.data_base.PrivateMsgNumDelTable;
import cn.com.evrilor.data_base.PrivateMsgTable;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.login_register.model.AutoUpdateFuncModel;
import cn.com.evrilor.login_register.model.DataReportedModel;
import cn.com.evrilor.protocol.AutoUpdateManagerBean;
import cn.com.evrilor.protocol.JsonReturnsResultBean;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.NetWorkURL;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 软件启动页面
 */
@SuppressLint("NewApi")
public class BeforePageActivity extends Activity implements
		View.OnClickListener, ActivityInterface, ServerResponse {

	private XinerWindowManager xinerWindowManager;
	/**
	 * Empty on the first run and "1" after saveFirstLog has run; it decides whether the welcome
	 * page or the login page follows and what StartReportThreadTo reports.
	 */
	private String is_first_start;
	/**
	 * Sent as channelNum with both the update check and the install report.
	 */
	private String channelNum = "1011107";// 渠道号
	private String isFirstInstall;// 判断软件是否第一次安装 1：第一次安装 0：不是第一次安装
	private static final int CANCEL_UPDATA_MSG = -1;// 取消升级
	private static final int LAUNCH_ACTIVITY_REMOVE_LAUNCHPAGE_MSG = 2;// 启动页消失
	private static final int LAUNCH_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG = 3;// 启动等待框消失
	private static final int LAUNCH_ACTIVITY_FAILED_WARNING_MSG = 4;// 服务器处理失败提示语
	private static final int LAUNCH_ACTIVITY_START_DOWNLOAD_MSG = 5;// 开始下载
	private static final int LAUNCH_ACTIVITY_AFFIRM_UPDATE_MSG = 6;// 升级对话框
	private static final int START_DIALOG_MSG = 7;// 等待登录
	private DownloadManager mgr = null;
	/**
	 * Filled only while the update-dialog message is handled, so startDownload has a URL only
	 * after that message.
	 */
	private String downLoadUrl = "";
	/**
	 * Copied from autoUpdateFuncModel in OnSuccessResponse; "1" shows a dialog with only a confirm
	 * button, any other value adds a cancel button.
	 */
	private String updatestatus = "";
	/**
	 * When true, updateChatTab rebuilds the tables even if the stored flag already says No_Need.
	 */
	private boolean update_chat_tab = false;
	private MyProgressDialog myProgressDialog;

	private AutoUpdateFuncModel autoUpdateFuncModel;
	private DataReportedModel dataReportedModel;

	/**
	 * Server callbacks post messages here instead of touching the UI themselves.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_DIALOG_MSG:// 等待登录
				// The null check keeps repeated messages from stacking several progress dialogs.
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(
							BeforePageActivity.this, true);
					myProgressDialog.show();
				}
				break;
			case CANCEL_UPDATA_MSG:// 取消升级
				// Unlike the launch-page case below, cancelling does not rebuild the chat tables;
				// a marker that is neither empty nor "1" leads to no navigation at all.
				if (TextUtils.isEmpty(is_first_start)) {
					saveFirstLog();
					xinerWindowManager.WindowIntentForWard(
							BeforePageActivity.this, WelcomePageActivity.class,
							XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, false);
				} else if ("1".equals(is_first_start)) {
					saveFirstLog();
					justStartPage();
				}
				break;
			case LAUNCH_ACTIVITY_REMOVE_LAUNCHPAGE_MSG:// 启动页消失
				// Empty marker means first launch: the marker is saved first so the next launch
				// takes the "1" branch and goes to login instead of the welcome page.
				if (TextUtils.isEmpty(is_first_start)) {
					saveFirstLog();
					updateChatTab();
					xinerWindowManager.WindowIntentForWard(
							BeforePageActivity.this, WelcomePageActivity.class,
							XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, false);
				} else if ("1".equals(is_first_start)) {
					saveFirstLog();
					updateChatTab();
					justStartPage();
				}
				break;
			case LAUNCH_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG:// 启动等待框消失
				// The null check makes this message a no-op when no dialog was ever shown.
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			case LAUNCH_ACTIVITY_FAILED_WARNING_MSG:// 服务器处理失败提示语
				Toast.makeText(BeforePageActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case LAUNCH_ACTIVITY_START_DOWNLOAD_MSG:// 开始下载
				// Data and cache are wiped and update_chat_tab is forced to true so the table
				// rebuild runs whatever the stored flag says, before the download is queued.
				Utils.ClearAllData(BeforePageActivity.this);
				Utils.clearCache(BeforePageActivity.this);
				update_chat_tab = true;
				updateChatTab();
				startDownload();
				break;
			case LAUNCH_ACTIVITY_AFFIRM_UPDATE_MSG:// 升级对话框

				// msg.obj is the data bean from autoUpdateFuncModel; its URL is kept for
				// startDownload.
				AutoUpdateManagerBean.DataList dataBean = (AutoUpdateManagerBean.DataList) msg.obj;
				downLoadUrl = dataBean.getDowurl();
				String showContent = getString(R.string.auto_update_warning);
				// Both dialog variants are given this handler and the start-download message; they
				// differ in dialog type (1 or 3) and in whether a cancel label is passed.
				if ("1".equals(updatestatus)) {
					CommonDialog commonDialog = new CommonDialog(
							BeforePageActivity.this, handler,
							LAUNCH_ACTIVITY_START_DOWNLOAD_MSG, "",
							showContent, 1,
							getString(R.string.confirm_name), "");
					commonDialog.show();
				} else {
					CommonDialog commonDialog = new CommonDialog(
							BeforePageActivity.this, handler,
							LAUNCH_ACTIVITY_START_DOWNLOAD_MSG, "",
							showContent, 3,
							getString(R.string.confirm_name),
							getString(R.string.cancel_name));
					commonDialog.show();
				}
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Overwritten by each call to releaseStartReportJson.
	 */
	JsonReturnsResultBean resultBean = new JsonReturnsResultBean();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_before_page);
		NetWorkURL netWorkURL = NetWorkURL.getInstance();
		netWorkURL.NetSwitch();
		xinerWindowManager = XinerWindowManager.create(this);
		mgr = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		// 体验账户权限
		ExperienceAccountPermissions();
		// initView must run before initData, because initData uses the two models and
		// is_first_start that initView sets up.
		initView();
		initData();
	}

	@Override
	public void initView() {
		// Request headers are set with empty values before either model is created.
		Utils.setRequestHeaders(this, "", "");
		dataReportedModel = new DataReportedModel(this);
		dataReportedModel.addResponseListener(this);

		autoUpdateFuncModel = new AutoUpdateFuncModel(this);
		autoUpdateFuncModel.addResponseListener(this);
		SharedPreferences sf = getSharedPreferences("first_data", Context.MODE_PRIVATE);
		// An absent key yields "", which the rest of the class treats as a first launch.
		is_first_start = sf.getString("is_first_start_code", "");
	}

	@Override
	public void initData() {
		// The offline branch skips the update check and the report and does not save the
		// first-start marker.
		if (Utils.IsHaveInternet(BeforePageActivity.this)) {
			// 清理手机SD卡上有可能残余的apk文件，若有则删除
			// 先检测SDCard是否存在可以操作
			String state = Environment.getExternalStorageState();
			// The file name is the one startDownload writes to, so a package from an earlier
			// download is removed before a new check.
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				String filePath = Constant.STORAGE_ROOT_PATH_STR + File.separator + Environment.DIRECTORY_DOWNLOADS
						+ File.separator + Constant.DOWNLOAD_PACKAGE_NAME;
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
			}
			// 检测程序是否发布更新
			autoUpdateFunc();
			// 发送给服务器保存是否第一次安装应用信息
			StartReportThreadTo();
		} else {
			justStartPage();
		}
	}

	/**
	 * 体验账号权限
	 */
	private void ExperienceAccountPermissions() {
		SharedPreferences spf = getSharedPreferences("experience_account_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		// Written on every launch, whatever the stored value was.
		editor.putString("flag", "0");
		editor.commit();
	}

	/**
	 * 自动升级
	 */
	private void autoUpdateFunc() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("channelNum", channelNum);
		autoUpdateFuncModel.StartRequest(param);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 发送给服务器保存是否第一次安装应用信息
	 */
	private void StartReportThreadTo() {
		// Example: a marker of "1" reports isFirstInstall "0"; an empty marker first wipes local
		// data and cache, then reports "1".
		if (!TextUtils.isEmpty(is_first_start)) {
			isFirstInstall = "0";
		} else {
			Utils.ClearAllData(this);
			Utils.clearCache(this);
			isFirstInstall = "1";
		}
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("isFirstInstall", isFirstInstall);
		param.put("channelNum", channelNum);
		dataReportedModel.StartRequest(param);
	}

	/**
	 * 启动登录页
	 */
	private void justStartPage() {
		// finish removes the launch screen so Back does not return to it.
		Intent intent = new Intent(this, LoginXinerActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 修改会话表
	 */
	protected void updateChatTab() {
		SharedPreferences sp = getSharedPreferences("update_chat", Context.MODE_PRIVATE);
		// The default "need" makes the rebuild run once after installation; afterwards "No_Need"
		// is stored and only update_chat_tab can force it again.
		String isneed = sp.getString("isneed", "need");
		if (!"No_Need".equals(isneed) || update_chat_tab) {
			SharedPreferences.Editor editor = sp.edit();
			// The flag is stored before the copy starts, so the rebuild is not repeated on a later
			// launch even if a step below throws.
			editor.putString("isneed", "No_Need");
			editor.commit();
			DatabaseManager dataBase = new DatabaseManager(this);
			try {
				/** 需要更新字段的表 开始 **/
				// *****************消息总表/群聊消息处理*****************************
				// 1 消息总表__显示时间(displaytime)
				// 耗时****************************************************
				List<FamilyMsgTable> fMsgTable = dataBase.getDBObj().findAll(FamilyMsgTable.class);
				// A single object is reused for every row, with its fields overwritten before each
				// save.
				FamilyMsgTable msgTab = new FamilyMsgTable();
				// 删除本地表
				dataBase.getDBObj().dropTable(FamilyMsgTable.class);
				// 判断本地数据库是否有数据
				if (fMsgTable != null && fMsgTable.size() > 0) {
					for (FamilyMsgTable tab : fMsgTable) {
						msgTab.setUid(tab.getUid());
						msgTab.setRid(tab.getRid());
						msgTab.setBid(tab.getBid());
						msgTab.setGid(tab.getGid());
						msgTab.setContent(tab.getContent());
						msgTab.setType(tab.getType());
						msgTab.setSecond(tab.getSecond());
						msgTab.setTime(tab.getTime());
						msgTab.setLocalurl(tab.getLocalurl());
						msgTab.setUname(tab.getUname());
						msgTab.setDisplaytime(tab.getDisplaytime());
						msgTab.setMsgid(tab.getMsgid());
						msgTab.setUidcode(tab.getUidcode());
						msgTab.setIsread(tab.getIsread());
						dataBase.getDBObj().save(msgTab);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// *****************群聊会话列表*****************************
			// 1 群聊会话列表__消息图标(gicon)
			// 耗时****************************************************
			try {
				List<FamilyChatListTable> chatListTab = dataBase.getDBObj().findAll(FamilyChatListTable.class);
				FamilyChatListTable newTab = new FamilyChatListTable();
				dataBase.getDBObj().dropTable(FamilyChatListTable.class);
				if (chatListTab != null && chatListTab.size() > 0) {
					for (FamilyChatListTable list : chatListTab) {
						newTab.setChatid(list.getChatid());
						newTab.setMyuid(list.getMyuid());
						newTab.setGid(list.getGid());
						newTab.setBid(list.getBid());
						newTab.setTime(list.getTime());
						newTab.setContent(list.getContent());
						newTab.setType(list.getType());
						newTab.setSecond(list.getSecond());
						newTab.setUname(list.getUname());
						newTab.setNickname(list.getNickname());
						newTab.setGicon(list.getGicon());
						newTab.setGcuid(list.getGcuid());
						newTab.setGuidArr(list.getGuidArr());
						newTab.setGname(list.getGname());
						newTab.setGsetname(list.getGsetname());
						newTab.setUidcode(list.getUidcode());
						newTab.setMsgnum(list.getMsgnum());
						newTab.setDeletetime(list.getDeletetime());
						dataBase.getDBObj().save(newTab);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// *****************私聊消息总表*****************************
			// 1 私聊消息总表__显示时间(displaytime)
			// 耗时****************************************************
			try {
				List<PrivateMsgTable> privateList = dataBase.getDBObj().findAll(PrivateMsgTable.class);
				PrivateMsgTable newTab = new PrivateMsgTable();
				dataBase.getDBObj().dropTable(PrivateMsgTable.class);
				for (PrivateMsgTable tab : privateList) {
					newTab.setUid(tab.getUid());
					newTab.setRid(tab.getRid());
					newTab.setBid(tab.getBid());
					newTab.setGid(tab.getGid());
					newTab.setContent(tab.getContent());
					newTab.setType(tab.getType());
					newTab.setSecond(tab.getSecond());
					newTab.setTime(tab.getTime());
					newTab.setLocalurl(tab.getLocalurl());
					newTab.setUname(tab.getUname());
					newTab.setExtend(tab.getExtend());
					newTab.setFcuid(tab.getFcuid());
					newTab.setGroupid(tab.getGroupid());
					newTab.setRgroupid(tab.getRgroupid());
					newTab.setDisplaytime(tab.getDisplaytime());
					newTab.setMsgid(tab.getMsgid());
					newTab.setUidcode(tab.getUidcode());
					newTab.setIsread(tab.getIsread());
					dataBase.getDBObj().save(newTab);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// *****************删除表*****************************
			// 删除消息提示表、群组表、通讯录表、无网消息表、私聊消息数删除表
			// 耗时****************************************************
			try {
				// These five tables are dropped without copying their rows back.
				dataBase.getDBObj().dropTable(MessagePromptTable.class);
				dataBase.getDBObj().dropTable(FamilyGroupTable.class);
				dataBase.getDBObj().dropTable(AddressContactsTable.class);
				dataBase.getDBObj().dropTable(NoNetMsgTable.class);
				dataBase.getDBObj().dropTable(PrivateMsgNumDelTable.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 分析服务器返回数据
	 * 
	 * @param jsonString
	 * @return
	 */
	protected boolean releaseStartReportJson(String jsonString) {
		// Returns true only when the parsed status is "1"; malformed JSON or any exception during
		// parsing gives false.
		boolean result = false;
		try {
			Gson gson = new Gson();
			resultBean = gson.fromJson(jsonString, JsonReturnsResultBean.class);
			if ("1".equals(resultBean.getStatus())) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * 保存首次启动application信息
	 */
	private void saveFirstLog() {
		SharedPreferences sp = getSharedPreferences("first_data",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Same file and key that initView reads, so the next launch sees "1".
		editor.putString("is_first_start_code", "1");
		editor.commit();
	}

	/**
	 * 下载新版本
	 * 
	 */
	public void startDownload() {
		// Without external storage nothing is queued and the receiver is never registered.
		boolean isHaveSD = Utils.DetectionSDCardExists(BeforePageActivity.this);
		if (isHaveSD) {
			try {
				Uri uri = Uri.parse(downLoadUrl);
				// Creates the public Downloads folder so the destination set below can be written.
				Environment
						.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DOWNLOADS).mkdirs();
				DownloadManager.Request dwreq = new DownloadManager.Request(uri);
				dwreq.setTitle(Constant.DOWNLOAD_TITLE);
				dwreq.setDescription(Constant.DOWNLOAD_PACKAGE_NAME);
				dwreq.setDestinationInExternalPublicDir(
						Environment.DIRECTORY_DOWNLOADS,
						Constant.DOWNLOAD_PACKAGE_NAME);
				dwreq.setVisibleInDownloadsUi(true);
				dwreq.setShowRunningNotification(true);
				mgr.enqueue(dwreq);
				// The completion receiver is registered after each enqueue, so it exists only once
				// a download has started.
				registerReceiver(receiver, new IntentFilter(
						DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 跟进下载状态改变事件
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			queryDownloadStatus();
		}
	};

	/**
	 * 查询下载状态
	 */
	private void queryDownloadStatus() {
		// The query has no id filter, so only the first row of the returned cursor is examined.
		DownloadManager.Query query = new DownloadManager.Query();
		Cursor c = mgr.query(query);
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			case DownloadManager.STATUS_PAUSED:// 暂停
			case DownloadManager.STATUS_PENDING:// 延期
			case DownloadManager.STATUS_RUNNING:// 下载中
				break;
			case DownloadManager.STATUS_SUCCESSFUL:// 下载成功
				// The progress dialog is dismissed before the package check, whatever the check's
				// result.
				handler.sendEmptyMessage(LAUNCH_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
				if (Utils.DetectionSDCardExists(BeforePageActivity.this)) {
					String filePath = Constant.STORAGE_ROOT_PATH_STR + File.separator + Environment.DIRECTORY_DOWNLOADS
							+ File.separator + Constant.DOWNLOAD_PACKAGE_NAME;
					// If the check fails, nothing more happens and the activity stays open.
					if (isSignedAsThisApp(filePath)) {
						installApp(filePath);
					}
				}
				break;
			// Failed, paused, pending and running downloads are ignored here.
			case DownloadManager.STATUS_FAILED:// 下载失败
				break;
			}
		}
	}

	/**
	 * 检查安装包的包名与签名是否与当前程序一致
	 * 
	 * @param filePath
	 * @return
	 */
	private boolean isSignedAsThisApp(String filePath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
			// Rejects an unreadable archive, an unsigned one, or one whose package name differs
			// from this app's.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (own.signatures == null || own.signatures.length == 0) {
				return false;
			}
			// Compared as sets, so order and duplicates do not matter: own {A,B} against archive
			// {B,A} is true, and {A} against {A,B} is false.
			return new HashSet<Signature>(Arrays.asList(own.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, such as the archive vanishing, counts as not matching.
			return false;
		}
	}

	/**
	 * 升级安装程序
	 * 
	 * @param filePath
	 */
	protected void installApp(String filePath) {
		// 安装程序包
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		// A file URI with the package-archive MIME type hands the APK to the system installer.
		installIntent.setDataAndType(
				Uri.fromFile(new File(filePath)),
				"application/vnd.android.package-archive");
		startActivity(installIntent);
		finish();
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		// Only code "1" acts: the dialog is dismissed and the launch page is left; any other code
		// leaves the screen unchanged.
		if ("1".equals(code)) {
			handler.sendEmptyMessage(LAUNCH_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
			handler.sendEmptyMessage(LAUNCH_ACTIVITY_REMOVE_LAUNCHPAGE_MSG);// 启动页消失 启动Activity
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// On code "1" it reads updatestatus and dateBean from autoUpdateFuncModel, posts the
		// update-dialog message and then dismisses the progress dialog.
		if ("1".equals(code)) {
			updatestatus = autoUpdateFuncModel.updatestatus;
			AutoUpdateManagerBean.DataList dateBean = autoUpdateFuncModel.dateBean;

			Message msg = new Message();
			msg.what = LAUNCH_ACTIVITY_AFFIRM_UPDATE_MSG;
			msg.obj = dateBean;
			handler.sendMessage(msg);
			handler.sendEmptyMessage(LAUNCH_ACTIVITY_REMOVE_PROGRESSDIALOG_MSG);
		}
	}
}
