/*
 * Shows one message-wall entry whose fields are all handed over by the previous screen; no request
 * is made here. onCreate binds the annotated views, creates the window manager, then runs initView
 * for the title bar and initData, which reads the intent map and fills the time, the user-prefixed
 * text, and the pin and note backgrounds. Once everything is filled it swaps the loading layer for
 * the content. The title-bar back button and the hardware back key both leave through
 * BackParentDir with a push-right animation.
 */
package cn.com.evrilor.baby_kindergarten.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.Map;

/**
 * 类描述：留言墙详细界面
 * 项目名称：快乐宝贝—幼儿园模块
 */
public class YellowLeaveMessageWallDetailsActivity extends BaseActivity implements
		ActivityInterface {
	
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;
	
	@ViewInject(id = R.id.yellowleaveMessageWallDetails_content_layout)
	private RelativeLayout contentLayout;
	
	@ViewInject(id = R.id.yellowleaveMessageWallDetails_loading_layout)
	private RelativeLayout loadingLayout;
	
	@ViewInject(id = R.id.leavemessagewalldetails_time)
	private MyTextView wallDetailsTime;
	
	@ViewInject(id = R.id.leavemessagewalldetails_content_bg)
	private RelativeLayout wallDetailsContentBg;
	
	@ViewInject(id = R.id.leavemessagewalldetails_content)
	private MyTextView wallDetailsContent;
	
	@ViewInject(id = R.id.leavemessagewalldetails_drawing_pin)
	private ImageView wallDetailsPin;
	
	/**
	 * The click attribute routes taps on this view to yellowLeaveMessageWallDetailsClick by method
	 * name.
	 */
	@ViewInject(click = "yellowLeaveMessageWallDetailsClick", id = R.id.title_left_imageButton)
	private ImageView backButton;

	/**
	 * Created in onCreate before initData, which reads the intent parameters through it.
	 */
	private XinerWindowManager xinerWindowManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 第一次启动的时候初始化组件
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yellow_leave_message_wall_details);
		// Injection must run before initView and initData, since every annotated field stays null
		// until then.
		XinerActivity.initInjectedView(this);// 初始化组件
		xinerWindowManager = XinerWindowManager.create(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		title.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
	}

	@Override
	public void initData() {
		Map<String, Object> map = xinerWindowManager.getIntentParam(this);
		// String.valueOf turns a missing "sourse" into "null", so any value other than "0",
		// absence included, selects the second title.
		if(String.valueOf(map.get("sourse")).equals("0")){
			title.setText("家长心声详情");
		}else{
			title.setText("社会评价详情");
		}
		String user = String.valueOf(map.get("userName"));
		String time = String.valueOf(map.get("time"));
		String content = String.valueOf(map.get("content"));
		// Both "nail" and "wall" must be present and numeric: a missing key becomes the string
		// "null" and Integer.parseInt throws NumberFormatException.
		int pin = Integer.parseInt(String.valueOf(map.get("nail")));
		int wall = Integer.parseInt(String.valueOf(map.get("wall")));

		wallDetailsTime.setText(Utils.formatTime(time, "yyyy-MM-dd HH:mm"));

		wallDetailsContent.setText(user + ": "
				+ Constant.formatSmiles(content, this));

		// Values 0 to 5 pick the drawable with the same suffix; anything else, such as 7 or -1,
		// falls back to color_0.
		switch (pin) {
		case 0:
			wallDetailsPin.setBackgroundResource(R.drawable.color_0);
			break;
		case 1:
			wallDetailsPin.setBackgroundResource(R.drawable.color_1);
			break;
		case 2:
			wallDetailsPin.setBackgroundResource(R.drawable.color_2);
			break;
		case 3:
			wallDetailsPin.setBackgroundResource(R.drawable.color_3);
			break;
		case 4:
			wallDetailsPin.setBackgroundResource(R.drawable.color_4);
			break;
		case 5:
			wallDetailsPin.setBackgroundResource(R.drawable.color_5);
			break;
		default:
			wallDetailsPin.setBackgroundResource(R.drawable.color_0);
			break;
		}

		// Same mapping for the note background: 0 to 5 pick note_0 to note_5, any other number
		// falls back to note_0.
		switch (wall) {
		case 0:
			wallDetailsContentBg.setBackgroundResource(R.drawable.note_0);
			break;
		case 1:
			wallDetailsContentBg.setBackgroundResource(R.drawable.note_1);
			break;
		case 2:
			wallDetailsContentBg.setBackgroundResource(R.drawable.note_2);
			break;
		case 3:
			wallDetailsContentBg.setBackgroundResource(R.drawable.note_3);
			break;
		case 4:
			wallDetailsContentBg.setBackgroundResource(R.drawable.note_4);
			break;
		case 5:
			wallDetailsContentBg.setBackgroundResource(R.drawable.note_5);
			break;
		default:
			wallDetailsContentBg.setBackgroundResource(R.drawable.note_0);
			break;
		}

		// The content is revealed only after every field above has been set, so the user never
		// sees a half-filled note.
		contentLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * 方法描述：返回按钮监听
	 */
	public void yellowLeaveMessageWallDetailsClick(View view) {
		// Ignores a tap that follows the previous one too quickly, so one gesture cannot trigger
		// two window-back transitions.
		if (!Utils.isFastDoubleClick()) {
			switch (view.getId()) {
			case R.id.title_left_imageButton:
				// 返回当前Activity的上一级activity返回动画
				BackParentDir();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 方法描述：返回当前Activity的上一级页面的回调
	 */
	private void BackParentDir() {
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Returning true consumes the back key so the default finish does not run alongside the
		// animated BackParentDir; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回当前Activity的上一级页面的回调
			BackParentDir();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
