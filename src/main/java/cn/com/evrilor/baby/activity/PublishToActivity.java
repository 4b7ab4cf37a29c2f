/*
 * Shows the children returned by PublishToModel in a grid so the user can tick which ones a record
 * is published to, then hands the whole list back to the calling window. onCreate binds the views,
 * initView reads the caller's idMap and cateid, and initData sends both to the model. When the
 * model reports success, the grid adapter is built or refreshed. Each row keeps its own selection
 * flag under the model's fourth key. Every tap, select-all or clear-all rewrites those flags on
 * the model's list and then refreshes the adapter.
 */
package cn.com.evrilor.baby.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.baby.adapter.PublistToListAdapter;
import cn.com.evrilor.baby.model.PublishToModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 发布记录-选择幼儿
 * 
 */
public class PublishToActivity extends AbsListViewBaseActivity implements
        ActivityInterface, ServerResponse {

    @ViewInject(id = R.id.baby_list_GridView, itemClick = "publishToBabyItemClick")
    private GridView babyListGridView;
    @ViewInject(id = R.id.baby_list_bottom_confirm_layout, click = "publishToBabyClick")
    private RelativeLayout bottomConfirmLayout;
    @ViewInject(click = "publishToBabyClick", id = R.id.title_left_imageButton)
    private ImageButton backButton;
    @ViewInject(id = R.id.title_main_textView)
    private MyTextView title;
    @ViewInject(click = "publishToBabyClick", id = R.id.title_right_textButton)
    private MyTextView allSelectStr;

    private XinerWindowManager xinerWindowManager;
    /**
     * idMap stays null unless the caller passes one. backMap is created once and reused as the
     * result payload for the confirm action.
     */
    private Map<String, Object> idMap, backMap = new HashMap<String, Object>();// 已选择的宝贝ID;
    /**
     * True means the next tap on the title's right button selects every row; false means it clears
     * them.
     */
    private boolean isAllcheck = true;
    /**
     * Defaults to "1", but getIntentData overwrites it whenever intent parameters exist, even with
     * null if the caller left cateid out.
     */
    private String cateid = "1";

    private PublishToModel publishModel;

    private PublistToListAdapter babyListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_list);
        // Injection must run before anything touches the annotated fields, which are null until
        // then. It also wires the click and item-click handler names.
        XinerActivity.initInjectedView(this);
        xinerWindowManager = XinerWindowManager.create(this);
        // The base class works on mainListView, so the grid is assigned to it before adapterChoose
        // casts it back to GridView.
        mainListView = babyListGridView;
        initView();
        initData();
    }

    @Override
    public void initView() {
        title.setText(R.string.write_diary_baby_listStr);
        title.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        backButton
                .setBackgroundResource(R.drawable.back_xiner_click_file);

        // Intent data is read here, inside initView, so idMap and cateid are set before initData
        // builds the request from them.
        getIntentData();

        allSelectStr.setVisibility(View.VISIBLE);
        allSelectStr.setText(R.string.all_selectStr);
    }

    private void getIntentData() {
        Map<String, Object> intentMap = xinerWindowManager
                .getIntentParam(PublishToActivity.this);
        if (intentMap != null) {
            idMap = (Map<String, Object>) intentMap.get("idMap");
            cateid = (String) intentMap.get("cateid");
        }
    }

    @Override
    public void initData() {
        publishModel = new PublishToModel(this);
        publishModel.addResponseListener(this);
        Map<String, Object> intentMap = new HashMap<String, Object>();
        intentMap.put("idMap", idMap);
        intentMap.put("cateid", cateid);
        // The result arrives later through OnSuccessResponse, which is where the grid gets filled.
        publishModel.StartRequest(intentMap);
    }

    public void publishToBabyClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_imageButton:
                backToParent();
                break;
            case R.id.title_right_textButton:
                // This toggle does not look at single-row taps: after select-all, the next tap
                // clears every row even if some were unticked by hand.
                if (isAllcheck) {
                    AllCheckBox();
                    isAllcheck = false;
                } else {
                    AllCleanCheckBox();
                    isAllcheck = true;
                }
                break;
            case R.id.baby_list_bottom_confirm_layout:
                // The whole list is returned, with ticked and unticked rows alike, so the receiver
                // must read each row's flag to know which were chosen.
                backMap.put("babyList", publishModel.getList());
                xinerWindowManager.WindowBackResult(PublishToActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN,
                        XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, backMap);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToParent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backToParent() {
        xinerWindowManager.WindowBack(PublishToActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
    }

    private void adapterChoose() {
        // The adapter is created once, on the first successful response or the first tap, and
        // later calls only push the current list into it.
        if (babyListAdapter == null) {
            babyListAdapter = new PublistToListAdapter(this,
                    publishModel.getList(), publishModel.getKey());
            babyListAdapter.setImageLoader(imageLoader, animateFirstListener);
            ((GridView) mainListView)
                    .setAdapter(babyListAdapter);
        } else {
            babyListAdapter.updateList(publishModel.getList());
        }
    }

    public void publishToBabyItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        ShowCheckBox(position);
    }

    public void ShowCheckBox(int mPosition) {
        // A row counts as selected only when its flag is exactly "1". Any other value, including a
        // missing one, counts as unselected, so a tap sets it to "1". For example, a row holding
        // "-1" becomes "1", and tapping it again makes it "-1".
        if ("1".equals((String) publishModel.getList().get(mPosition)
                .get(publishModel.getKey()[3]))) {
            publishModel.getList().get(mPosition).put(publishModel.getKey()[3],
                    "-1");
        } else {
            publishModel.getList().get(mPosition).put(publishModel.getKey()[3],
                    "1");
        }
        adapterChoose();
    }

    public void AllCheckBox() {
        // Every row is set to "1" whatever its earlier state, and the grid is refreshed once after
        // the loop.
        for (int i = 0; i < publishModel.getList().size(); i++) {
            publishModel.getList().get(i).put(publishModel.getKey()[3], "1");
        }
        adapterChoose();
    }

    public void AllCleanCheckBox() {
        for (int i = 0; i < publishModel.getList().size(); i++) {
            publishModel.getList().get(i).put(publishModel.getKey()[3], "-1");
        }
        adapterChoose();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void OnSuccessResponse(String code) throws JSONException {
        // The response code is not examined; any success refreshes the grid from the model's list.
        adapterChoose();
    }

    @Override
    public void OnFailedResponse(int errorNo, String strMsg, String code)
            throws JSONException {
    }
}
