/*
 * Uploads one file (an image or a voice clip) as a multipart POST to the picture host and reports
 * the resulting URL or a failure text to a caller. A contentUpload overload stores the inputs in
 * fields, getParams picks the uid, type and failure toast text by module code 1–5, and then
 * uploadThead or uploadMoreThread sends the request. Results go to one of two static callbacks,
 * which must be registered before uploading. User feedback such as toasts and the progress dialog
 * goes through a Handler, so the HTTP callbacks only post message codes and share result state
 * through fields such as returnUrl, server_status and downLoadImgResultBean.
 */
package cn.com.evrilor.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.evrilor.R;
import cn.com.evrilor.baby.protocol.DownLoadImgResultBean;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.io.File;
import java.io.FileNotFoundException;

public class UploadContentUtil {
	/**
	 * Per-request state, overwritten by each contentUpload call, so one instance serves one upload
	 * at a time.
	 */
	private String MyPath = "", MyUrl = "", MyType = "", MyUid = "";
	private Context MyContext;
	private int MyModeCode = 0;
	private ImageCompression imageCompression = new ImageCompression();
	private String returnUrl = "";
	private String toastStr = "";
	private XinerHttp xinerHttp;
	private String uid = "uid", type = "type", attach = "attach";
	private boolean isNetWorking;
	/**
	 * "1" means the device had no network and "2" means the request failed for another reason;
	 * NET_NO_CONNECTION_MSG reads it to choose its toast.
	 */
	private String server_status = "2";
	private MyProgressDialog myProgressDialog;
	/**
	 * A non-empty index sends the upload down the multi-image path, and the value is handed back
	 * in the callback so the caller can match results.
	 */
	private String uploadIndex = "";
	private static final int SHOW_DIALOG_MSG = 0;
	private static final int FINISH_DIALOG_MSG = 1;
	private static final int LOGINED_MSG = 2;
	private static final int ISNOT_UPLOAD_CONTENT_MSG = 3;
	private static final int NET_NO_CONNECTION_MSG = 4;
	private DownLoadImgResultBean downLoadImgResultBean = new DownLoadImgResultBean();

	/**
	 * A Handler built with no Looper argument binds to the looper of the thread that creates this
	 * object, so the toasts and dialog work run there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog((Activity) MyContext, true);
					myProgressDialog.show();
				}
				myProgressDialog.show();
				break;
			case FINISH_DIALOG_MSG:
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			// With no break, the login warning toast is followed by the ISNOT_UPLOAD_CONTENT_MSG
			// toast for the same message.
			case LOGINED_MSG:
				Toast.makeText(MyContext, R.string.logined_warning, Toast.LENGTH_SHORT).show();

			case ISNOT_UPLOAD_CONTENT_MSG:

				// Prefers the server's message and falls back to the module's failure text from
				// getParams.
				if (downLoadImgResultBean == null) {
					Toast.makeText(MyContext, "上传失败", Toast.LENGTH_SHORT).show();
				} else {
					if (!TextUtils.isEmpty(downLoadImgResultBean.getMsg())) {
						Toast.makeText(MyContext, downLoadImgResultBean.getMsg(), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MyContext, toastStr, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case NET_NO_CONNECTION_MSG:
				// Network toasts are suppressed while Constant.IS_CHAT_PAGE is set.
				if (!Constant.IS_CHAT_PAGE) {
					if ("1".equals(server_status)) {
						Toast.makeText(MyContext, R.string.no_net_connection, Constant.TOAST_TIME).show();
					} else {
						Toast.makeText(MyContext, R.string.connection_fail, Constant.TOAST_TIME).show();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 
	 * @param context
	 * @param path 上传文件的路径
	 * @param moudleCode 模块
	 * @param index 多图上传标志
	 */
	public void contentUpload(Context context, String path, int moudleCode, String index) {
		this.MyPath = path;
		this.MyModeCode = moudleCode;
		this.MyContext = context;
		this.uploadIndex = index;
		xinerHttp = new XinerHttp(MyContext);
		// A null path reports the failure text at once, without any request.
		if (MyPath == null) {
			returnUrl = "上传失败";
			callBackUploadMore.myCallBack(returnUrl, MyModeCode, uploadIndex);
			return;
		}
		// Only module codes 1 to 5 have parameters in getParams; any other code fails the same way
		// as a null path.
		if (MyModeCode >= 1 && MyModeCode <= 5) {
			getParams();
			if (!TextUtils.isEmpty(uploadIndex)) {
				uploadMoreThread();
			} else {
				uploadThead();
			}
		} else {
			returnUrl = "上传失败";
			callBackUploadMore.myCallBack(returnUrl, MyModeCode, uploadIndex);
		}
	}

