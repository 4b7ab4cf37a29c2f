/*
 * Drives a chat-style input bar inside caller-supplied views. It switches between a text-entry
 * panel and a hold-to-talk voice panel, and opens an expression (smiley) pager or a "more" panel.
 * It reports each user action by sending an empty message to the caller's Handler, using the
 * integer codes given to the constructor. On a send message the caller reads getSendContent() or
 * getReocrdPath(), and at most one of the two is non-empty at that moment. After construction,
 * call init() once. The host is expected to pass raw touches to touchEventResponse and to call
 * destroy() when done. The isShowMoreLeave and isShowExpression flags are shared by every click
 * path, by the back-button handler and by the title and content listeners.
 */
package cn.com.evrilor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selsabex.custom_smile.EditTextSmilies;
import cn.com.selsabex.custom_smile.ExpressionConstant;
import cn.com.selsabex.custom_smile.SmileDialogAdapter;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.utils.MyScrollLayout.PageListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentUtils implements ActivityInterface, OnClickListener {
	private Context mContext;
	private View titleView, bottomView, contentView, UIView;
	/**
	 * Each value is the message "what" code sent to mHandler for that action; any code a
	 * constructor does not set stays 0.
	 */
	private int SEND_BUTTON_MACRO = 0, PHOTO_ALBUM_MACRO = 0, VIDEO_BUTTON_MACRO = 0,PHOTO_GRAPH_MACRO=0; // 发送按钮宏定义
	private Handler mHandler;

	// 底部
	private RelativeLayout recordLeaveLayout;
	private TextView longClickRecord;
	private RelativeLayout inputLeaveLayout;
	private ImageButton changeInputMode;
	private ImageButton changeRecordMode;
	private ImageButton addMore;
	private LinearLayout moreLeaveLayout;
	private LinearLayout expressionLayout;

	private EditTextSmilies editText;
	private TextView sendButton;

	/**
	 * These flags mirror which panel is currently visible; every path that hides a panel clears
	 * its flag, so showMoreLeave() and showExpressionLeave() stay in step with the views.
	 */
	private boolean isShowMoreLeave = false, isShowExpression = false, isRecordLeave = false;
	/**
	 * mode is compared only against COMMENTMODE, and INPUT_SEND_MODE only against INPUTSENDMODE.
	 */
	public final static String INPUTSENDMODE = "input", COMMENTMODE = "comment", RELEASEMODE = "release";
	/**
	 * 1 means idle and ready for a press; 2 means a recording started on ACTION_DOWN. An ACTION_UP
	 * is handled only when flag is 2, so a release without an accepted press does nothing.
	 */
	private int flag = 1;

	MyScrollLayout expressionScrollLayout;
	private boolean areButtonsShowing = false;
	/**
	 * Updated by the pager's PageListener and read by the smiley click handler to turn a grid
	 * position into a smiley index.
	 */
	private int currentPage = 0;

	private RelativeLayout commentChangeRecord;

	/**
	 * Remembers whether the edit box had focus when the user switched to voice mode, so that
	 * switching back can restore it.
	 */
	private boolean isEditFocus = false;

	private Handler recordHandler = new Handler();

	private LinearLayout releaseUILayout;
	private ImageView volumeImageView;
	private RelativeLayout volumeLayout;
	private RecorderUtil recorderUtil;
	/**
	 * startVoiceT is the press time plus 600 ms; endVoiceT is set only when recorderUtil.stop()
	 * returns normally.
	 */
	private long startVoiceT, endVoiceT;
	private MyProgressDialog myProgressDialog;

	private CopyUtil copyUtil;
	/**
	 * isShort is set while a too-short recording is being rejected, so the delayed runnable from
	 * the press does not reopen the release overlay.
	 */
	private boolean isShort = false, isHaveChar = false;
	private String mFileName;

	private MyTextView cancleRecordText;

	/**
	 * Line count seen on the previous afterTextChanged call; the edit area is resized only when
	 * this changes.
	 */
	private int prevLineCount;

	/**
	 * Only the two comment-mode constructors set this to COMMENTMODE; the others leave it empty,
	 * so the non-comment branches run.
	 */
	private String mode = "";
	
	/**
	 * Set only by the constructor that takes SEND_MODE; the empty default never equals
	 * INPUTSENDMODE.
	 */
	private String INPUT_SEND_MODE = "";
	
	private String sendContent = "";
	
	private String reocrdPath = "";

	private GridView gridView;

	/**
	 * Filled with every smiley id in initExpressionScrollLayout and shared by all six page
	 * adapters.
	 */
	private List<Integer> lstDate = new ArrayList<Integer>();

	private static final int TOAST_SHOW_TIME = 500;

	/**
	 * Product of Constant.WIDTH and Constant.HEIGHT, used as the switch key in getSourceHeight.
	 */
	private int resultResolution;

	private Animation rotateStoryAddButtonIn;

	private Animation rotateStoryAddButtonOut;

	/**
	 * Stores nothing, so this instance has no views, handler or action codes.
	 */
	public CommentUtils(Context context) {

	}

	/**
	 * Comment mode: there is only a send code, and the album, video and photograph codes stay 0.
	 */
	public CommentUtils(Context context, View inTitleView, View inBottomView, View inContentView, View inUIView, Handler handler, int SEND_MACRO) {
		mContext = context;
		mHandler = handler;
		titleView = inTitleView;
		bottomView = inBottomView;
		contentView = inContentView;
		UIView = inUIView;
		SEND_BUTTON_MACRO = SEND_MACRO;
		mode = COMMENTMODE;
	}

	/**
	 * Leaves mode empty, so initView keeps the input-mode toggle and add-more button, and the send
	 * button appears only once text is typed.
	 */
	public CommentUtils(Context context, View inTitleView, View inBottomView, View inContentView, View inUIView, Handler handler, int SEND_MACRO, int PICTURE_LIB_MACRO, int VIDEO_MACRO,int PHOTOGRAPH_MACRO) {
		mContext = context;
		mHandler = handler;
		titleView = inTitleView;
		bottomView = inBottomView;
		contentView = inContentView;
		UIView = inUIView;
		SEND_BUTTON_MACRO = SEND_MACRO;
		PHOTO_ALBUM_MACRO = PICTURE_LIB_MACRO;
		VIDEO_BUTTON_MACRO = VIDEO_MACRO;
		PHOTO_GRAPH_MACRO = PHOTOGRAPH_MACRO;
	}
	
	/**
	 * Same as the previous constructor. In addition, passing INPUTSENDMODE makes initView open on
	 * the text-entry panel instead of the voice panel.
	 */
	public CommentUtils(Context context, View inTitleView, View inBottomView, View inContentView, View inUIView, Handler handler, int SEND_MACRO, int PICTURE_LIB_MACRO, int VIDEO_MACRO,int PHOTOGRAPH_MACRO, String SEND_MODE) {
		mContext = context;
		mHandler = handler;
		titleView = inTitleView;
		bottomView = inBottomView;
		contentView = inContentView;
		UIView = inUIView;
		SEND_BUTTON_MACRO = SEND_MACRO;
		PHOTO_ALBUM_MACRO = PICTURE_LIB_MACRO;
		VIDEO_BUTTON_MACRO = VIDEO_MACRO;
		PHOTO_GRAPH_MACRO = PHOTOGRAPH_MACRO;
		INPUT_SEND_MODE = SEND_MODE;
	}

	/**
	 * Apart from inLoadingView, it stores the same fields as the first comment-mode constructor.
	 */
	public CommentUtils(Context context, View inTitleView, View inBottomView, View inContentView, View inUIView, View inLoadingView, Handler handler, int SEND_MACRO) {
		mContext = context;
		mHandler = handler;
		titleView = inTitleView;
		bottomView = inBottomView;
		contentView = inContentView;
		UIView = inUIView;
		SEND_BUTTON_MACRO = SEND_MACRO;
		mode = COMMENTMODE;
	}

	/**
	 * initView must run first: initData's listeners and pager use editText and the panels that
	 * initView looks up.
	 */
	public void init() {
		initView();
		initData();
	}

	@Override
	public void initView() {
		Utils.getResolution(mContext);
		// Utils.getResolution(mContext) is called right before Constant.WIDTH and Constant.HEIGHT
		// are read here.
		resultResolution = Constant.WIDTH * Constant.HEIGHT;
		recordLeaveLayout = (RelativeLayout) bottomView.findViewById(R.id.comment_record_leave);
		changeInputMode = (ImageButton) bottomView.findViewById(R.id.comment_inputMode_imageButton);
		changeInputMode.setOnClickListener(this);

		longClickRecord = (TextView) bottomView.findViewById(R.id.comment_longClick_record);
		// Returns false so the touch is not consumed here; the recording itself is driven by
		// touchEventResponse.
		longClickRecord.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		inputLeaveLayout = (RelativeLayout) bottomView.findViewById(R.id.comment_input_leave);
		changeRecordMode = (ImageButton) bottomView.findViewById(R.id.comment_record_imageButton);
		changeRecordMode.setOnClickListener(this);
		addMore = (ImageButton) bottomView.findViewById(R.id.comment_addMore_imageButton);
		addMore.setOnClickListener(this);
		rotateStoryAddButtonIn = AnimationUtils.loadAnimation(mContext, R.anim.rotate_story_add_button_in);
		rotateStoryAddButtonOut = AnimationUtils.loadAnimation(mContext, R.anim.rotate_story_add_button_out);
		
		sendButton = (TextView) bottomView.findViewById(R.id.comment_send_textView);
		sendButton.setOnClickListener(this);
		
		// In comment mode the send button stays visible and only its background tracks whether the
		// box is empty.
		if(COMMENTMODE.equals(mode)){
			changeInputMode.setVisibility(View.GONE);
			addMore.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
		}

		moreLeaveLayout = (LinearLayout) bottomView.findViewById(R.id.comment_more);

		ImageButton pictureLibButton = (ImageButton) bottomView.findViewById(R.id.comment_more_picturelib);
		pictureLibButton.setOnClickListener(this);
		
		ImageButton expressionLibButton = (ImageButton) bottomView.findViewById(R.id.comment_expression_imageButton);
		expressionLibButton.setOnClickListener(this);
		
		ImageButton photoGraphButton = (ImageButton) bottomView.findViewById(R.id.comment_more_photoGraph);
		photoGraphButton.setOnClickListener(this);

		// 编辑框
		editText = (EditTextSmilies) bottomView.findViewById(R.id.comment_editText);
		commentChangeRecord = (RelativeLayout) bottomView.findViewById(R.id.comment_changeRecord);
		prevLineCount = 0;
		editText.setOnClickListener(this);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This is the raw length, so spaces alone switch the button to the active look,
				// even though a send of whitespace-only text is ignored.
				int remindStr = s.length();
				if (!COMMENTMODE.equals(mode)) {
					// 如果不为评论模式

					if (remindStr > 0) {
						sendButton.setBackgroundResource(R.drawable.comment_send_btn_bg_orange);
						sendButton.setVisibility(View.VISIBLE);
						addMore.setVisibility(View.GONE);
					} else {
						sendButton.setVisibility(View.INVISIBLE);
						addMore.setVisibility(View.VISIBLE);
					}

				} else {
					// 如果是评论模式
					if (remindStr > 0) {
						sendButton.setBackgroundResource(R.drawable.comment_send_btn_bg_orange);
					} else {
						sendButton.setBackgroundResource(R.drawable.send_btn_bg_grey);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Resizes only while the previous count is under 4 and the count has changed. For
				// example, going from 3 to 4 lines resizes once to the three-line height, and
				// going from 4 to 5 does nothing.
				if (prevLineCount < 4 && prevLineCount != editText.getLineCount()) {
					// 如果大于三行，则无需增加，同时前一个高度与编辑框高度不相同
					changeLayoutHeight();
				}

				// 设置前一个长度
				prevLineCount = editText.getLineCount();

				// 限制输入
				if (s.length() >= 240) {
					Utils.showToast(mContext, R.string.comment_text_limitStr);
				}

			}
		});

		// 表情
		expressionLayout = (LinearLayout) bottomView.findViewById(R.id.expression_content_linearLayout);

		// The voice overlay views come from UIView, not bottomView; touchEventResponse shows and
		// hides them.
		releaseUILayout = (LinearLayout) UIView.findViewById(R.id.releaseRecordUILayout_linearLayout);
		volumeImageView = (ImageView) UIView.findViewById(R.id.releaseRecordUILayout_content);
		volumeImageView = (ImageView) UIView.findViewById(R.id.releaseRecordUILayout_content);
		volumeLayout = (RelativeLayout) UIView.findViewById(R.id.releaseRecordUILayout_linearLayout_bg);
		cancleRecordText = (MyTextView) UIView.findViewById(R.id.releaseRecordUILayout_warningContent);

		recorderUtil = new RecorderUtil();

		if (INPUT_SEND_MODE.equals(INPUTSENDMODE)) {
			// 输入模式
			isRecordLeave = false;
			recordLeaveLayout.setVisibility(View.GONE);
			longClickRecord.setVisibility(View.GONE);
			inputLeaveLayout.setVisibility(View.VISIBLE);
		}

		// The shared typeface is applied only when it has been loaded; otherwise the layout
		// defaults stay.
		if (Constant.CHINESESIMPLIFIED != null) {
			longClickRecord.setTypeface(Constant.CHINESESIMPLIFIED);
			sendButton.setTypeface(Constant.CHINESESIMPLIFIED);
			editText.setTypeface(Constant.CHINESESIMPLIFIED);
		}

	}

	/**
	 * Picks the container height from the edit box's line count. A count of 0 is treated as 1, and
	 * 1 line gives 55 dp. Two lines use getSourceHeight(2), and three or more use
	 * getSourceHeight(3). The dp value is converted with the screen density.
	 */
	protected void changeLayoutHeight() {

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);

		RelativeLayout.LayoutParams editTextllp;

		int lineCount = editText.getLineCount();

		if (lineCount == 0) {
			lineCount = 1;
		}

		switch (lineCount) {
		case 1:
			int twoLinesHeight = 0;
			twoLinesHeight = DisplayUtil.dip2px(55, dm.density);
			editTextllp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, twoLinesHeight);
			break;
		case 2:
			int twoLinesHeight1 = 0;

			twoLinesHeight1 = DisplayUtil.dip2px(getSourceHeight(2), dm.density);

			editTextllp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, twoLinesHeight1);
			break;
		default:
			int twoLinesHeight2 = 0;

			twoLinesHeight2 = DisplayUtil.dip2px(getSourceHeight(3), dm.density);

			editTextllp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, twoLinesHeight2);
			break;
		}

		// The new height goes on the surrounding container, not on the edit box itself.
		commentChangeRecord.setLayoutParams(editTextllp);
	}

	private int getSourceHeight(int lines) {
		int Result = 65, threeLinesHeight = 80, twoLinesHeight = 65;
		// 根据分辨率（宽*高）更换高度
		switch (resultResolution) {
		case 375360:
			twoLinesHeight = 65;
			threeLinesHeight = 85;
			break;
		case 384000:
			twoLinesHeight = 65;
			threeLinesHeight = 85;
			break;
		case 409920:
			twoLinesHeight = 65;
			threeLinesHeight = 85;
			break;
		case 518400:
			twoLinesHeight = 75;
			threeLinesHeight = 91;
			break;
		case 1024000:
			twoLinesHeight = 65;
			threeLinesHeight = 80;
			break;
		case 2073600:
			twoLinesHeight = 65;
			threeLinesHeight = 80;
			break;
		}

		if (2 == lines) {
			Result = twoLinesHeight;
		} else {
			Result = threeLinesHeight;
		}

		return Result;
	}

	@Override
	public void initData() {
		initTitleAndContentClick();
		initExpressionScrollLayout();
	}

	private void initExpressionScrollLayout() {
		expressionScrollLayout = (MyScrollLayout) bottomView.findViewById(R.id.expression_showContent);
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

		int newHeight;

		// A fixed 130 dp, written straight into the existing LayoutParams object.
		newHeight = (int) (130 * dm.density);

		LayoutParams para;
		para = expressionScrollLayout.getLayoutParams();
		para.height = newHeight;

		for (int i = 0; i < ExpressionConstant.SMILES_IDS.length; i++) {
			lstDate.add(ExpressionConstant.SMILES_IDS[i]);
		}

		// Six pages, with one indicator dot per page from initScrollLayoutIdentifier.
		final int length = 6;

		// gridView is non-null only if this ran before; the old pages are then removed before six
		// new ones are added.
		if (gridView != null) {
			expressionScrollLayout.removeAllViews();
		}

		for (int i = 0; i < length; i++) {
			gridView = new GridView(mContext);
			// Each page's adapter gets the full id list plus its page number.
			gridView.setAdapter(new SmileDialogAdapter(mContext, lstDate, i));
			gridView.setNumColumns(7);
			gridView.setHorizontalSpacing(15);
			gridView.setVerticalSpacing(15);
			gridView.setColumnWidth(40);
			gridView.setGravity(Gravity.CENTER);
			gridView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
			gridView.setGravity(Gravity.CENTER);
			gridView.setSelector(R.color.transparent);
			gridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// 每页20个表情加一个删除键
					int temp = currentPage * 19;
					int temp1 = position + currentPage;
					int smilesLocation = temp + temp1;

					// Pages 0 to 4 treat position 20 as the delete key; the last page treats
					// position 5 as delete.
					if (currentPage < 5) {
						if (position != 20) {
							editText.insertSimlesIcon(ExpressionConstant.SMILES_STRS[smilesLocation]);
						} else {
							editText.deleteOne();
						}
					} else {

						if (position != 5) {
							editText.insertSimlesIcon(ExpressionConstant.SMILES_STRS[smilesLocation]);
						} else {
							editText.deleteOne();
						}
					}
				}
			});
			expressionScrollLayout.addView(gridView);
		}
		initScrollLayoutIdentifier(length, expressionScrollLayout);

	}

	/**
	 * Adds one dot per page with the first highlighted. The listener records the new page in
	 * currentPage and highlights only that page's dot.
	 */
	private void initScrollLayoutIdentifier(final int length, final MyScrollLayout expressionScrollLayout) {
		final LinearLayout identifierLayout = (LinearLayout) bottomView.findViewById(R.id.expression_viewIndentifier);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = 10;
		final ImageView[] scrollLayoutPageIndex = new ImageView[length];
		for (int i = 0; i < length; i++) {
			scrollLayoutPageIndex[i] = new ImageView(mContext);
			scrollLayoutPageIndex[i].setLayoutParams(params);
			if (i == 0) {
				scrollLayoutPageIndex[i].setBackgroundResource(R.drawable.indicator_pressed);
			} else {
				scrollLayoutPageIndex[i].setBackgroundResource(R.drawable.indicator_normal);
			}
			identifierLayout.addView(scrollLayoutPageIndex[i]);
		}

		expressionScrollLayout.setPageListener(new PageListener() {

			@Override
			public void page(int page) {
				currentPage = page;
				for (int i = 0; i < length; i++) {
					if (i == page) {
						scrollLayoutPageIndex[i].setBackgroundResource(R.drawable.indicator_pressed);
					} else {
						scrollLayoutPageIndex[i].setBackgroundResource(R.drawable.indicator_normal);
					}
				}
			}
		});

	}

	/**
	 * Tapping the title or content area collapses both panels through MyOnClickListener.
	 */
	private void initTitleAndContentClick() {
		titleView.setOnClickListener(new MyOnClickListener());
		contentView.setOnClickListener(new MyOnClickListener());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back to text entry; focus returns to the edit box only if it had focus when voice mode
		// was entered.
		case R.id.comment_inputMode_imageButton:
			isRecordLeave = false;
			if (isEditFocus) {
				editText.requestFocus();
			}

			recordLeaveLayout.setVisibility(View.GONE);
			longClickRecord.setVisibility(View.GONE);
			inputLeaveLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.comment_record_imageButton:
			// Before the voice panel shows, the keyboard is hidden, the edit focus is recorded,
			// and any open panel is closed with the add button rotated back.
			Utils.hideKeyboard(mContext);
			if (editText.isFocused()) {
				isEditFocus = true;
			} else {
				isEditFocus = false;
			}

			if (isShowMoreLeave) {
				resetCross();
				moreLeaveLayout.setVisibility(View.GONE);
				isShowMoreLeave = false;
			}

			if (isShowExpression) {
				expressionLayout.setVisibility(View.GONE);
				isShowExpression = false;
			}

			isRecordLeave = true;
			changeInputMode.setVisibility(View.VISIBLE);
			inputLeaveLayout.setVisibility(View.GONE);
			recordLeaveLayout.setVisibility(View.VISIBLE);
			longClickRecord.setVisibility(View.VISIBLE);

			break;
		// 更多
		case R.id.comment_addMore_imageButton:
			// Rotates the add button, then hides the soft keyboard. Any exception from the hide
			// call is printed and the toggle still goes on.
			toggleComposerButtons();
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			boolean isOpen = imm.isActive();
			if (isOpen) {
				try {
					imm.hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// In comment mode this button toggles the expression panel. Otherwise it closes the
			// expression panel and toggles the "more" panel.
			if (COMMENTMODE.equals(mode)) {
				// 如果是评论模式
				if (!isShowExpression) {
					isShowExpression = true;

					expressionLayout.setVisibility(View.VISIBLE);

				} else {
					isShowExpression = false;
					expressionLayout.setVisibility(View.GONE);
				}
			} else {
				// 如果不是评论模式
				if (isShowExpression) {
					expressionLayout.setVisibility(View.GONE);
					isShowExpression = false;
				}

				if (isShowMoreLeave) {
					isShowMoreLeave = false;
					moreLeaveLayout.setVisibility(View.GONE);
				} else {
					isShowMoreLeave = true;
					moreLeaveLayout.setVisibility(View.VISIBLE);
				}

			}

			break;
		case R.id.comment_send_textView:

			// 先清空录制语音地址
			if (!TextUtils.isEmpty(getReocrdPath())) {
				setReocrdPath("");
			}

			String content = editText.getText().toString();
			String trimContent = content.trim();
			// Whitespace-only text is ignored, but the untrimmed text is what gets stored and
			// sent.
			if (!TextUtils.isEmpty(trimContent)) {
				setSendContent(content);
				mHandler.sendEmptyMessage(SEND_BUTTON_MACRO);
			}
			break;
		case R.id.comment_expression_imageButton:
			// Gives focus to the edit box, so chosen smileys are inserted there while the
			// expression panel replaces the keyboard and the "more" panel.
			Utils.hideKeyboard(mContext);
			resetCross();
			editText.requestFocus();
			isShowMoreLeave = false;
			isShowExpression = true;
			moreLeaveLayout.setVisibility(View.GONE);
			expressionLayout.setVisibility(View.VISIBLE);
			break;
		// Tapping the edit box closes both panels, leaving room for the keyboard.
		case R.id.comment_editText:
			if (isShowMoreLeave) {
				resetCross();
				moreLeaveLayout.setVisibility(View.GONE);
				isShowMoreLeave = false;
			}

			if (isShowExpression) {
				expressionLayout.setVisibility(View.GONE);
				isShowExpression = false;
			}

			break;
		// Album and photograph taps are forwarded as their codes only; the caller does the work.
		case R.id.comment_more_photoGraph:
			mHandler.sendEmptyMessage(PHOTO_GRAPH_MACRO);
			break;
		case R.id.comment_more_picturelib:
			mHandler.sendEmptyMessage(PHOTO_ALBUM_MACRO);
			break;
		default:
			break;
		}

	}

	/**
	 * areButtonsShowing tracks the add button's rotation, so the in and out animations alternate.
	 */
	private void toggleComposerButtons() {
		if (!areButtonsShowing) {
			addMore.startAnimation(rotateStoryAddButtonIn);
		} else {
			addMore.startAnimation(rotateStoryAddButtonOut);
		}
		areButtonsShowing = !areButtonsShowing;
	}

	/**
	 * Rotates back only if the button is currently turned, so repeated calls cause no extra
	 * animation.
	 */
	private void resetCross() {
		if (areButtonsShowing) {
			addMore.startAnimation(rotateStoryAddButtonOut);
			areButtonsShowing = false;
		}
	}



	/**
	 * Stops any recording and clears the panel flags; view visibility is not changed.
	 */
	public void destroy() {
		stopRecord();
		isShowMoreLeave = false;
		isShowExpression = false;
		isRecordLeave = false;
	}

	public boolean showMoreLeave() {
		return isShowMoreLeave;
	}

	public boolean showExpressionLeave() {
		return isShowExpression;
	}

	/**
	 * Closes whichever panels are open. Callers can check showMoreLeave() and
	 * showExpressionLeave() first to decide whether the back press was used.
	 */
	public void backButtonResponse() {
		if (isShowMoreLeave) {
			resetCross();
			moreLeaveLayout.setVisibility(View.GONE);
			isShowMoreLeave = false;
		}

		if (isShowExpression) {
			expressionLayout.setVisibility(View.GONE);
			isShowExpression = false;
		}
	}

	/**
	 * Closes both panels but leaves the add button's rotation state as it is.
	 */
	private class MyOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (isShowMoreLeave) {
				moreLeaveLayout.setVisibility(View.GONE);
				isShowMoreLeave = false;
			}

			if (isShowExpression) {
				expressionLayout.setVisibility(View.GONE);
				isShowExpression = false;
			}
		}

	}

	/**
	 * Time of the last handled release; a new press within 1600 ms of it is refused.
	 */
	private long endTouchTime = 0;

	/**
	 * Returns false when no SD card is detected, or when a press or short recording is rejected,
	 * and true otherwise. Outside voice mode it does nothing else. In voice mode it runs a
	 * two-state machine on flag: DOWN starts recording, MOVE above the button shows the cancel
	 * hint, and UP either cancels, rejects or sends.
	 */
	public boolean touchEventResponse(MotionEvent event) {
		boolean result = false;
		// 先判断SD卡是否可用
		boolean isAvailable = Utils.DetectionSDCardExists(mContext);
		if (!isAvailable) {
			result = false;
			return result;
		}
		result = true;
		// 如果处于录音模式
		if (isRecordLeave) {
			int[] originals = new int[2];
			longClickRecord.getLocationInWindow(originals);
			final int longClick_X = originals[0];
			final int longClick_Y = originals[1];

			int[] content = new int[2];
			releaseUILayout.getLocationInWindow(content);

			int cancleRecord_X = content[0];
			int cancleRecord_Y = content[1];

			// 默认显示音量
			volumeLayout.setBackgroundResource(R.drawable.amp1);
			volumeImageView.setVisibility(View.VISIBLE);
			cancleRecordText.setText(R.string.silp_cancle_record_warning);

			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
				// 再判断SD卡是否可用
				if (!Utils.DetectionSDCardExists(mContext)) {
					return false;
				}
				// 按下位置位于录音按钮右下方
				if (event.getY() > longClick_Y && event.getX() > longClick_X) {
					if (Utils.isPlaying()) {
						Utils.stop();
						sendStopAnimBroad();
						volumeImageView.setImageResource(R.drawable.amp2);
					}

					// 如果距上次录音结束小于1.6秒，则不进行响应
					long currentTime = System.currentTimeMillis();
					long offSetTime = currentTime - endTouchTime;

					// Example: a release at 10000 ms and a press at 11000 ms give 1000 < 1600, so
					// the press is refused. endTouchTime is zeroed so the next press is accepted.
					if (offSetTime < 1600) {
						endTouchTime = 0;
						return false;
					}
					longClickRecord.setBackgroundResource(R.drawable.record_press_to_talk_pressed);
					longClickRecord.setText(R.string.long_click_record_textStr);
					longClickRecord.setTextColor(mContext.getResources().getColor(R.color.orange_backgroup_ff));
					UIView.setVisibility(View.VISIBLE);
					// 则显示dialog

					if (myProgressDialog == null) {
						myProgressDialog = new MyProgressDialog((Activity) mContext, true);
					}
					myProgressDialog.show();
					// After POLL_INTERVAL, 300 ms, the dialog is dismissed and the release overlay
					// is shown, unless the recording was already rejected as short.
					recordHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (!isShort) {
								if (myProgressDialog != null) {
									myProgressDialog.dismiss();
								}
								releaseUILayout.setVisibility(View.VISIBLE);
							}
						}
					}, POLL_INTERVAL);

					startRecording();
					// Together with the 700 subtracted on release, playTime equals the held time
					// minus 1300 ms. Holding for 1000 ms gives -300 and is rejected, while 2000 ms
					// gives 700 and is sent.
					startVoiceT = System.currentTimeMillis() + 600;
					flag = 2;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {
				longClickRecord.setBackgroundResource(R.drawable.record_press_to_talk_normal);
				longClickRecord.setText(R.string.long_click_record_textStr);
				longClickRecord.setTextColor(mContext.getResources().getColor(R.color.orange_backgroup_ff));
				volumeImageView.setImageResource(R.drawable.amp2);
				// Releasing above the button's top edge cancels: the overlay closes and the new
				// file is deleted.
				if (event.getY() < longClick_Y) {
					releaseUILayout.setVisibility(View.GONE);
					UIView.setVisibility(View.GONE);
					if (myProgressDialog != null && myProgressDialog.isShowing()) {
						myProgressDialog.dismiss();
					}

					stopRecord();
					flag = 1;
					File file = new File(mFileName);
					if (file.exists()) {
						file.delete();
					}
				} else {
					// 停止
					stopRecord();
					flag = 1;
					// 执行发送
					// 首先判断播放时间
					int playTime = (int) (endVoiceT - startVoiceT - 700);
					if (playTime < 1) {
						isShort = true;
						File file = new File(mFileName);
						if (file.exists()) {
							file.delete();
						}

						// 如果文件时间太短，显示toast
						if (myProgressDialog != null) {
							myProgressDialog.dismiss();
						}
						releaseUILayout.setVisibility(View.GONE);

						Utils.showToast(mContext, R.string.record_time_isShort_textStr);

						recordHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								UIView.setVisibility(View.GONE);
								isShort = false;
							}
						}, TOAST_SHOW_TIME);

						// A short recording returns before endTouchTime is updated, so it starts
						// no 1600 ms cooldown.
						return false;

					} else {
						// 发送音频
						if (!TextUtils.isEmpty(getSendContent())) {
							setSendContent("");
						}
						setReocrdPath(mFileName);
						mHandler.sendEmptyMessage(SEND_BUTTON_MACRO);
						releaseUILayout.setVisibility(View.GONE);
						UIView.setVisibility(View.GONE);
					}
				}

				endTouchTime = System.currentTimeMillis();
			} else {
				// 手指有往上移动的倾向
				if (event.getY() < longClick_Y) {
					cancleRecordText.setText(R.string.silp_cancle_record_warning_cancel);
					volumeLayout.setBackgroundResource(R.drawable.up_slip_delete);
					volumeImageView.setVisibility(View.GONE);
				}
			}

			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
		}

		return result;
	}

	/**
	 * Sends a broadcast with a fixed action when a new press stops playback that was in progress.
	 */
	private void sendStopAnimBroad() {
		Intent intent = new Intent();
		intent.setAction("cn.com.whtxiner.stop_record_anima");
		mContext.sendBroadcast(intent);
	}

	/**
	 * The poll and sleep callbacks are removed from mHandler before stopping, so the volume
	 * updates end even if stop() throws.
	 */
	private void stopRecord() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		try {
			if (recorderUtil != null) {
				recorderUtil.stop();
				endVoiceT = System.currentTimeMillis();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		volumeLayout.setBackgroundResource(R.drawable.amp1);
		volumeImageView.setVisibility(View.VISIBLE);
	}

	private void startRecording() {
		// File names use the current time to the second with an .amr extension, so two recordings
		// in the same second get the same name.
		SimpleDateFormat sTime = new SimpleDateFormat("yyyyMMddHHmmss");
		String currenttime = sTime.format(new Date());

		String fileName = currenttime.concat(".amr");
		File dir = new File(Constant.STORAGE_RECORD_PATH_SRT);

		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The directory string is joined to the name with no separator, so STORAGE_RECORD_PATH_SRT
		// must end with one.
		mFileName = Constant.STORAGE_RECORD_PATH_SRT + fileName;
		try {
			recorderUtil.start(mFileName);
			// Volume polling starts only if recorderUtil.start succeeded.
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts itself again every 300 ms on the caller's handler, redrawing the volume image from the
	 * amplitude, until stopRecord removes it.
	 */
	private Runnable mPollTask = new Runnable() {

		public void run() {
			double amp = recorderUtil.getAmplitude();
			recorderUtil.updateDisplay(volumeImageView, amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};

	/**
	 * Runs stopRecord; stopRecord removes it from mHandler as well.
	 */
	private Runnable mSleepTask = new Runnable() {

		public void run() {
			stopRecord();
		}
	};

	private static final int POLL_INTERVAL = 300;

	public String getSendContent() {
		return sendContent;
	}

	public void setSendContent(String sendContent) {
		this.sendContent = sendContent;
	}

	public String getReocrdPath() {
		return reocrdPath;
	}

	public void setReocrdPath(String reocrdPath) {
		this.reocrdPath = reocrdPath;
	}

	public EditTextSmilies getEditText() {
		return editText;
	}

	/**
	 * Empties the box, then resizes it; the line count is then treated as one line, giving 55 dp.
	 * The send button is reset to its state for an empty box in the current mode.
	 */
	public void cleanEditText() {
		if (editText instanceof EditTextSmilies) {
			editText.setText("");
			changeLayoutHeight();
			if (!COMMENTMODE.equals(mode)) {
				sendButton.setVisibility(View.INVISIBLE);
				addMore.setVisibility(View.VISIBLE);
			} else {
				sendButton.setBackgroundResource(R.drawable.send_btn_bg_grey);
			}
		}
	}

	public String getVoiceTime() {
		// Whole seconds between start and end, truncated. Because startVoiceT includes the +600
		// offset, start 10600 and end 13100 give 2500 / 1000 = "2".
		int diff = (int) Math.abs(endVoiceT - startVoiceT) / 1000;
		return diff + "";

	}

}
