/*
 * Shows one help article, fetched by id through HelpDetailModel, as a list mixing text and image
 * rows. The id and title come from the intent parameters read in initView, and initData shows the
 * loading layer and sends the request. OnSuccessResponse copies the model's detailDataBean.
 * setData then turns each detail entry into a GraphicTextMixedBean and hands the list to
 * GraphicTextMixedAdapter before switching LoadControlUtil to the content layer. Failures switch
 * it to a network or error layer, and a LOAD_MSG posted to the handler sends the request again.
 */
package cn.com.evrilor.set_up.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.loveplay.adapter.GraphicTextMixedAdapter;
import cn.com.evrilor.loveplay.protocol.GraphicTextMixedBean;
import cn.com.evrilor.set_up.model.HelpDetailModel;
import cn.com.evrilor.set_up.protocol.UseHelpDetailBean;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.LoadControlUtil;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.assist.ImageScaleType;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 使用帮助具体详情
 *
 */
public class HelpDetailActivity extends AbsListViewBaseActivity implements ActivityInterface,ServerResponse {

	@ViewInject(click="helpDetailClick",id=R.id.title_left_imageButton)
	private ImageView backButton;
	@ViewInject(id=R.id.title_main_textView)
	private MyTextView title;
	@ViewInject(id=R.id.use_help_detail_list,itemClick="helpDetailItemClick")
	private ListView useHelpDetailList;
	@ViewInject(id=R.id.use_help_content_layout)
	private RelativeLayout content_layout;
	@ViewInject(id=R.id.use_help_loading)
	private RelativeLayout loading_layout;
	private XinerWindowManager xinerWindowManager;
	private HelpDetailModel helpDetailModel;
	private DisplayImageOptions options;
	private LoadControlUtil loadControlUtil;
	private GraphicTextMixedAdapter detailsAdapter;
	/**
	 * Rows for the adapter; this same list object is passed both to the adapter's constructor and
	 * to updateList.
	 */
	private List<GraphicTextMixedBean> list=new ArrayList<GraphicTextMixedBean>(); //图文混排
	private String useId;//文章id
	private String name;//文章名称
	private UseHelpDetailBean.DetailDataBean detailDataBean;
	@ViewInject(id=R.id.item_content_title)
	private MyTextView helpTitle; //文章标题
	private final int FAMILY_MANAGE_ACTIVITY_JSON_FAILED_MSG=0; //json解析失败
	/**
	 * The code given to LoadControlUtil together with the handler. When it reaches handleMessage,
	 * the request is resent through getDetailData without the loadLayer(0) step that initData
	 * performs first.
	 */
	private final int LOAD_MSG=1; //加载数据
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAMILY_MANAGE_ACTIVITY_JSON_FAILED_MSG:
				// msg.obj is cast to String, so any message sent with this code must carry a
				// String, or the cast throws ClassCastException.
				Utils.showToast(HelpDetailActivity.this, (String)msg.obj);
				break;
			case LOAD_MSG://加载数据
				getDetailData();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_using_help_details);
		XinerActivity.initInjectedView(this);
		xinerWindowManager=XinerWindowManager.create(this);
		// The injected list view is handed to the inherited mainListView field before initView and
		// initData run.
		mainListView=useHelpDetailList;
		initView();
		initData();
	}

	@Override
	public void initView() {
		helpDetailModel=new HelpDetailModel(this);
		helpDetailModel.addResponseListener(this);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		title.setVisibility(View.VISIBLE);
		Map<String, Object> map=xinerWindowManager.getIntentParam(this);
		// String.valueOf turns a missing or null entry into the text "null", so useId and name are
		// never null; a missing id is sent to the server as "null".
		useId=String.valueOf(map.get("id"));
		name=String.valueOf(map.get("name"));
		title.setText(name);
		
		// Image options for the adapter's rows: a white placeholder while loading, for an empty
		// URI and on failure, plus memory and disk caching, EXACTLY_STRETCHED scaling and RGB_565
		// bitmaps.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.white_color)
				.showImageForEmptyUri(R.color.white_color)
				.showImageOnFail(R.color.white_color).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		loadControlUtil=new LoadControlUtil(this, content_layout, loading_layout, handler, LOAD_MSG);
		
	}

	@Override
	public void initData() {
		// The loading layer is shown before the request, so it stays visible until
		// OnSuccessResponse or OnFailedResponse switches it.
		loadControlUtil.loadLayer(0);
		getDetailData();
	}
	
	private void getDetailData(){
		Map<String, Object> param=new HashMap<String, Object>();
		param.put("useId", useId);
		helpDetailModel.StartRequest(param);
	}
	
	private void setData(){
		String title=detailDataBean.getTitle();
		helpTitle.setText(title);
		List<UseHelpDetailBean.DetailDataBean.DetailBean> details=detailDataBean.getDetails();
		// A null or empty details list adds no rows, but setListData still runs and shows the
		// content layer with only the title filled in.
		if(null!=details && details.size()>0){
			for (int i = 0; i < details.size(); i++) {
				String contype=details.get(i).getContype();
				String detail=details.get(i).getDetail();
				String picUrl="";
				// Content type "2" marks an image: after Utils.getResolution runs, its detail
				// becomes a full resource path sized by Constant.WIDTH. Any other type keeps
				// detail unchanged as the row's content.
				if("2".equals(contype)){ //图片
					Utils.getResolution(this);
					picUrl=Utils.getWholeResourcePath(this,detail, Constant.WIDTH,0);	
				}
				GraphicTextMixedBean content=new GraphicTextMixedBean();
				if("2".equals(contype)){
					content.setContent(picUrl);
				}else{
					content.setContent(detail);
				}
				content.setContentType(contype);
				list.add(content);
			}
		}
		setListData();
	}
	
	private void setListData(){
		// The adapter is built once, with imageLoader and animateFirstListener from the base
		// class; later calls only refresh it through updateList(list, false).
		if(detailsAdapter==null){
			detailsAdapter = new GraphicTextMixedAdapter(HelpDetailActivity.this,
											 list, imageLoader, options,
											 animateFirstListener);
			useHelpDetailList.setAdapter(detailsAdapter);
		}else{
			detailsAdapter.updateList(list, false);
		}
		loadControlUtil.loadLayer(1);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToParent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void helpDetailClick(View v){
		// Clicks that Utils.isFastDoubleClick reports as a fast double click are ignored.
		if(!Utils.isFastDoubleClick()){
			switch (v.getId()) {
			case R.id.title_left_imageButton://返回上一页界面
				backToParent();
				break;

			default:
				break;
			}
		}
	}
	
	private void backToParent(){
		xinerWindowManager.WindowBack(HelpDetailActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
		// A "NetworkNotConnect" message selects layer 2, from which the user can refresh; every
		// other failure selects layer 4.
		if("NetworkNotConnect".equals(strMsg)){//请求失败，显示请求页面，点击刷新
			 loadControlUtil.loadLayer(2);
		}else{
			loadControlUtil.loadLayer(4);
		}
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		detailDataBean=helpDetailModel.detailDataBean;
		// If the bean is null after a successful response, the "暂无数据" layer is shown instead of
		// calling setData, which would dereference it.
		if(detailDataBean!=null){
			setData();
		}else{
			loadControlUtil.loadLayer(5, 0, "暂无数据", "");
		}
	}

}