	/**
	 * 
	 * @param context
	 * @param path 上传文件的路径
	 * @param moudleCode 模块
	 */
	public void contentUpload(Context context, String path, int moudleCode) {
		this.MyPath = path;
		this.MyModeCode = moudleCode;
		this.MyContext = context;
		// The upload proceeds only when this check returns true; otherwise no callback fires at
		// all.
		if (Utils.experienceAccountcommon(context)) {
			xinerHttp = new XinerHttp(MyContext);
			if (MyPath == null) {
				returnUrl = "上传失败";
				callBackUpload.myCallBack(returnUrl, MyModeCode);
				return;
			}
			if (MyModeCode >= 1 && MyModeCode <= 5) {
				getParams();
				uploadThead();
			} else {
				returnUrl = "上传失败";
				callBackUpload.myCallBack(returnUrl, MyModeCode);
			}
		}
	}

	private void getParams() {
		// Every module posts to the same endpoint, and only uid and type tell the uploads apart.
		MyUrl = Constant.PICTUREHOST_UPLOAD + Constant.MAINACTIVITY_BABYHEADIMG_UPLOAD;
		switch (MyModeCode) {
		case 1:
			// 宝贝
			if (Constant.IS_POST_UPLOAD) {
				Constant.IS_POST_UPLOAD = false;
				MyUid = Constant.SET_BID;
			} else {
				MyUid = Constant.BID;
			}
			MyType = "avatar";
			toastStr = "头像上传失败";
			break;
		case 2:
			MyUid = Constant.UID;
			MyType = "";
			toastStr = "图片上传失败";
			break;
		case 3:
			MyUid = Constant.UID;
			toastStr = "语音上传失败";
			MyType = "";
			break;
		case 4:
			// 个人
			MyUid = Constant.UID;
			MyType = "avatar";
			toastStr = "头像上传失败";
			break;
		case 5:
			MyUid = Constant.UID;
			// Mode 5 swaps MyPath for the path returned by the compressor, so the compressed file
			// is the one uploaded.
			MyPath = (String) imageCompression.compressImage(MyPath, 3, 800, 0, 0, 1);
			MyType = "";
			toastStr = "图片上传失败";
			break;
		default:
			break;
		}
	}

