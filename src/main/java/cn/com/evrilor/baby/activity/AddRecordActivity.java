/*
 * Screen for adding or editing entries of a baby's profile, one field type at a time, out of
 * nineteen types indexed 0 to 18. Nine random types are shown as buttons, and choosing one runs
 * changeInputType. That method sets the shared jsonKey, the value limits and which of three input
 * areas is visible: free text, a bottom popup picker, or five clothing-size fields. Typed or
 * picked values end in jsonValue, and submitMyRecord sends them with the birthday parts through
 * AddRecordModel, whose replies arrive in OnSuccessResponse or OnFailedResponse. Saved values are
 * kept in newContentMap so switching types redisplays them, and they go back to the caller in
 * intentMap when the user leaves after at least one save.
 */
package cn.com.evrilor.baby.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.selsabex.custom_dateandtime.RecordDatePicker;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baby.model.AddRecordModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.ChinaDate;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MinutePicker;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.http.XinerHttp;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * Desc 添加档案
 * 
 */
public class AddRecordActivity extends BaseActivity implements ActivityInterface,View.OnFocusChangeListener,ServerResponse {

	@ViewInject(id=R.id.item_add_main_layout)
	private RelativeLayout addMainLayout;
	
    @ViewInject(id=R.id.item_add_input_type)
    private MyTextView addInputType;
    @ViewInject(id=R.id.item_add_input_editText)
    private EditText addInputEditText;
    @ViewInject(id=R.id.item_add_input_layout)
    private RelativeLayout addInputLayout;
    @ViewInject(id=R.id.item_add_click_name)
    private MyTextView addClickName;
    @ViewInject(id=R.id.item_add_click_nature)
    private MyTextView addClickNature;
    @ViewInject(id=R.id.item_add_click_layout,click="addRecordClick")
    private RelativeLayout addClickLayout;
	@ViewInject(id=R.id.item_add_dresscode_layout)
	private LinearLayout addDresscodeLayout;
	@ViewInject(id=R.id.item_add_dresscode_neck)
	private EditText addDresscodeNeck;
	@ViewInject(id=R.id.item_add_dresscode_shoulder)
	private EditText addDresscodeShoulder;
	@ViewInject(id=R.id.item_add_dresscode_sleeve)
	private EditText addDresscodeSleeve;
	@ViewInject(id=R.id.item_add_dresscode_waist)
	private EditText addDresscodeWaist;
	@ViewInject(id=R.id.item_add_dresscode_length)
	private EditText addDresscodeLength;
	
    @ViewInject(id=R.id.item_add_popup_background)
    private LinearLayout addPopupBack;
    
    @ViewInject(id=R.id.item_add_one_button,click="addRecordClick")
    private MyTextView addOneButton;
    @ViewInject(id=R.id.item_add_two_button,click="addRecordClick")
    private MyTextView addTwoButton;
    @ViewInject(id=R.id.item_add_three_button,click="addRecordClick")
    private MyTextView addThreeButton;
    @ViewInject(id=R.id.item_add_four_button,click="addRecordClick")
    private MyTextView addFourButton;
    @ViewInject(id=R.id.item_add_five_button,click="addRecordClick")
    private MyTextView addFiveButton;
    @ViewInject(id=R.id.item_add_six_button,click="addRecordClick")
    private MyTextView addSixButton;
    @ViewInject(id=R.id.item_add_seven_button,click="addRecordClick")
    private MyTextView addSevenButton;
    @ViewInject(id=R.id.item_add_eight_button,click="addRecordClick")
    private MyTextView addEightButton;
    @ViewInject(id=R.id.item_add_nine_button,click="addRecordClick")
    private MyTextView addNineButton;
    @ViewInject(id=R.id.add_finished_button,click="addRecordClick")
    private MyTextView addFinishedButton;
    @ViewInject(id=R.id.exchange_a_batch,click="addRecordClick")
    private MyTextView exchangeABatch;

    @ViewInject(id=R.id.title_left_imageButton,click="addRecordClick")
    private ImageView backButton;
    @ViewInject(id=R.id.title_main_textView)
    private MyTextView title;
    @ViewInject(id=R.id.continue_add_button,click="addRecordClick")
    private MyTextView continueAddButton;
    /**
     * 获取布局
     */
    private LayoutInflater typeInflater;
    /**
     * 时间类型选择框
     */
    @ViewInject(id=R.id.record_select_lunar_datePicker)
    private RecordDatePicker selectDatePicker;
    /**
     * 分钟选择控件
     */
    private MinutePicker typePicker = null;
    /**
     * typerPick Layout
     */
    @ViewInject(id=R.id.record_select_picker_layout)
    private LinearLayout selectPickerLayout;
    /**
     * 选择确定按钮
     */
    @ViewInject(id=R.id.record_select_confirm,click="addRecordClick")
    private MyTextView selectConfirm;
    /**
     * 取消选择按钮
     */
    @ViewInject(id=R.id.record_select_cancel,click="addRecordClick")
    private MyTextView selectCancel;
    /**
     * PopupWindow layout
     */
    private View typeView;
    
