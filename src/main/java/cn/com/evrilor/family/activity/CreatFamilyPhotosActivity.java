/*
 * Collects a name for a new photo album. A TextWatcher keeps the text within maxLength as measured
 * by Utils.getByteLength, cutting it with Utils.getCutString and warning the user. The create
 * button or its layout checks that the name is non-empty and only contains allowed characters. It
 * then opens FamilyUploadPhotoActivity with the name, an empty album id and a source key, and
 * clears the field. The title back button and the back key both hide the keyboard, clear the text
 * and go back.
 */
package cn.com.evrilor.family.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

public class CreatFamilyPhotosActivity extends BaseActivity implements ActivityInterface {

	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title;

	@ViewInject(click = "creatFamilyPhotosClick", id = R.id.title_left_imageButton)
	private ImageView backButton;

	@ViewInject(id = R.id.create_photos_editText)
	private EditText createEditText;

	@ViewInject(click = "creatFamilyPhotosClick", id = R.id.create_photos_creat_layout)
	private RelativeLayout createTextLayout;

	@ViewInject(click = "creatFamilyPhotosClick", id = R.id.create_photos_creat)
	private MyTextView creatText;
	// Intent 管理类
	private XinerWindowManager xinerWindowManager;
	/**
	 * The limit is compared with Utils.getByteLength, not with the character count.
	 */
	private int maxLength = 10; // 默认最大长度为10

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creat_family_photos);
		XinerActivity.initInjectedView(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		title.setVisibility(View.VISIBLE);
		title.setText("新建相册");
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
		xinerWindowManager = XinerWindowManager.create(this);
		if (Constant.CHINESESIMPLIFIED != null)
			createEditText.setTypeface(Constant.CHINESESIMPLIFIED);
		// 加监听器，监听文字变化并限制输入长度
		createEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// The background is grey from beforeTextChanged and orange again from
				// onTextChanged and afterTextChanged, so it flicks on every edit.
				createEditText.setBackgroundResource(R.drawable.edit_bg_orange);// 只要文字发生改变，就把EditText重置
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				createEditText.setBackgroundResource(R.drawable.edit_bg_grey);
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 字体变化监听器，对字数进行控制，超出长度时截断
				createEditText.setBackgroundResource(R.drawable.edit_bg_orange);
				// setText below triggers this watcher again; the cycle ends once the text no
				// longer exceeds maxLength.
				if (Utils.getByteLength(s.toString()) > maxLength) {
					String textContent = Utils.getCutString(s.toString(), maxLength);
					createEditText.setText(textContent);
					// Keeps the cursor at the end of the shortened text.
					createEditText.setSelection(textContent.length());
					Utils.showToast(CreatFamilyPhotosActivity.this, R.string.edit_content_outOfLength);
				}
			}
		});

	}

	@Override
	public void initData() {

	}

	public void creatFamilyPhotosClick(View v) {
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.create_photos_creat_layout:
			case R.id.create_photos_creat:
				String photosName = String.valueOf(createEditText.getText());
				if (TextUtils.isEmpty(photosName)) {
					Utils.showToast(this, "请输入相册名称");
					break;
				} else if (!checkString(photosName)) {
					Utils.showToast(CreatFamilyPhotosActivity.this, "请勿输入特殊字符");
				} else {
					createEditText.setBackgroundResource(R.drawable.edit_bg_grey);
					Map<String, Object> photoIntentMap = new HashMap<String, Object>();
					photoIntentMap.put("familyPhotoName", photosName);
					// An empty id together with the "sourse" value tells the upload screen that
					// the album is new.
					photoIntentMap.put("familyPhotoID", "");// 家庭相册ID(新建时为空)
					photoIntentMap.put("sourse", "CreatFamilyPhotos");
					xinerWindowManager.WindowIntentBack(this, FamilyUploadPhotoActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
							XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, photoIntentMap);

					// Clears the field after navigating, so a return to this screen starts empty.
					createEditText.setText("");
					Utils.hideKeyboard(this);
				}
				break;
			case R.id.title_left_imageButton:
				BackParentDir();
				break;
			default:
				break;
			}
		}
	}

	private boolean checkString(String record) {
		// Allows 1 to 100 characters from the range U+4E00 to U+9FA5, ASCII letters and digits.
		// Example: "Trip01" passes, but "my trip" fails on the space.
		String regexString = "^[\u4e00-\u9fa5A-Za-z0-9]{1,100}$";
		return record.matches(regexString);
	}

	/**
	 * The title back button and the back key both route here.
	 */
	private void BackParentDir() {
		Utils.hideKeyboard(this);
		createEditText.setText("");
		xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackParentDir();
			isKeyDown = true;
		} else {
			isKeyDown = super.onKeyDown(keyCode, event);
		}
		return isKeyDown;
	}
}
