/*
 * Lists the names of the people who can see a post. initData takes idArr and cateid from the
 * calling window, and initPublishName asks PublishedNameModel for the names only when idArr is
 * non-empty. When the model reports success, adapterChoose builds the list adapter on the first
 * response and afterwards only hands it the model's current list. The back button and the hardware
 * back key both return to the previous window with the push-right animation.
 */
package cn.com.evrilor.baby.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby.adapter.PublishedNameAdapter;
import cn.com.evrilor.baby.model.PublishedNameModel;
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
 * 查看可见人姓名列表
 * 
 */
public class PublishedNameActivity extends AbsListViewBaseActivity implements
        ActivityInterface, ServerResponse {

    @ViewInject(id = R.id.puplished_name_listview)
    private ListView puplishedNameListview;
    @ViewInject(click = "publishedNameClick", id = R.id.title_left_imageButton)
    private ImageButton backBtn;
    @ViewInject(id = R.id.title_main_textView)
    private MyTextView title;

    private XinerWindowManager xinerWindowManager;
    private PublishedNameAdapter nameAdapter;
    private PublishedNameModel nameModel;
    /**
     * Filled from the intent in initData and forwarded with every request.
     */
    private String cateid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_published_name);
        xinerWindowManager = XinerWindowManager.create(this);
        // The window manager is created first and then the annotated fields are injected; both
        // must be ready before initView uses title and backBtn.
        XinerActivity.initInjectedView(this);
        // Assigned so the base class has the list; adapterChoose casts it back to ListView.
        mainListView = puplishedNameListview;
        initView();
        initData();
    }

    @Override
    public void initView() {
        title.setText(R.string.visible_postStr);
        title.setVisibility(View.VISIBLE);

        backBtn.setBackgroundResource(R.drawable.back_xiner_click_file);
        backBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        Map<String, Object> intentMap = xinerWindowManager
                .getIntentParam(PublishedNameActivity.this);
        // idArr is passed through to the model unchanged, as one string.
        String idArr = (String) intentMap.get("idArr");
        cateid = (String) intentMap.get("cateid");
        nameModel = new PublishedNameModel(this);
        nameModel.addResponseListener(this);
        initPublishName(idArr);
    }

    public void publishedNameClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_imageButton:
                backToParent();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToParent();
            // Returning true consumes the back key, so the default handling is skipped in favour
            // of the animated window back.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backToParent() {
        xinerWindowManager.WindowBack(PublishedNameActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
    }

    private void initPublishName(String idArr) {
        // An empty or null idArr sends no request, so no response arrives and the list never gets
        // an adapter.
        if (!TextUtils.isEmpty(idArr)) {
            Map<String, Object> intentMap = new HashMap<String, Object>();
            intentMap.put("idArr", idArr);
            intentMap.put("cateid", cateid);
            nameModel.StartRequest(intentMap);
        }
    }

    private void adapterChoose() {
        // The adapter is built once with the model's list and keys; later responses only refresh
        // its data.
        if (nameAdapter == null) {
            nameAdapter = new PublishedNameAdapter(PublishedNameActivity.this,
                    nameModel.getList(), nameModel.getKey());
            nameAdapter.setImageLoader(imageLoader, animateFirstListener);
            ((ListView) mainListView).setAdapter(nameAdapter);
        } else {
            nameAdapter.updateList(nameModel.getList());
        }
    }

    @Override
    public void OnSuccessResponse(String code) throws JSONException {
        // Any success refreshes the list; the code argument is not used.
        adapterChoose();
    }

    @Override
    public void OnFailedResponse(int errorNo, String strMsg, String code)
            throws JSONException {
    }
}
