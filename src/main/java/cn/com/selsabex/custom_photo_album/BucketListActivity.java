/*
 * Lists the album buckets and opens BucketDetailActivity for the tapped one, passing on the
 * selection mode, count limit and preview flag it received plus the tapped position, which the
 * detail screen uses to index ImageManager.bucketList. When the detail screen finishes with
 * RESULT_OK, its "bResult" list and "definition" are passed to this screen's caller under
 * "backResult" and "definition", or RESULT_CANCELED is set when the list is missing or empty;
 * either way this screen then finishes. The title's right button and the back key both leave
 * through backBeforePage.
 */
package cn.com.selsabex.custom_photo_album;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.album.multiplechoice.Images;

import java.io.Serializable;
import java.util.List;

/**
 * 具体描述：相册展示页面,展示选着的相册
 */
public class BucketListActivity extends AbsListViewBaseActivity implements ActivityInterface, View.OnClickListener {

    /**
     * 打开BucketDetailActivity并等待其返回结果的请求码
     */
    private static final int BUCKETLIST_ACTIVITY_BACKRESULT_MSG = 1;

    private ListView bucktList;

    /**
     * 上一页面传递过来的值，区别是否为多选还是单选，传递给相册详情页面。 <br>
     * 值为multipleselect表示多选<br>
     * 值为singleselect表示单选
     */
    private String selectCondition = "singleselect";

    // 所选着的图片的数量
    private int pictureCount = -1;

    // 是否为预览
    private boolean isPreview = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bucketlist);
        initView();
        initData();
    }

    @Override
    public void initView() {
        // 初始化标题控件
        MyTextView cancelButton = (MyTextView) findViewById(R.id.title_right_textButton);
        cancelButton.setText(R.string.choickAlbum_cancel_textStr);
        cancelButton.setOnClickListener(this);
        cancelButton.setVisibility(View.VISIBLE);
        MyTextView title = (MyTextView) findViewById(R.id.title_main_textView);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.choiceAlbum_title_textStr));

        bucktList = (ListView) findViewById(R.id.bucketlist_lsitView);
        // mainListView is the inherited field that initData casts back to ListView, so it must be
        // set before initData runs.
        mainListView = bucktList;

        // 是否为单选或者是多选
        selectCondition = getIntent().getStringExtra(
                "selectcondition");
        // 得到设定图片最大的数量限制
        pictureCount = getIntent().getIntExtra("picturecount", -1);
        // 得到是否为预览
        isPreview = getIntent().getBooleanExtra("ispreview", false);
    }

    /**
     * The adapter gets only the context and the inherited imageLoader; the tapped row's position
     * is sent on unchanged for the detail screen's lookup.
     */
    @Override
    public void initData() {
        BucketListAdapter bucketListAdapter = new BucketListAdapter(this,
                imageLoader);
        ((ListView) mainListView).setAdapter(bucketListAdapter);
        // 监听是否有item点击事件
        ((ListView) mainListView)
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        Intent intent = new Intent();
                        intent.setClass(BucketListActivity.this,
                                BucketDetailActivity.class);
                        intent.putExtra("selectcondition",
                                selectCondition);
                        intent.putExtra("position", position);
                        intent.putExtra("ispreview", isPreview);
                        intent.putExtra("picturecount",
                                pictureCount);
                        startActivityForResult(intent,
                                BUCKETLIST_ACTIVITY_BACKRESULT_MSG);
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (!Utils.isFastDoubleClick()) {
            switch (v.getId()) {
            // The right button is labelled cancel and leaves without setting a result.
            case R.id.title_right_textButton:
                backBeforePage();
                break;
            default:
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isSuccess = false;
        // The back key is consumed here so the same right-slide exit as the cancel button plays.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backBeforePage();
            isSuccess = true;
        } else {
            isSuccess = super.onKeyDown(keyCode, event);
        }
        return isSuccess;
    }

    private void backBeforePage() {
        onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case BUCKETLIST_ACTIVITY_BACKRESULT_MSG:
            // Any result other than RESULT_OK with data, such as the user backing out of the
            // detail screen, is ignored and this list stays open for another pick.
            if (resultCode == RESULT_OK && data != null) {
                List<Images> list = (List<Images>) data
                        .getSerializableExtra("bResult");
                String definition = data.getStringExtra("definition");
                Intent backResultIntent = new Intent();
                // The detail screen's preview-mode cancel returns RESULT_OK without a list, so it
                // ends up here and is reported as RESULT_CANCELED.
                if (null==list||list.size() == 0) {
                    // 表明没有图片添加，需要回到前一activity，需要传递回去
                    setResult(RESULT_CANCELED, backResultIntent);
                } else {
                    // 表明有选中图片，返回原界面
                    backResultIntent.putExtra("backResult",
                            (Serializable) list);
                    backResultIntent.putExtra("definition", definition);
                    setResult(RESULT_OK, backResultIntent);
                }
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
            break;
        }
    }

}