    /**
     * Holds the bottom popup returned by Utils.ShowBottomPopupWindow; both dismiss listeners set
     * it back to null.
     */
    private PopupWindow popupWindow;
    private XinerWindowManager xinerWindowManager;
    /**
     * Created in changeInputType only when the birthday type is opened; the date popup opens only
     * while jsonKey is birthday, so it is set before any date conversion uses it.
     */
    private ChinaDate chinaDate;
    private XinerHttp xinerHttp = new XinerHttp(this);
    //记录添加档案随机的9个类型
    private int[] typeInt = new int[10];
    /**
     * Type index (0 to 18, as in changeInputType) behind each of the nine buttons, in the same
     * slot order as typeInt; the tenth slot is never filled.
     */
    private int[] indextNum = new int[10];
    //activity之间的传递值
    private Map<String, Object> intentMap = new HashMap<String, Object>();
    //添加档案类型
    private Set<Integer> typeSet = new HashSet<Integer>();
    /**
     * Entries of the current single-list picker, or the lunar month names while the date popup is
     * in lunar mode; curPosition and monthPosition index into it.
     */
    private List<String> typeList = new ArrayList<String>();
    /**
     * Lunar day names for the chosen month, 29 or 30 of them according to dayNum.
     */
    private List<String> typeList2 = new ArrayList<String>();
    /**
     * Server key of the open type and the value that will be sent for it.
     */
    private String jsonKey = "";
    private String jsonValue = "";
    private String unitStr = "";
    /**
     * Solar birthday parts, filled only when a birthday is confirmed and not cleared when another
     * type is opened.
     */
    private String jsonYear = "";
    private String jsonMonth = "";
    private String jsonDay = "";
    private String selectTextHint = "";
    /**
     * Position last reported by the single picker; in range mode the value is curPosition plus
     * min.
     */
    private int curPosition = 0;
    private int showType = 0;
    /**
     * A nonzero max marks a numeric range picker (height 100 to 249, weight 30 to 150); max 0
     * means the picker lists typeList.
     */
    private int max = 0;
    private int min = 0;
    //添加记录的内容长度
    private int editMaxLength = 0;
    /**
     * Set by whichever submit button was pressed and read in submitRecordSuccess.
     */
    private boolean isContinue = false;
    /**
     * Mirrors the lunar check box, kept in step by its change listener.
     */
    private boolean isLunarChecked = false;
    private int dayNum = 29;
    /**
     * Lunar picker positions; the year is position plus 1901, month and day are positions plus one
     * in their lists.
     */
    private int yearPosition = 0;
    private int monthPosition = 0;
    private int dayPosition = 0;
    /**
     * Solar date reported by the date picker; resetValue restores 1990-1-1 for each new type.
     */
    private int nYear = 1990,nMonth=1,nDay=1;
    /**
     * Server key of each type mapped to its index in changeInputType.
     */
    private Map<String, Object> typeNumMap = new HashMap<String, Object>();
    /**
     * Latest value per server key, loaded from the caller's records and updated on each successful
     * save.
     */
    private Map<String, Object> newContentMap = new HashMap<String, Object>();
    /**
     * Clothing size label mapped to its number text, shared by parsing, display and rebuilding of
     * the clothing value.
     */
    private Map<String, Object> dressMap = new HashMap<String, Object>();
    private String source = "";
    /**
     * True after a successful save; decides whether leaving returns results to the caller.
     */
    private boolean isEdit = false;
    /**
     * Index of the type currently open; cancel reopens it and a save marks it in preIndexMap.
     */
    private int prevTypeIndex = 0;
    /**
     * Type indices saved since the last batch drawn after a save, kept as string keys; the
     * exchange button does not clear it.
     */
    private Map<String,Object> preIndexMap = new HashMap<String, Object>();
    private List<Map<String, Object>> recordList = new ArrayList<Map<String,Object>>();
    private List<Map<String, Object>> jsonList = new ArrayList<Map<String,Object>>();
    /**
     * Server keys in the order they were saved, room for 19; keyIndex is the next free slot.
     */
    private String[] jsonKeyArr = new String[19];
    private int keyIndex = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_add_record);
	// Injection must follow setContentView so the annotated views exist; the popup's views are
	// injected later, when the popup layout is first inflated.
	XinerActivity.initInjectedView(this);
	// The window manager must exist before initData, which reads the intent parameters through it.
	xinerWindowManager = XinerWindowManager.create(this);
	typeInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	// initView runs before initData because getRandomType already writes labels to the injected
	// buttons.
	initView();
	initData();
    }

    @Override
    public void initView() {
    	backButton.setVisibility(View.VISIBLE);
    	backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
    	title.setVisibility(View.VISIBLE);
    	title.setText("添加档案");
	    /**
	     * EditText获取焦点监听
	     */
	    addDresscodeNeck.setOnFocusChangeListener(this);
	    addDresscodeShoulder.setOnFocusChangeListener(this);
	    addDresscodeSleeve.setOnFocusChangeListener(this);
	    addDresscodeWaist.setOnFocusChangeListener(this);
	    addDresscodeLength.setOnFocusChangeListener(this);
	    addInputEditText.setOnFocusChangeListener(this);
    }

    @Override
    public void initData() {
    	//获取Intent传递过来的值
    	getIntentData();
    	//随机获取9个档案条目
		getRandomType();
    	// The model is used only when a submit button is pressed; registering this activity routes
    	// server replies to OnSuccessResponse and OnFailedResponse.
    	addModel = new AddRecordModel(this);
    	addModel.addResponseListener(this);
    }
    
    /**
     * 随机获取9个档案条数
     */
    private void getRandomType(){
    	// Draws random indices from 0 to 16 until nine distinct ones are in the set; repeats are
    	// absorbed by the set, so the loop may run more than nine times.
    	if (typeSet != null) {
			typeSet.clear();
		}
    	boolean flag = true;
    	while (flag) {
    		int temp = (int) (Math.random()*17);
			typeSet.add(temp);
			if (typeSet.size()==9) {
				break;
			}
		}
    	int index = 0;
    	// Slots are filled in the set's iteration order, so typeInt[i] and indextNum[i] always
    	// describe the same button.
    	for(int pos:typeSet) {
    		int typeText = switchType(pos);
    		typeInt[index] = typeText;
    		indextNum[index] = pos;
    		index++;
    	}
    	addOneButton.setText(typeInt[0]);
    	addTwoButton.setText(typeInt[1]);
    	addThreeButton.setText(typeInt[2]);
    	addFourButton.setText(typeInt[3]);
    	addFiveButton.setText(typeInt[4]);
    	addSixButton.setText(typeInt[5]);
    	addSevenButton.setText(typeInt[6]);
    	addEightButton.setText(typeInt[7]);
    	addNineButton.setText(typeInt[8]);
    	//如果是修改档案，显示点击的条目
    	if (source.equals("modify") && intentMap.get("recodeMap") != null) {
    		// In modify mode the single record passed in is loaded and its type opened at once;
    		// its namecode must be a key of typeNumMap, because the looked-up index is unboxed.
    		Map<String, Object> recodeMap = (Map<String, Object>) intentMap.get("recodeMap");
    		initAlreadyHave(recodeMap);
    		changeInputType((Integer)typeNumMap.get(jsonKey));
    		// Clearing intentMap leaves it to carry only the values of later submits back to the
    		// caller.
    		intentMap.clear();
    	}else {
    		/**
        	 * 处理宝宝档案已经存在的内容
        	 */
        	if (recordList != null && recordList.size() > 0) {
    			// Existing records fill newContentMap, but a key already there keeps its value, so
    			// values saved in this session survive a new batch.
    			for (int i = 0; i < recordList.size(); i++) {
    				Map<String, Object> recodeMap = recordList.get(i);
    				if (!newContentMap.containsKey(recodeMap.get("namecode"))) {
    					initAlreadyHave(recodeMap);
    				}
    			}
    		}
    		//默认随机类型第一条
        	changeInputType(indextNum[0]);
    	}
    	
    }
    /**
     * 处理宝宝档案已经存在的内容
     * @param recordeMap
     */
    private void initAlreadyHave(Map<String, Object> recordeMap){
    	// jsonKey and jsonValue are overwritten here; callers open a type afterwards, which sets
    	// both again.
    	jsonKey = (String) recordeMap.get("namecode");
		jsonValue = (String) recordeMap.get("content");
    	//单独处理服装尺码
		if("dresscode".equals(jsonKey) && !TextUtils.isEmpty(jsonValue)) {
			// Clothing sizes are stored as comma-separated entries; one to five entries are
			// parsed, and a value with more pieces puts nothing into dressMap.
			String[] dressArr = jsonValue.split(",");
			switch (dressArr.length) {
			case 1:
				subStrDressCode(dressArr[0]);
				break;
			case 2:
				subStrDressCode(dressArr[0]);
				subStrDressCode(dressArr[1]);
				break;
			case 3:
				subStrDressCode(dressArr[0]);
				subStrDressCode(dressArr[1]);
				subStrDressCode(dressArr[2]);
				break;
			case 4:
				subStrDressCode(dressArr[0]);
				subStrDressCode(dressArr[1]);
				subStrDressCode(dressArr[2]);
				subStrDressCode(dressArr[3]);
				break;
			case 5:
				subStrDressCode(dressArr[0]);
				subStrDressCode(dressArr[1]);
				subStrDressCode(dressArr[2]);
				subStrDressCode(dressArr[3]);
				subStrDressCode(dressArr[4]);
				break;
			default:
				break;
			}
		}
		// The raw value is stored for clothing sizes too, so reShowNewContent sees that the type
		// has content.
		newContentMap.put(jsonKey, jsonValue);
    }
    /**
     * 截取服装尺码显示条目
     * @param dressCode
     */
    private void subStrDressCode(String dressCode) {
    	if (!TextUtils.isEmpty(dressCode)) {
    		// Each entry is a two-character label, the number, then a two-character unit, as
    		// dressResult builds it: "领围30cm" loses "cm" to become "领围30", giving label "领围" and
    		// content "30". An entry shorter than four characters makes substring throw.
    		String dressText = dressCode.substring(0, dressCode.length()-2);
    		String dressType = dressText.substring(0, 2);
    		String content = dressText.substring(2,dressText.length());
    		dressMap.put(dressType, content);
		}
    	
    }
    /**
     * 选择档案类型
     * @param pos
     * @return
     */
    private int switchType(int pos){
    	// Maps a type index 0 to 18 to its label string resource, in the same order as
    	// changeInputType; any other index gives 0.
    	int typeText = 0;
		switch (pos) {
		case 0:
			typeText = R.string.height_Str;
			break;
		case 1:
			typeText = R.string.weight_Str;
			break;
		case 2:
			typeText = R.string.profession_str;
			break;
		case 3:
			typeText = R.string.company_str;
			break;
		case 4:
			typeText = R.string.constellation_str;
			break;
		case 5:
			typeText = R.string.earthly_branches_str;
			break;
		case 6:
			typeText = R.string.family_address_str;
			break;
		case 7:
			typeText = R.string.family_phone_str;
			break;
		case 8:
			typeText = R.string.telephone_Str;
			break;
		case 9:
			typeText = R.string.favorite_Str;
			break;
		case 10:
			typeText = R.string.memory_day_Str;
			break;
		case 11:
			typeText = R.string.brithday_messagesStr;
			break;
		case 12:
			typeText = R.string.bloodtype_Str;
			break;
		case 13:
			typeText = R.string.disease_Str;
			break;
		case 14:
			typeText = R.string.allergic_Str;
			break;
		case 15:
			typeText = R.string.dresscode_Str;
			break;
		case 16:
			typeText = R.string.shoescode_Str;
			break;
		case 17:
			typeText = R.string.specialty_Str;
			break;
		case 18:
			typeText = R.string.motto_Str;
			break;

		default:
			break;
		}
		return typeText;
    }
    
    private void getIntentData() {
    	// If the manager returns null, source stays empty, typeNumMap stays unfilled and
    	// recordList keeps its empty list.
    	intentMap = xinerWindowManager.getIntentParam(this);
    	if (intentMap != null) {
    		source = (String) intentMap.get("source");
    		initReocrTypeNum();
        	recordList = (List<Map<String, Object>>) intentMap.get("recordList");
		}
    	
	}
    /**
     * 初始化档案类型
     */
    private void initReocrTypeNum(){
    	// The indices must match the cases of changeInputType and switchType, since the same
    	// number picks the label, the key and the input setup.
    	typeNumMap.put("height", 0);
    	typeNumMap.put("weight", 1);
    	typeNumMap.put("occupation", 2);
    	typeNumMap.put("company", 3);
    	typeNumMap.put("constellation", 4);
    	typeNumMap.put("zodiac", 5);
    	typeNumMap.put("homeadress", 6);
    	typeNumMap.put("homephone", 7);
    	typeNumMap.put("telephone", 8);
    	typeNumMap.put("favorite", 9);
    	typeNumMap.put("memorial", 10);
    	typeNumMap.put("birthday", 11);
    	typeNumMap.put("bloodtype", 12);
    	typeNumMap.put("disease", 13);
    	typeNumMap.put("allergic", 14);
    	typeNumMap.put("dresscode", 15);
    	typeNumMap.put("shoescode", 16);
    	typeNumMap.put("specialty", 17);
    	typeNumMap.put("motto", 18);
    }
    /**
     * 点击响应事件
     * @param v
     */
    public void addRecordClick(View v){
    	// Taps that Utils.isFastDoubleClick reports as too soon after the previous one are
    	// dropped.
    	if(!Utils.isFastDoubleClick()){
    		switch (v.getId()) {
        	case R.id.item_add_one_button:
        		// Each of the nine buttons opens the type stored in its slot of indextNum.
        		changeInputType(indextNum[0]);
        		break;
        	case R.id.item_add_two_button:
        		changeInputType(indextNum[1]);
        		break;
        	case R.id.item_add_three_button:
        		changeInputType(indextNum[2]);
        		break;
        	case R.id.item_add_four_button:
        		changeInputType(indextNum[3]);
        		break;
        	case R.id.item_add_five_button:
        		changeInputType(indextNum[4]);
        		break;
        	case R.id.item_add_six_button:	
        		changeInputType(indextNum[5]);
        		break;
        	case R.id.item_add_seven_button:	
        		changeInputType(indextNum[6]);
        		break;
        	case R.id.item_add_eight_button:	
        		changeInputType(indextNum[7]);
        		break;
        	case R.id.item_add_nine_button:	
        		changeInputType(indextNum[8]);
        		break;
        	case R.id.item_add_click_layout:
        		// The row is visible only for picker types; birthday gets the date popup, every
        		// other picker type the list or range popup.
        		if (!"birthday".equals(jsonKey)) {
        			showTypePopupWindow();
				}else {
					showDatePopupWindow();
				}
        		break;
        	case R.id.add_finished_button:
        		// isContinue decides in submitRecordSuccess whether to open another type or leave
        		// the screen.
        		isContinue = false;
        		submitMyRecord();
        		break;
        	case R.id.continue_add_button:
        		isContinue = true;
        		submitMyRecord();
        		break;
        	case R.id.exchange_a_batch:
        		getRandomType();
        		break;
        	case R.id.title_left_imageButton:
				// After at least one successful save the caller gets the saved values back;
				// otherwise the screen just closes.
				if (isEdit) {
					//返回，跳回详情页，并返回新添加的内容
					backResult();
				} else {
					backParentDir();
				}
				break;
        	case R.id.record_select_lunar_layout:
        		// Toggling the box fires the change listener set in showDatePopupWindow, which
        		// switches between the solar and lunar pickers.
        		if (isLunarChecked) {
        			selectCheckBox.setChecked(false);
				}else {
					selectCheckBox.setChecked(true);
				}
        		break;
        	case R.id.record_select_cancel:
        		// Cancel reopens the current type, which drops unconfirmed picks and redisplays
        		// its saved value.
        		changeInputType(prevTypeIndex);
        		if (popupWindow != null) {
        			popupWindow.dismiss();
				}
        		break;
        	case R.id.record_select_confirm:
        		if (popupWindow != null) {
        			popupWindow.dismiss();
				}
        		// max is nonzero only for height and weight; every other picker type chooses from
        		// typeList.
        		if(max==0){
        			if (!"birthday".equals(jsonKey)) {
        				// List values are stored without the unit while the shown text adds it,
        				// e.g. shoe entry "35（22.5）" is stored as is and shown as "35（22.5） 码".
        				String result = typeList.get(curPosition);
        				addClickNature.setText(result+" "+unitStr);
        				jsonValue = result;
        			}else {
        				if (isLunarChecked) {
        					// Turns picker positions back into numbers: year position 89 is 1990,
        					// and day positions count from 0. jsonValue keeps the lunar text,
        					// while jsonYear, jsonMonth and jsonDay hold the solar date from
        					// getLunarPickSolarDate.
        					String year = (yearPosition+1901)+"";
        					String month = typeList.get(monthPosition);
        					String day = typeList2.get(dayPosition);
        					//转为阴历
        					jsonValue = "农历"+year+"年"+month+day;
        					//转为阳历
        					int[] solar = getLunarPickSolarDate();
        					jsonYear = solar[0]+"";
        					jsonMonth = solar[1]+"";
        					jsonDay = solar[2]+"";
    					}else {
    						// A solar birthday takes the picker's last reported date; with no
    						// change the default gives "1990年1月1日".
    						jsonValue = nYear+"年"+nMonth+"月"+nDay+"日";
    						jsonYear = nYear+"";
    						jsonMonth = nMonth+"";
    						jsonDay = nDay+"";
    					}
        				addClickNature.setText(jsonValue);
        				
					}
        		}else{
        			// Range pickers report an offset from min: height position 20 gives 120, shown
        			// as "120 cm" and stored as "120cm".
        			int result = curPosition + min;
            		addClickNature.setText(result+" "+unitStr);
            		jsonValue = result+unitStr;
        		}
        		break;
    		}
    	}
    }
    /**
     * 切换档案类型
     * @param index
     */
    private void changeInputType(int index){
    	// Resetting first clears the previous type's limits, unit, text and date so none of them
    	// carries into the new type.
    	resetValue();
    	// Tells reShowNewContent which area to fill: 1 is the text field, 2 the picker row, 3 the
    	// clothing fields.
    	int inputType = 0;
    	//记录上一条档案类型
    	prevTypeIndex = index;
    	switch (index) {
		case 0:
			//身高
			jsonKey = "height";
			selectTextHint = "身高";
			inputType = 2;
			showType = 3;
    		unitStr = "cm";
			min = 100;
			max = 249;
			addClickName.setText(R.string.height_Str);
			addInputLayout.setVisibility(View.GONE);
			addClickLayout.setVisibility(View.VISIBLE);
			addDresscodeLayout.setVisibility(View.GONE);
			break;
		case 1:
			//体重
			selectTextHint = "体重";
			inputType = 2;
			showType = 3;
			jsonKey = "weight";
			unitStr = "kg";
			min = 30;
			max = 150;
			addClickName.setText(R.string.weight_Str);
			addInputLayout.setVisibility(View.GONE);
			addClickLayout.setVisibility(View.VISIBLE);
			addDresscodeLayout.setVisibility(View.GONE);
			break;
		case 2:
			//职业
			jsonKey = "occupation";
			// A limit of 50 makes the length watcher count bytes through Utils.getByteLength; the
			// limits 16 and 6 count characters.
			editMaxLength = 50;
			inputType = 1;
			addInputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			addInputType.setText(R.string.profession_str);
			addInputLayout.setVisibility(View.VISIBLE);
			addClickLayout.setVisibility(View.GONE);
			addDresscodeLayout.setVisibility(View.GONE);
			break;
		case 3:
			//公司
			jsonKey = "company";
			editMaxLength = 50;
			inputType = 1;
			addInputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			addInputType.setText(R.string.company_str);
			addInputLayout.setVisibility(View.VISIBLE);
			addClickLayout.setVisibility(View.GONE);
			addDresscodeLayout.setVisibility(View.GONE);
			break;
		case 4:
			//星座
			jsonKey = "constellation";
			inputType = 2;
			showType = 0;
			initTypeList(index);
			addClickName.setText(R.string.constellation_str);
			addInputLayout.setVisibility(View.GONE);
			addClickLayout.setVisibility(View.VISIBLE);
			addDresscodeLayout.setVisibility(View.GONE);
			break;
		case 5:
			//生肖
			jsonKey = "zodiac";
			inputType = 2;
			initTypeList(index);
			showType = 0;
			addClickName.setText(R.string.earthly_branches_str);
			addInputLayout.setVisibility(View.GONE);
			addClickLayout.setVisibility(View.VISIBLE);
			addDresscodeLayout.setVisibility(View.GONE);
			break;
		case 6:
			//家庭住址
			jsonKey = "homeadress";
			editMaxLength = 50;
			inputType = 1;
			addInputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			addInputType.setText(R.string.family_address_str);
			addInputLayout.setVisibility(View.VISIBLE);
			addClickLayout.setVisibility(View.GONE);
			addDresscodeLayout.setVisibility(View.GONE);
			break;
		case 7:
			//家庭电话
			jsonKey = "homephone";
			editMaxLength = 16;
			inputType = 1;
			addInputEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			addInputType.setText(R.string.family_phone_str);
			addInputLayout.setVisibility(View.VISIBLE);
			addClickLayout.setVisibility(View.GONE);
			addDresscodeLayout.setVisibility(View.GONE);
			break;
		case 8:
			//家长手机
			jsonKey = "telephone";
			editMaxLength = 16;
			inputType = 1;
			addInputEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			addInputType.setText(R.string.telephone_Str);
			addInputLayout.setVisibility(View.VISIBLE);
			addClickLayout.setVisibility(View.GONE);
			addDresscodeLayout.setVisibility(View.GONE);
			break;
		case 9:
			//爱好
			jsonKey = "favorite";
			editMaxLength = 50;
			inputType = 1;
			addInputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			addInputType.setText(R.string.favorite_Str);
			addInputLayout.setVisibility(View.VISIBLE);
			addClickLayout.setVisibility(View.GONE);
			addDresscodeLayout.setVisibility(View.GONE);
			break;
		case 10:
			//纪念日
			jsonKey = "memorial";
			editMaxLength = 50;
			inputType = 1;
			addInputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			addInputType.setText(R.string.memory_day_Str);
			addInputLayout.setVisibility(View.VISIBLE);
			addClickLayout.setVisibility(View.GONE);
			addDresscodeLayout.setVisibility(View.GONE);
			break;
		case 11:
			//生日
			selectTextHint = "日期";
			if (chinaDate == null) {
				chinaDate = new ChinaDate();
			}
			inputType = 2;
			jsonKey = "birthday";
			addClickName.setText(R.string.brithday_messagesStr);
			addInputLayout.setVisibility(View.GONE);
			addClickLayout.setVisibility(View.VISIBLE);
			addDresscodeLayout.setVisibility(View.GONE);
			break;
		case 12:
			//血型
			jsonKey = "bloodtype";
			showType = 0;
			initTypeList(index);
			inputType = 2;
			addClickName.setText(R.string.bloodtype_Str);
			addInputLayout.setVisibility(View.GONE);
			addClickLayout.setVisibility(View.VISIBLE);
			addDresscodeLayout.setVisibility(View.GONE);
			break;
		case 13:
			//疾病
			jsonKey = "disease";
			editMaxLength = 50;
			inputType = 1;
			addInputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			addInputType.setText(R.string.disease_Str);
			addInputLayout.setVisibility(View.VISIBLE);
			addClickLayout.setVisibility(View.GONE);
			addDresscodeLayout.setVisibility(View.GONE);
			break;
		case 14:
			//过敏
			jsonKey = "allergic";
			editMaxLength = 50;
			inputType = 1;
			addInputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			addInputType.setText(R.string.allergic_Str);
			addInputLayout.setVisibility(View.VISIBLE);
			addClickLayout.setVisibility(View.GONE);
			addDresscodeLayout.setVisibility(View.GONE);
			break;
		case 15:
			//服装尺码
			unitStr = "cm";
			jsonKey = "dresscode";
			editMaxLength = 6;
			inputType = 3;
			addInputLayout.setVisibility(View.GONE);
			addClickLayout.setVisibility(View.GONE);
			addDresscodeLayout.setVisibility(View.VISIBLE);
			break;
		case 16:
			//鞋码
			jsonKey = "shoescode";
			unitStr = "码";
			inputType = 2;
			initTypeList(index);
			showType = 3;
			addClickName.setText(R.string.shoescode_Str);
			addInputLayout.setVisibility(View.GONE);
			addClickLayout.setVisibility(View.VISIBLE);
			addDresscodeLayout.setVisibility(View.GONE);
			break;
		case 17:
			//特长
			jsonKey = "specialty";
			editMaxLength = 50;
			inputType = 1;
			addInputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			addInputType.setText(R.string.specialty_Str);
			addInputLayout.setVisibility(View.VISIBLE);
			addClickLayout.setVisibility(View.GONE);
			addDresscodeLayout.setVisibility(View.GONE);
			break;
		case 18:
			//座右铭
			jsonKey = "motto";
			editMaxLength = 50;
			inputType = 1;
			addInputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			addInputType.setText(R.string.motto_Str);
			addInputLayout.setVisibility(View.VISIBLE);
			addClickLayout.setVisibility(View.GONE);
			addDresscodeLayout.setVisibility(View.GONE);
			break;

		default:
			break;
		}
    	// jsonValue starts as the saved value of the new type, so submitting a picker type without
    	// a new pick sends that value again.
    	jsonValue = newContentMap.containsKey(jsonKey) ? (String) newContentMap.get(jsonKey) : "";
    	//显示最新的档案内容
    	reShowNewContent(inputType);
    }
    /**
     * 显示最新的档案内容
     */
    private void reShowNewContent(int inputType) {
    	// Only a non-empty saved value is shown; with no saved value the area of the given
    	// inputType is cleared, while clothing fields are refilled from dressMap in both cases.
    	if (newContentMap != null && newContentMap.size() > 0 && newContentMap.containsKey(jsonKey)) {
    		String value = (String) newContentMap.get(jsonKey);
    		if (!TextUtils.isEmpty(value)) {
    			switch (inputType) {
				case 1:
					addInputEditText.setText(value);
					break;
				case 2:
					if ("height".equals(jsonKey)) {
						// Stored "120cm" is shown as "120 cm", the form showTypePopupWindow parses
						// back into a picker position.
						value = value.split("cm")[0]+" cm";
					} else if ("weight".equals(jsonKey)) {
						value = value.split("kg")[0]+" kg";
					}
					addClickNature.setText(value);
					break;
				case 3:
					setDressContent();
					break;
				default:
					break;
				}
			}
		} else {
			switch (inputType) {
			case 1:
				addInputEditText.setText("");
				break;
			case 2:
				addClickNature.setText("");
				break;
			case 3:
				setDressContent();
				break;
			default:
				break;
			}
		}
	}
    /**
     * 显示服装尺码内容
     */
    private void setDressContent(){
    	// Fields whose label is not in dressMap keep their current text.
    	if (dressMap != null && dressMap.size() > 0) {
    		if (dressMap.containsKey("领围")) {
    			addDresscodeNeck.setText((String) dressMap.get("领围"));
			}
    		if (dressMap.containsKey("肩宽")) {
    			addDresscodeShoulder.setText((String) dressMap.get("肩宽"));
			}
    		if (dressMap.containsKey("袖长")) {
    			addDresscodeSleeve.setText((String) dressMap.get("袖长"));
			}
    		if (dressMap.containsKey("腰围")) {
    			addDresscodeWaist.setText((String) dressMap.get("腰围"));
			}
    		if (dressMap.containsKey("裤长")) {
    			addDresscodeLength.setText((String) dressMap.get("裤长"));
			}
    		
		}
    }
    private void getInputContent(){
    	// The clothing value is rebuilt from the five fields on each submit, so a cleared field
    	// drops out of it, though its old dressMap entry stays.
    	if ("dresscode".equals(jsonKey)) {
    		jsonValue = "";
        	String neck = addDresscodeNeck.getText().toString();
        	String shoulder = addDresscodeShoulder.getText().toString();
        	String sleeve = addDresscodeSleeve.getText().toString();
        	String waist = addDresscodeWaist.getText().toString();
        	String length = addDresscodeLength.getText().toString();
        	dressResult("领围",neck);
        	dressResult("肩宽", shoulder);
        	dressResult("袖长", sleeve);
        	dressResult("腰围", waist);
        	dressResult("裤长", length);
    	}else {
    		// Only text types have a nonzero editMaxLength; picker types keep the jsonValue set by
    		// the popup or loaded from newContentMap.
    		if (editMaxLength != 0) {
    			jsonValue = addInputEditText.getText().toString();
			}
    	}
    }
    private void dressResult(String dressType,String dressNum){
    	// Empty fields are skipped; filled ones are written to dressMap and joined by commas, e.g.
    	// neck 30 and waist 50 give "领围30cm,腰围50cm".
    	if(!TextUtils.isEmpty(dressNum)){
			dressMap.put(dressType, dressNum);
			String dressEntry = dressType+dressNum+unitStr;
			if(!TextUtils.isEmpty(jsonValue)){
				jsonValue = jsonValue+","+dressEntry;
			}else{
				jsonValue = dressEntry;
			}
		}
    }
    /**
     * 重置数据
     */
    private void resetValue(){
    	unitStr = "";
    	max = 0;
		min = 0;
		showType = 0;
		addInputEditText.clearFocus();
		addInputEditText.setText("");
		editMaxLength = 0;
		addClickNature.setText("");
		// The lunar row and the check box are injected only after the popup layout is first
		// inflated, hence the null checks.
		if (selectLunarLayout != null) {
			selectLunarLayout.setVisibility(View.GONE);
		}
		reShowNewContent(2);
		if (selectCheckBox != null) {
			selectCheckBox.setChecked(false);
		}
    	// The solar date falls back to 1990-1-1 whenever a type is opened.
    	nYear = 1990; 
		nMonth = 1;
		nDay = 1;
		isLunarChecked = false;
    }
    /**
     * 添加到集合
     */
    private void initTypeList(int num){
    	// Fills typeList for the list picker types 4, 5, 12 and 16, the lunar month names for 50,
    	// or typeList2 with lunar day names for 51; any other number changes nothing.
    	switch (num) {
		case 4://星座
			typeList.clear();
			selectTextHint = "星座";
	    	String[] constellation = {"白羊座（3.21 - 4.19）", "金牛座（4.20 - 5.20）", "双子座（5.21 - 6.21）",
	    			"巨蟹座（6.22 - 7.22）", "狮子座（7.23 - 8.22）", "处女座（8.23 - 9.22）",
	    			"天秤座（9.23 - 10.23）", "天蝎座（10.24 - 11.22）", "射手座（11.23 - 12.21）",
	    			"摩羯座（12.22 - 1.19）", "水瓶座（1.20 - 2.18）", "双鱼座（2.19 - 3.20）"};
	    	for(int i =0;i<constellation.length;i++){
	    		typeList.add(constellation[i]);
	    	}
			break;
		case 5://生肖
			typeList.clear();
			selectTextHint = "生肖";
	    	String[] zodiac = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
	    	for(int i=0;i<zodiac.length;i++){
	    		typeList.add(zodiac[i]);
	    	}
			break;
		case 12://血型
			typeList.clear();
			selectTextHint = "血型";
	    	String[] bloodType = {"A", "B", "O", "AB", "其他", "保密"};
	    	for(int i=0;i<bloodType.length;i++){
	    		typeList.add(bloodType[i]);
	    	}
			break;
		case 16://鞋码
			typeList.clear();
			selectTextHint = "鞋码";
	    	String[] shoeSize = {"18（14）", "19（14.5）", "20（15）", "21（15.5）", "22（16）", "23（16.5）",
	    			"24（17）", "25（17.5）", "26（18）", "27（18.5）", "28（19）", "29（19.5）", "30（20）",
	    			"31（20.5）", "32（21）", "33（21.5）", "34（22）", "35（22.5）", "36（23）", "37（23.5）",
	    			"38（24）", "39（24.5）", "40（25）", "41（25.5）", "42（26）", "43（26.5）", "44（27）",
	    			"45（27.5）", "46（28）", "47（28.5）", "48（29）"};
	    	for(int i=0;i<shoeSize.length;i++){
	    		typeList.add(shoeSize[i]);
	    	}
			break;
		case 50://农历月
			typeList.clear();
			//给月份赋值，有闰月时在对应月份后插入闰月
			String[] month = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月",
					"冬月", "腊月"};
			// leapMonth is read from the field, so the list follows the year last handled by the
			// year picker's listener; with leapMonth 4 the list has 13 entries and "闰四月" sits
			// right after "四月", at position 4.
			for (int i = 0; i < month.length; i++) {
				typeList.add(month[i]);
				if (leapMonth != 0) {
					if (leapMonth == i+1) {
						typeList.add("闰"+month[i]);
					}
				}
			}
			break;
		case 51://农历日
			typeList2.clear();
			// Only 29 and 30 are handled; any other dayNum leaves typeList2 empty.
			switch (dayNum) {
			case 29://农历日
				String[] day29 = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
						"十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "廿十", "廿十一",
						"廿十二", "廿十三", "廿十四", "廿十五", "廿十六", "廿十七", "廿十八", "廿十九"};
		    	for(int i=0;i<day29.length;i++){
		    		typeList2.add(day29[i]);
		    	}
				break;
			case 30:
				String[] day30 = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
						"十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "廿十", "廿十一",
						"廿十二", "廿十三", "廿十四", "廿十五", "廿十六", "廿十七", "廿十八", "廿十九", "三十"};
		    	for(int i=0;i<day30.length;i++){
		    		typeList2.add(day30[i]);
		    	}
				break;
			}
			
			break;
		}
    	
    }    
    //发送接口
    private AddRecordModel addModel;
    /**
     * message:ADD_RECORD_SHOW_PROGRESS_MSG
     */
    private final int ADD_RECORD_SHOW_PROGRESS_MSG = 0;
    /**
     * message:ADD_RECORD_REMOVE_PROGRESS_MSG
     */
    private final int ADD_RECORD_REMOVE_PROGRESS_MSG = 1;
    //设置进度条提示
    private MyProgressDialog myProgressDialog = null;
    
	/**
	 * Progress changes are posted as messages and run on the thread that created this handler, the
	 * one building the activity; the dialog is made on first show and reused.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case ADD_RECORD_SHOW_PROGRESS_MSG:
				if (myProgressDialog == null) {
					myProgressDialog = new MyProgressDialog(
							AddRecordActivity.this, true);
				}
				try {
					myProgressDialog.show();
				} catch (Exception e) {
				}
				break;
			case ADD_RECORD_REMOVE_PROGRESS_MSG:
				if (myProgressDialog!= null) {
					myProgressDialog.dismiss();
				}
				break;
			}
		}
	};
	/**
	 * 提交添加档案
	 */
    private void submitMyRecord() {
		// The typed value is read first, because text and clothing types only reach jsonValue
		// here.
		getInputContent();
		if(TextUtils.isEmpty(jsonValue)){
			Utils.showToast(this, R.string.please_inputStr);
		}else{
			//过滤电话号码
			if ("telephone".equals(jsonKey)) {
				// The pattern accepts an 11-digit number starting with 13, 15 or 18, within the
				// third-digit limits of its character classes; with ^ and $, find must match the
				// whole string.
				String regExp = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
				String tele = "";
				// The country prefix is removed only for the check: "+86..." is sent as typed,
				// while "8613812345678" is checked as "13812345678" and sent as "+8613812345678".
				if (jsonValue.startsWith("+86")) {
					//+86开头
					tele = jsonValue.replaceFirst("\\+86", "");
				}else if(jsonValue.startsWith("86")){
					//86开头
					tele = jsonValue.replaceFirst("86", "");
					jsonValue = "+"+jsonValue;
				}else{
					tele = jsonValue;
				}
				Pattern p = Pattern.compile(regExp);
				Matcher m = p.matcher(tele);
				if (!m.find()) {
					Utils.showToast(this, "请输入正确的手机号");
					return;
				}
			}
			//显示进度条
			handler.sendEmptyMessage(ADD_RECORD_SHOW_PROGRESS_MSG);
			// The request reads its fields from intentMap, which backResult later returns to the
			// caller; the birthday parts go with every type and hold the last confirmed birthday,
			// or empty strings before one.
			intentMap.put("jsonKey", jsonKey);
			intentMap.put("jsonValue", jsonValue);
			intentMap.put("jsonDay", jsonDay);
			intentMap.put("jsonMonth", jsonMonth);
			intentMap.put("jsonYear", jsonYear);
			addModel.StartRequest(intentMap);
		}
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key is handled here without calling super, so leaving goes only through
    	// backResult or backParentDir.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		if (isEdit) {
    			backResult();
			} else {
				//取消本次操作，返回上一页
				backParentDir();
			}
    		return false;
    	}
    	return super.onKeyDown(keyCode, event);
    }
    /**
	 * 返回，跳回详情页，并返回新添加的内容
	 */
    private void backResult() {
    	// Hands intentMap, holding the saved keys and values, to the previous window, then empties
    	// it.
    	xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, false, intentMap);
		intentMap.clear();
	}
    /**
     * 跳转到父页面
     */
    private void backParentDir(){
    	xinerWindowManager.WindowBack(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT,true);
    }
    /**
     * These views belong to popupwindow_record and stay null until the first popup inflates and
     * injects that layout.
     */
    @ViewInject(id=R.id.record_select_text)
    private MyTextView selecteHintText;
    @ViewInject(id=R.id.record_select_check_box)
    private CheckBox selectCheckBox;
    @ViewInject(id=R.id.record_select_lunar_layout,click="addRecordClick")
    private RelativeLayout selectLunarLayout;
    /**
     * 显示类型选择框
     */
    private void showTypePopupWindow(){
    	// The dim background shows with the popup and is hidden again by the dismiss listener.
    	addPopupBack.setVisibility(View.VISIBLE);
    	// The popup layout is inflated and injected once, then reused by both popup kinds.
    	if(typeView==null){
			typeView = typeInflater.inflate(R.layout.popupwindow_record, null);
			XinerActivity.initInjectedView(this, typeView);
		}
    	// A new picker is built on each show, since range or list mode, unit and entries depend on
    	// the open type.
    	selectPickerLayout.removeAllViews();
    	selectPickerLayout.setVisibility(View.VISIBLE);
    	selectDatePicker.setVisibility(View.GONE);
    	if(max==0){
    		typePicker = new MinutePicker(this,typeList,showType, "", unitStr);
    	}else{
    		typePicker = new MinutePicker(this,showType, "", unitStr,min,max);
    	}
	    typePicker.setOnChangeListener(new MinutePicker.OnChangeListener() {
			
			@Override
			public void onChange(int age) {
				curPosition = age;
			}
		});
    	selecteHintText.setText("请选择"+selectTextHint);
    	String content = addClickNature.getText().toString();
    	// The shown "120 cm" is parsed back to position 20; with nothing shown, height starts at
    	// position 55 (155 cm) and weight at 25 (55 kg).
    	if ("height".equals(jsonKey)) {
    		//身高
			if (!TextUtils.isEmpty(content)) {
				String[] heightStr = content.split("cm");
				curPosition = Integer.parseInt(heightStr[0].trim())-100;
			}else {
				curPosition = 55;
			}
		}else if("weight".equals(jsonKey)){
			//体重
			if (!TextUtils.isEmpty(content)) {
				String[] weightStr = content.split("kg");
				curPosition = Integer.parseInt(weightStr[0].trim())-30;
			}else {
				curPosition = 25;
			}
		}else {
			// The text shown must equal a list entry exactly; with no match the picker starts at
			// the first entry.
			curPosition = 0;
			for(int i=0;i<typeList.size();i++){
				String typeContent = typeList.get(i);
				if (typeContent.equals(content)) {
					curPosition = i;
					break;
				}
			}
		}
    	typePicker.setWeek(curPosition);
    	selectPickerLayout.addView(typePicker);
    	// Utils.getResolution fills Constant.WIDTH, which is then used as the popup width.
    	Utils.getResolution(this);
		int screenWidth = Constant.WIDTH;
    	// The listener is set before each show so it matches this popup kind; on dismiss it drops
    	// the picker and clears popupWindow.
    	Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			
			@Override
			public void myDissmiss() {
				selectPickerLayout.removeAllViews();
				typePicker = null;
				addPopupBack.setVisibility(View.GONE);
				popupWindow = null;
			}
		});
    	popupWindow = Utils.ShowBottomPopupWindow(this, popupWindow, typeView, screenWidth,addMainLayout);
    }
    /**
     * 显示日期选择界面
     */
    private void showDatePopupWindow(){
    	addPopupBack.setVisibility(View.VISIBLE);
    	if(typeView==null){
			typeView = typeInflater.inflate(R.layout.popupwindow_record, null);
			XinerActivity.initInjectedView(this, typeView);
		}
    	selectLunarLayout.setVisibility(View.VISIBLE);
    	// Setting the listener replaces the one from any earlier show; checking converts the
    	// current solar pick to lunar, unchecking converts the lunar pick back to solar.
    	selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isLunarChecked =  isChecked;
				if (isChecked) {
					//是阴历
					selectDatePicker.setVisibility(View.GONE);
					selectPickerLayout.setVisibility(View.VISIBLE);
					//将阳历转为阴历
					long[] lunarDate = chinaDate.getLunarDate(nYear,nMonth,nDay);
					// dayNum is set before lunarViewLayout so the day list gets the right 29 or 30
					// names.
					dayNum = chinaDate.getMonthDays((int)lunarDate[0], (int)lunarDate[1]);
					// lunarViewLayout takes the month's place in the list plus one. The year's leap
					// month follows the month it repeats, so it and the months after it sit one
					// place later than their number.
					int leap = chinaDate.getLeapMonth((int)lunarDate[0]);
					int monthPlace = (int)lunarDate[1];
					if (leap != 0 && (monthPlace > leap || lunarDate[3] == 1)) {
						monthPlace++;
					}
					lunarViewLayout((int)lunarDate[0],monthPlace,(int)lunarDate[2]);
				}else {
					//是阳历,将选中的阴历转为阳历
					int[] solar = getLunarPickSolarDate();
					normalDateView(solar[0],solar[1],solar[2]);
				}
			}
		});
    	selecteHintText.setText("请选择"+selectTextHint);
    	// Reopening in lunar mode passes the stored positions plus one, which lunarViewLayout
    	// turns back into the same positions.
    	if (isLunarChecked) {
    		lunarViewLayout(yearPosition+1901, monthPosition+1, dayPosition+1);
		} else {
			normalDateView(nYear, nMonth, nDay);
		}
    	
    	Utils.getResolution(this);
		int screenWidth = Constant.WIDTH;
    	Utils.setPopupWindowListener(new Utils.PopupWindowListener() {
			
			@Override
			public void myDissmiss() {
				selectPickerLayout.removeAllViews();
				addPopupBack.setVisibility(View.GONE);
				popupWindow = null;
			}
		});
    	popupWindow = Utils.ShowBottomPopupWindow(this, popupWindow, typeView, screenWidth,addMainLayout);
    }
    /**
     * 流程：
     * 打开日期页面，默认显示阳历，
     * 点击选择，返回选择的阳历时间
     */
    private void normalDateView(int year,int month,int day){
    	//阳历
		selectDatePicker.setVisibility(View.VISIBLE);
		selectPickerLayout.setVisibility(View.GONE);
		// The listener copies each change into nYear, nMonth and nDay, which the confirm button
		// and the lunar conversion read.
		selectDatePicker.setOnChangeListener(new RecordDatePicker.OnChangeListener() {
			
			@Override
			public void onChange(int year,int month,int day,int day_of_week) {
				nYear = year;
				nMonth = month;
				nDay = day;
			}
		});
		//给阳历赋值时间
		String mInDate;
		//先显示修改之前的时间
		if(newContentMap != null && newContentMap.containsKey(jsonKey)){
			mInDate = (String) newContentMap.get(jsonKey);
		}else{
			mInDate = year+"年"+month+"月"+day+"日";
		}
		if(!TextUtils.isEmpty(mInDate)){
			//解析时间 yyyy年MM月dd日
			SimpleDateFormat dateSDF = new SimpleDateFormat("yyyy年MM月dd日");
			Date date;
			try {
				date = dateSDF.parse(mInDate);
				// Date.getYear counts from 1900 and getMonth from 0, hence the adjustments.
				selectDatePicker.setYear(date.getYear()+1900);
				selectDatePicker.setMonth(date.getMonth()+1);
				selectDatePicker.setDay(date.getDate());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
    }
    /**
     * Leap month of the year last chosen in the lunar year picker, 0 when it has none; read by
     * initTypeList(50).
     */
    private int leapMonth = 0;
/**
 * 给农历，年，月，日赋值
 */
    private void lunarViewLayout(int lunarYear,int lunarMonth,int lunarDay){
    	selectDatePicker.setVisibility(View.GONE);
		selectPickerLayout.setVisibility(View.VISIBLE);
		selectPickerLayout.removeAllViews();
    	//阴历
    	initTypeList(50);
    	initTypeList(51);
		// The year picker covers 1901 to the current year, position 0 being 1901.
		String nowTime = Utils.formatTime((System.currentTimeMillis()/1000), "yyyy");
		int year = Integer.parseInt(nowTime);
		MinutePicker yearPicker = new MinutePicker(this,3,"","年",1901,year);
		MinutePicker monthPicker = new MinutePicker(this,typeList, 0, "", "");
		MinutePicker dayPicker = new MinutePicker(this,typeList2, 0, "", "");
		yearPicker.setOnChangeListener(new MinutePicker.OnChangeListener() {
			
			@Override
			public void onChange(int age) {
				yearPosition = age;
				//获取当前年份的闰月
				leapMonth = chinaDate.getLeapMonth(yearPosition+1901);
				// Rebuilding the month list lets it gain or lose the leap entry for the newly
				// chosen year.
				initTypeList(50);
				// A year without a leap month has one month fewer, so a choice past its end moves
				// to its last month.
				if (monthPosition >= typeList.size()) {
					monthPicker.setWeek(typeList.size()-1);
				}
			}
		});
		monthPicker.setOnChangeListener(new MinutePicker.OnChangeListener() {
			
			@Override
			public void onChange(int age) {
				monthPosition = age;
				// This first value is replaced by the branch below, which goes by the chosen name
				// so a leap entry does not shift the month number.
				dayNum = chinaDate.getMonthDays(yearPosition+1901, monthPosition+1);
				if (typeList.get(monthPosition).contains("闰")) {
					//获取当前是闰月的天数
					dayNum = chinaDate.getLeapDays(yearPosition+1901);
				}else {
					//获取当前月的天数
					dayNum = chinaDate.getMonthDays(yearPosition+1901, chinaDate.getLunarNum(typeList.get(monthPosition), 1));
				}
				// The day list is rebuilt with 29 or 30 names for the newly chosen month.
				initTypeList(51);
			}
		});
		dayPicker.setOnChangeListener(new MinutePicker.OnChangeListener() {
			
			@Override
			public void onChange(int age) {
				dayPosition = age;
			}
		});
		//农历默认显示传入的日期
		yearPosition = lunarYear-1901;
		monthPosition = lunarMonth-1;
		dayPosition = lunarDay-1;
		yearPicker.setWeek(yearPosition);//年(从1901开始)
		monthPicker.setWeek(monthPosition);//月
		dayPicker.setWeek(dayPosition);//日
		selectPickerLayout.addView(yearPicker);
		selectPickerLayout.addView(monthPicker);
		selectPickerLayout.addView(dayPicker);
    }
    /**
     * 农历选择转为阳历
     * The month is read from the chosen name, not from its place, since a leap month sits right
     * after the month it repeats; a leap month's days run on from the end of that month.
     */
    private int[] getLunarPickSolarDate(){
    	String month = typeList.get(monthPosition);
    	int lunarMonth = chinaDate.getLunarNum(month, 1);
    	int lunarDay = dayPosition+1;
    	if (month.contains("闰")) {
    		// For 闰四月 day 3 in a year whose 四月 has 29 days, day 32 of month 4 is passed on.
    		lunarDay += chinaDate.getMonthDays(yearPosition+1901, lunarMonth);
    	}
    	return chinaDate.getSolarDate(yearPosition+1901, lunarMonth, lunarDay);
    }
    /**
     * Builds JSON object text for the open type, e.g. key height with value 120cm, or year, month
     * and day fields for birthday, each part quoted by Utils.quote.
     */
    private String getTypeJson(){
    	String backStr = "";
    	if (!"birthday".equals(jsonKey)) {
    		backStr = Utils.quote(jsonKey)+":"+Utils.quote(jsonValue);
		}else {
			backStr = Utils.quote("year")+":"+Utils.quote(jsonYear)+","+Utils.quote("month")+":"+Utils.quote(jsonMonth)
					+","+Utils.quote("day")+":"+Utils.quote(jsonDay);
		}
    	return "{"+backStr+"}";
    }
    
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Each of the six fields gets the length watcher when its focus changes; the limit used is
		// the editMaxLength of the type open when text changes.
		switch (v.getId()) {
		case R.id.item_add_input_editText:
			editTextWatcher(addInputEditText);
			break;
		case R.id.item_add_dresscode_neck:
			editTextWatcher(addDresscodeNeck);
			break;
		case R.id.item_add_dresscode_shoulder:
			editTextWatcher(addDresscodeShoulder);
			break;
		case R.id.item_add_dresscode_sleeve:
			editTextWatcher(addDresscodeSleeve);
			break;
		case R.id.item_add_dresscode_waist:
			editTextWatcher(addDresscodeWaist);
			break;
		case R.id.item_add_dresscode_length:
			editTextWatcher(addDresscodeLength);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 字符长度限定方法
	 */
	private void editTextWatcher(final EditText edittext){
		edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int editLength = 0;//EditText已输入的字符长度
				// A limit of 50 counts bytes through Utils.getByteLength; any other limit counts
				// characters.
				switch (editMaxLength) {
				case 50:
					editLength = Utils.getByteLength(s.toString());
					break;
				default:
					editLength = s.toString().length();
					break;
				}
				int selectionStart;
				int selectionEnd;
				selectionStart = edittext.getSelectionStart();
				selectionEnd = edittext.getSelectionEnd();
				// Over the limit, the character before the cursor is deleted and the cursor moves
				// back one; setText runs the watchers again, so trimming repeats until the text
				// fits. A seventh digit typed at the end of a clothing field is removed, leaving
				// six.
				if (editLength>editMaxLength) { // If input count exceeds max input length
					s.delete(selectionStart-1, selectionEnd);    // Delete beyond characters
					int tempSelection = selectionStart;
					edittext.setText(s);
					try {
						edittext.setSelection(tempSelection-1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			
			}
		});
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		// Success goes on to submitRecordSuccess, which stores the value and picks the next step.
		submitRecordSuccess();
	}

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// Every failure closes the progress dialog and shows a toast; only failures other than a
		// lost network clear isEdit, so back then closes without returning results.
		if ("NetworkNotConnect".equals(strMsg)) {
			handler.sendEmptyMessage(ADD_RECORD_REMOVE_PROGRESS_MSG);
		}else {
			isEdit = false;
			handler.sendEmptyMessage(ADD_RECORD_REMOVE_PROGRESS_MSG);
		}
		Utils.requestFailedToast(this, strMsg);
	}
	/**
	 * 添加记录成功
	 */
    private void submitRecordSuccess(){
    	// isEdit makes later back presses return the saved values.
    	isEdit = true;
    	handler.sendEmptyMessage(ADD_RECORD_REMOVE_PROGRESS_MSG);
    	// Marks the type just saved so that continuing does not offer it again before a new batch.
    	preIndexMap.put(prevTypeIndex+"", jsonKey);
    	newContentMap.put(jsonKey, jsonValue);
    	jsonList.add(newContentMap);
    	// Keys are kept in save order; the array holds the keys of up to 19 saves.
    	jsonKeyArr[keyIndex] = jsonKey;
    	intentMap.put("newrecord", jsonList);
    	intentMap.put("jsonkeyarr", jsonKeyArr);
    	if (isContinue) {
    		// With fewer than eight saved types, one of the first eight buttons is chosen at
    		// random, redrawing until its type is unsaved; otherwise the marks are cleared and a
    		// new batch is drawn.
    		if (preIndexMap.size() < 8) {
    			int temp = (int) (Math.random()*8);
    			while (true) {
    				if (preIndexMap.containsKey(indextNum[temp]+"")) {
    					temp = (int) (Math.random()*8);
    				}else {
    					break;
    				}
				}
    			changeInputType(indextNum[temp]);
			} else {
				preIndexMap.clear();
				getRandomType();
			}
    		
		}else {
			//返回，跳回详情页，并返回新添加的内容
			backResult();
		}
    	keyIndex++;
    }
}
