/*
 * Shows the bound kindergarten's details for the current baby and lets a permitted user dial the
 * contact number or cancel the binding. On activity creation it first reads cached binding rows
 * keyed by BID plus UID; if any exist it fills the views at once, otherwise it requests them
 * through GetBindinginformationModel. UnBindModel reports to the same OnSuccessResponse and
 * OnFailedResponse, and the code argument tells them apart: "1" is the binding-info request, any
 * other code is handled as the unbind result. View and dialog changes go through the Handler,
 * whose message codes are also handed to CommonDialog and LoadControlUtil.
 */
package cn.com.evrilor.baby.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.evrilor.FragmentDatapost;
import cn.com.evrilor.R;
import cn.com.evrilor.baby.model.GetBindinginformationModel;
import cn.com.evrilor.baby.model.UnBindModel;
import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.data_base.BindinginformationDataTable;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

@SuppressLint("ValidFragment")
public class ReviewedFragment extends FragmentDatapost implements View.OnClickListener, ServerResponse{

	protected ImageLoader imageLoader = ImageLoader.getInstance();//图片加载
	protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance(); //圆形图片设置
	private DisplayImageOptions headOptions ; //头像选项配置
	
	private MyTextView kindergartenName,
						sex,
						babyName,
						baby_birthday,
						reviewing_phone,
						bottomBtn;
	
	private MyTextView call_by_phone;
	
	private CommonDialog commonDialog;
	
	/**
	 * Message codes for the handler; several are passed to dialogs or LoadControlUtil so that
	 * their events come back through handleMessage.
	 */
	private static final int SHOW_DIALOG_MSG = 0;
	private static final int FINISH_DIALOG_MSG = 1;
	private static final int REVIEWING_CANCEL_BINDING_MSG = 2;
	private static final int ISOK_UNBIND_MSG = 5;
	private static final int LOSD_MSG = 7;
	private static final int CALL_BY_PHONE = 8;
	private static final int UN_CALL_BY_PHONE = -1;
	
	private Context context;
	private GetBindinginformationModel getBindinginformationModel;
	private UnBindModel unBindModel;
	private CacheUtil cacheUtil;
	private LoadControlUtil loadControlUtil;
	
	private RelativeLayout content_layout,loading_layout;
	
	MyProgressDialog myProgressDialog; //自定义的加载动画
	
	/**
	 * Set by getCache and read by initData to choose between showing cached rows and making a
	 * network request.
	 */
	private boolean isHaveCache;
	/**
	 * Filled by setData from the first row, then used as the call dialog's text and the dialled
	 * number.
	 */
	private String telephone;//联系电话
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG_MSG:
				// The progress dialog is created once and reused; the cast requires context to be
				// an Activity.
				if (myProgressDialog == null){
					myProgressDialog = new MyProgressDialog((Activity)context, true);
				}
				myProgressDialog.show();	
				break;
			case FINISH_DIALOG_MSG:
				// Dismisses only when the dialog is showing, so a FINISH message without an
				// earlier SHOW has no effect.
				if (myProgressDialog != null && myProgressDialog.isShowing()){
					myProgressDialog.dismiss();
				}
				break;
			// The cancel-binding dialog is built with this code.
			case REVIEWING_CANCEL_BINDING_MSG:
				unBindThread(); //取消绑定
				break;
			case ISOK_UNBIND_MSG: //取消绑定成功
				// After a successful unbind, the local baby record for BID is reset to the unbound
				// values (id and status "0", empty URL and name) so the cache matches the server,
				// and a REFRESH_DATA broadcast asks other screens to reload.
				BabyListDataBaseBean  listBean = new BabyListDataBaseBean();
				String where = "bid=" +Utils.quote(Constant.BID);
				listBean.setNurseryid("0");
				listBean.setNurseryurl("");
				listBean.setNurserystatus("0");
				listBean.setNurseryname("");
				cacheUtil.updataCache(listBean, where);
				Utils.showToast(context, "取消成功");
				Intent reductionIntent = new Intent();
				reductionIntent.setAction(Constant.REFRESH_DATA);
				context.sendBroadcast(reductionIntent);
				break;
			case CALL_BY_PHONE:
				// isEmpty alone lets a blank number such as "  " through, so the trim check also
				// routes whitespace-only numbers to the warning toast.
				if (!TextUtils.isEmpty(telephone) && telephone.trim().length() != 0) {
					//用intent启动拨打电话
					Intent phoneIntent = new Intent("android.intent.action.CALL",
							Uri.parse("tel:" + telephone));
					startActivity(phoneIntent);
				}else {
					Toast.makeText(context, R.string.akeycommunication_phonenumber_null_warning, Constant.TOAST_TIME).show();
				}
				break;
			// Dismisses the call dialog and clears the field, so the next tap builds a fresh one.
			case UN_CALL_BY_PHONE:
				if (commonDialog != null && commonDialog.isShowing()) {
					commonDialog.dismiss();
					commonDialog = null;
				}
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * With this constructor context stays null until onCreateView falls back to getActivity().
	 */
	public ReviewedFragment(){
	}
	