	private void uploadMoreThread() {
		MyUrl = Constant.PICTUREHOST_UPLOAD + Constant.MAINACTIVITY_BABYHEADIMG_UPLOAD;
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		params.put(uid, MyUid);
		try {
			// If the file is missing, the exception is only logged, and the request is still sent
			// without the attachment.
			params.put(attach, new File(MyPath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		params.put(type, MyType);
		// The network check comes after the parameters are built, and on failure both the callback
		// and the toast fire without a request.
		isNetWorking = Utils.IsHaveInternet(MyContext);
		if (!isNetWorking) {
			server_status = "1";
			returnUrl = "无网络";
			callBackUploadMore.myCallBack(returnUrl, MyModeCode, uploadIndex);
			handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
			return;
		}
		// The extra uploadIndex argument is handed to the HTTP library, which returns it as
		// threadId in onUploadSuccess.
		xinerHttp.post(MyUrl, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Both branches report a failure; they differ only in server_status, which picks
				// the no-network or connection-failure toast.
				if ("NetworkNotConnect".equals(strMsg)) {
					server_status = "1";
					returnUrl = "上传失败";
					callBackUploadMore.myCallBack(returnUrl, MyModeCode, uploadIndex);
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
				} else {
					server_status = "2";
					returnUrl = "上传失败";
					callBackUploadMore.myCallBack(returnUrl, MyModeCode, uploadIndex);
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
				}
			}

			@Override
			public void onUploadSuccess(String json, String threadId) {
				super.onUploadSuccess(json, threadId);
				if (!releaseContentJson(json)) {
					// Both outcomes call back with threadId, and returnUrl holds either the URL or
					// the failure text set by releaseContentJson.
					callBackUploadMore.myCallBack(returnUrl, MyModeCode, threadId);
					handler.sendEmptyMessage(ISNOT_UPLOAD_CONTENT_MSG);
				} else {
					callBackUploadMore.myCallBack(returnUrl, MyModeCode, threadId);
				}

			}
		}, uploadIndex);
	}

	private void uploadThead() {
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		params.put(uid, MyUid);
		try {
			params.put(attach, new File(MyPath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		params.put(type, MyType);
		isNetWorking = Utils.IsHaveInternet(MyContext);
		if (!isNetWorking) {
			server_status = "1";
			returnUrl = "无网络";
			callBackUpload.myCallBack(returnUrl, MyModeCode);
			handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
			return;
		}
		xinerHttp.post(MyUrl, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if ("NetworkNotConnect".equals(strMsg)) {
					server_status = "1";
					returnUrl = "无网络";
					callBackUpload.myCallBack(returnUrl, MyModeCode);
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
				} else {
					server_status = "2";
					returnUrl = "上传失败";
					callBackUpload.myCallBack(returnUrl, MyModeCode);
					handler.sendEmptyMessage(NET_NO_CONNECTION_MSG);
				}
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				if (!releaseContentJson(json)) {
					callBackUpload.myCallBack(returnUrl, MyModeCode);
					handler.sendEmptyMessage(ISNOT_UPLOAD_CONTENT_MSG);
				} else {
					callBackUpload.myCallBack(returnUrl, MyModeCode);
				}

			}
		});
	}

	/**
	 * Parses the response into downLoadImgResultBean and sets returnUrl. For example, status "1"
	 * makes returnUrl data.url and returns true. Status "101" posts the login warning and calls
	 * Utils.userLogined. Any other status, or a parse error, returns false.
	 */
	protected boolean releaseContentJson(String json) {
		// For status "101", returnUrl keeps its previous value because this branch never sets it.
		boolean isOk = false;
		try {
			Gson gson = new Gson();
			downLoadImgResultBean = gson.fromJson(json, DownLoadImgResultBean.class);
			if ("101".equals(downLoadImgResultBean.getStatus())) {
				handler.sendEmptyMessage(LOGINED_MSG);
				Utils.userLogined(MyContext);
			} else if ("1".equals(downLoadImgResultBean.getStatus())) {
				isOk = true;
				returnUrl = downLoadImgResultBean.getData().getUrl();
			} else {
				isOk = false;
				returnUrl = "上传失败";
			}
		} catch (Exception e) {
			isOk = false;
			returnUrl = "上传失败";
		}
		return isOk;
	}

	/**
	 * Static, so every instance reports to the most recently registered callback.
	 */
	private static CallBackUpload callBackUpload;

	public interface CallBackUpload {
		public void myCallBack(final String returnUrl, final int code);
	}

	public static void setCallBackUpload(CallBackUpload myCallBackUpload) {
		callBackUpload = myCallBackUpload;
	}

	private static CallBackUploadMore callBackUploadMore;

	public interface CallBackUploadMore {
		public void myCallBack(final String returnUrl, final int code, final String index);
	}

	public static void setCallBackUploadMore(CallBackUploadMore myCallBackUploadMore) {
		callBackUploadMore = myCallBackUploadMore;
	}

}
