/*
 * Confirmation screen shown after a post office is created. It shows the avatar loaded for bid,
 * along with the name and box number read from the global Constant fields. It builds share text
 * from the same values, and the share buttons pass it to ShareUtils with a platform index. The
 * enter button sets global flags and goes back to MainActivity with bid and a haveBabyStatus of
 * "1". The back key is consumed, so that button is the way out.
 */
package cn.com.evrilor.post_manage.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.MainActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.ShareDataBean;
import cn.com.evrilor.utils.ShareUtils;
import cn.com.evrilor.utils.Utils;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建新邮局成功界面
 * 
 */
public class CreatePostOfficeSuccessPage extends BaseActivity implements
		ActivityInterface {
	private XinerWindowManager xinerWindowManager;
	private DisplayImageOptions headOptions;
	
	/**
	 * Read from the launch parameters; empty or missing values become "", so later string use
	 * never sees null.
	 */
	private String bid;
	
	@ViewInject(id = R.id.title_main_textView)
	private TextView title_main_textView;

	@ViewInject(click = "CreatePostOfficeSuccessClick", id = R.id.in_post_office_btn)
	private MyTextView in_post_office_btn;

	@ViewInject(click = "CreatePostOfficeSuccessClick", id = R.id.micro_letter_img)
	private ImageView family_micro_letter_img;
	
	@ViewInject(click = "CreatePostOfficeSuccessClick", id = R.id.koukou_img)
	private ImageView family_koukou_img;
	
	@ViewInject(click = "CreatePostOfficeSuccessClick", id = R.id.micro_letter_img_layout)
	private RelativeLayout micro_letter_invite_layout;

	@ViewInject(click = "CreatePostOfficeSuccessClick", id = R.id.koukou_img_layout)
	private RelativeLayout koukou_invite_layout;
	
	@ViewInject(id = R.id.create_success_babyHead)
	private ImageView create_success_babyHead;

	@ViewInject(id = R.id.create_success_hint)
	private MyTextView create_success_hint;

	@ViewInject(id = R.id.post_office_number)
	private MyTextView post_office_number;
	
	private ShareUtils shareUtils;
	
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("my.share");
    
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    
    private ShareDataBean shareData = new ShareDataBean();
    
    protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_post_success);
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		shareUtils = new ShareUtils(this, mController);
		Map<String, Object> map = xinerWindowManager.getIntentParam(this);
		// The value is cast to String, so a non-String bid parameter would fail here.
		if(!TextUtils.isEmpty((String)map.get("bid"))){
			bid = (String) map.get("bid");
		}else{
			bid="";
		}
		// headOptions must be set here before initData calls setBabyHead, which passes it to the
		// image loader.
		headOptions = circleImageViewOptions.getOptionsHead(false);
		title_main_textView.setVisibility(View.VISIBLE);
		title_main_textView.setText("创建邮局");
		// Name and box number come from Constant rather than the launch parameters, so they must
		// already be set before this screen opens.
		create_success_hint.setText("恭喜您，" + Constant.NAME
				+ "邮局创建成功！");
		post_office_number.setText("邮局编号:" + Constant.BOXNUMBER);
		create_success_babyHead = (ImageView) findViewById(R.id.create_success_babyHead);
		in_post_office_btn.setText("进入" + Constant.NAME + "邮局");
	}


	@Override
	public void initData() {
		setBabyHead();
		// The share title and content are built once; each share button reuses this same bean.
		shareData.setTitle("我在“儿童邮局”"
				+ "创建" + Constant.NAME
				+ "的邮局，快来关联，随时看宝宝动态");
		shareData.setContent("邮局编号:"
				+ Constant.BOXNUMBER);
	}
	
	private void setBabyHead(){
		// The avatar URL is built for bid at 120 by 120; with an empty bid it is still requested.
		String HeadImgPath = Utils.getAvatarUrl(this, bid, 120, 120);
		imageLoader.displayImage(HeadImgPath, create_success_babyHead, headOptions);
	}

	public void CreatePostOfficeSuccessClick(View v) {
		switch (v.getId()) {
		case R.id.in_post_office_btn:
			// Global flags are set before leaving so that MainActivity can read them.
			Constant.IS_NEWS_BABY = true;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("bid", bid);
			map.put("haveBabyStatus", "1");
			Constant.ISHAVEBABY = "1";
			xinerWindowManager.WindowIntentBack(this, MainActivity.class,
					XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
			break;
		case R.id.micro_letter_img_layout:
		case R.id.micro_letter_img:
			// Index 0 and index 2 pick the share target inside ShareUtils; the image and its
			// surrounding layout both map to the same call.
			shareUtils.initContent(shareData, 0);
			break;
		case R.id.koukou_img_layout:
		case R.id.koukou_img:
			shareUtils.initContent(shareData, 2);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true swallows the back key, so the user cannot step back to the creation form.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