	public ReviewedFragment(Context context){
		this.context = context;
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_binding_kindergarten_reviewing, null);
		if (context == null) {
			context = getActivity();
		}
		// cacheUtil must exist before an ISOK_UNBIND_MSG is handled, since that case writes
		// through it.
		cacheUtil = new CacheUtil(0,0,context);
		// initView creates loadControlUtil and getBindinginformationModel, which getCache needs;
		// onActivityCreated runs after onCreateView, so they are ready in time.
		initView(view);
		return view;
	}
	
	/**
	 * Public hook that delegates to the inherited writeData.
	 */
	public void upData(){
		writeData();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}	
	
	private void initData(){
		getCache();
		if (isHaveCache){
			setData();
		}else{
			getBindinginformation(); //解析数据
		}
	}
	
	/**
	 * Looks up cached rows whose code equals BID and UID concatenated (BID "12" with UID "34"
	 * gives "1234"). On a hit it shows content (layer 1). On a miss it shows the loading layer (0)
	 * and installs an empty list, so later size checks never see null.
	 */
	private void getCache(){
		BindinginformationDataTable dataTable = new BindinginformationDataTable();
		if (getBindinginformationModel.list != null){
			getBindinginformationModel.list.clear();
		}
		String where ="code="+Utils.quote(String.valueOf(Constant.BID)+Constant.UID);
		getBindinginformationModel.list = (List<BindinginformationDataTable>) getBindinginformationModel.dataCacheUtil.getCacheForWhere(BindinginformationDataTable.class, dataTable, where);
		if (getBindinginformationModel.list != null && getBindinginformationModel.list.size() > 0){
			isHaveCache = true;
			loadControlUtil.loadLayer(1);
		}else{
			isHaveCache = false;
			loadControlUtil.loadLayer(0);
			getBindinginformationModel.list = new ArrayList<BindinginformationDataTable>();
		}
	}
	
	/**
	 * @discription : 绑定的基本信息
	 */
	private void getBindinginformation() {
		// Only the baby id is sent; OnSuccessResponse then reads the rows from
		// getBindinginformationModel.list.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("bid", Constant.BID);
		getBindinginformationModel.StartRequest(param);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// For the info request, "NetworkNotConnect" selects load layer 2 and any other failure
		// layer 4. For the unbind request, a toast is shown and the progress dialog opened by
		// unBindThread is closed.
		if (code.equals("1")){
			if ("NetworkNotConnect".equals(strMsg)) {
				loadControlUtil.loadLayer(2);
			} else {
				loadControlUtil.loadLayer(4);
			}
		}else{
			Utils.requestFailedToast(context, strMsg);
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// An empty result is shown as layer 4 instead of calling setData, because setData reads
		// element 0.
		if (code.equals("1")){
			if (getBindinginformationModel.list != null && getBindinginformationModel.list.size() > 0){
				loadControlUtil.loadLayer(1);
				setData();
			}else{
				loadControlUtil.loadLayer(4);	
			}
		}else{
			// ISOK is queued before FINISH, so the cache reset and broadcast run before the
			// progress dialog closes.
			handler.sendEmptyMessage(ISOK_UNBIND_MSG);
			handler.sendEmptyMessage(FINISH_DIALOG_MSG);
		}
	}
	
	/**
	 * @discription 设置完成绑定之后的基本信息
	 */
	private void setData(){
		// Reads only the first row, so callers must ensure the list is non-empty. Gender "1" shows
		// a blue ♂; any other value, null included, shows a red ♀.
		kindergartenName.setText(getBindinginformationModel.list.get(0).getNurseryname()); //绑定幼儿园的名字
		babyName.setText(getBindinginformationModel.list.get(0).getBindname()); //宝贝名字
		baby_birthday.setText("宝宝生日:"+getBindinginformationModel.list.get(0).getBirth());//宝贝生日
		reviewing_phone.setText(getBindinginformationModel.list.get(0).getRelation()+"电话:"+getBindinginformationModel.list.get(0).getMobile());//电话
		if("1".equals(getBindinginformationModel.list.get(0).getGender())){//宝贝性别
			sex.setText("♂");
			sex.setTextColor(getResources().getColor(R.color.blue_background_5e80d7));
		}else{
			sex.setText("♀");
			sex.setTextColor(getResources().getColor(R.color.red_backgroup_d45069));
		}
		//不为空的时候才显示，为空隐藏
		telephone = getBindinginformationModel.list.get(0).getTelephone();
		// isEmpty already covers null. A whitespace-only number still shows the button, and the
		// call case then shows the warning.
		if (!TextUtils.isEmpty(telephone) && telephone != null) {
			call_by_phone.setVisibility(View.VISIBLE);
		}else {
			call_by_phone.setVisibility(View.GONE);
		}
	}
	
	/**
	 * @discription 界面初始化
	 */
	private void initView(View view){
		content_layout = (RelativeLayout)view.findViewById(R.id.binding_information_content_layout);
		loading_layout = (RelativeLayout)view.findViewById(R.id.binding_information_loading_layout);
		// LoadControlUtil switches between the content and loading layouts; it also receives the
		// handler and LOSD_MSG.
		loadControlUtil = new LoadControlUtil(context, content_layout, loading_layout, handler, LOSD_MSG);
		
		getBindinginformationModel = new GetBindinginformationModel(context);
		// Registering here routes the model's results to OnSuccessResponse and OnFailedResponse.
		getBindinginformationModel.addResponseListener(this);
		
		headOptions = circleImageViewOptions.getOptionsClickHead(false);//头像选项配置
		kindergartenName = (MyTextView)view.findViewById(R.id.kindergarten_name); //幼儿园名称
		
		//拨打电话的按钮
		call_by_phone = (MyTextView)view.findViewById(R.id.call_by_phone);
		call_by_phone.setOnClickListener(this);
		
		ImageView babyHeadImg = (ImageView) view .findViewById(R.id.binding_garten_reviewing_baby_headImg); //宝贝头像
		// The avatar is requested at 120×120 for the current BID and drawn with the circular head
		// options.
		String headUrl = Utils.getAvatarUrl(context, Constant.BID, 120, 120);
		imageLoader.displayImage(headUrl, babyHeadImg,headOptions);
		babyName = (MyTextView)view.findViewById(R.id.binding_garten_reviewing_baby_name);//宝贝名字
		baby_birthday = (MyTextView)view.findViewById(R.id.binding_garten_reviewing_baby_birthday);//宝贝生日
		reviewing_phone = (MyTextView)view.findViewById(R.id.binding_garten_reviewing_phone);//联系电话
		sex = (MyTextView)view.findViewById(R.id.binding_garten_reviewing_baby_sex);//宝贝性别
		
		//取消绑定
		bottomBtn = (MyTextView)view.findViewById(R.id.binding_garten_bottom_btn);
		bottomBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Taps that come too soon after the previous one are ignored, so one tap opens one dialog.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			//拨打电话
			case R.id.call_by_phone:
				// Kept in the field so that UN_CALL_BY_PHONE can dismiss it; CALL_BY_PHONE is its
				// message code.
				commonDialog = new CommonDialog(context, handler, CALL_BY_PHONE,
						"", telephone, 3,"拨号",
						"");
				commonDialog.show();
				break;
				//取消绑定按钮
			case R.id.binding_garten_bottom_btn:
				// Only when CID equals UID, or ADMIN is "1", may the binding be cancelled; anyone
				// else gets a toast.
				if (Constant.CID.equals(Constant.UID)||"1".equals(Constant.ADMIN)) {
					cancelBindingDialog(); //提示用户
				}else {
					Utils.showToast(context, "您没有权限取消绑定幼儿园");
				}
				
				break;
			default:
				break;
			}
			
		}
	}
	

	
	/**
	 * @discription : 取消绑定时候的弹框
	 */
	private void cancelBindingDialog(){		
		// A local dialog, separate from the commonDialog field; REVIEWING_CANCEL_BINDING_MSG is
		// its message code.
		CommonDialog commonDialog = new CommonDialog(context,handler,REVIEWING_CANCEL_BINDING_MSG, getString(R.string.cancel_binding),
				"确定要取消绑定" + Constant.GARDENNAME + "吗？", 4,getString(R.string.confirm_name), getString(R.string.cancel_name));
		commonDialog.show();
	}
	
	/**
	 * @discription : 取消绑定
	 */
	protected void unBindThread() {

		// The progress dialog shown here is closed by FINISH_DIALOG_MSG in either response branch.
		handler.sendEmptyMessage(SHOW_DIALOG_MSG);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("bid", Constant.BID);

		// A new UnBindModel is built on each call and registers this fragment, so its result
		// reaches the shared callbacks with a code other than "1".
		unBindModel = new UnBindModel(this.context);
		unBindModel.addResponseListener(this);

		unBindModel.StartRequest(param);
	}

}
