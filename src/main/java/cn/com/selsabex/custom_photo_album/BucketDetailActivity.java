/*
 * Shows the images of one album bucket in a grid and lets the user pick images in single or
 * multiple mode, then returns the picks to the calling screen as a serializable list under
 * "bResult". onCreate runs initView, which reads the selection mode, the count limit and the
 * preview flag from the intent, before initData, which looks up the bucket by position in
 * ImageManager.bucketList and wires up the grid. Grid taps edit the shared imageChose list and
 * push it into the adapter so the marks are redrawn; the bottom bar's preview, definition and
 * complete buttons act only while that list is non-empty.
 */
package cn.com.selsabex.custom_photo_album;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.selsabex.view_larger_image.MultipointImageViewActivity;
import cn.com.selsabex.view_larger_image.MultipointMultiImageViewActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.SelectDefinitionListener;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.album.multiplechoice.Bucket;
import com.minerix.xiner.album.multiplechoice.ImageManager;
import com.minerix.xiner.album.multiplechoice.Images;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 具体描述：相册详情页面
 */
public class BucketDetailActivity extends AbsListViewBaseActivity implements
        ActivityInterface, View.OnClickListener, SelectDefinitionListener {

    private GridView gridview;

    private Bucket bucket; // 相册

    /**
     * 上一页面传递过来的值，区别是否为多选还是单选。<br>
     * 值为multipleselect表示多选 <br>
     * 值为singleselect表示单选
     */
    private String selectCondition = "singleselect";

    /**
     * Shared selection state, in tap order: grid taps, preview results and every outgoing result
     * intent read or replace it, and single preview shows its first entry.
     */
    private List<Images> imageChose = new ArrayList<Images>(); // 用于存放要选着的图片

    // 所选着的图片的数量
    private int pictureCount = -1;

    // 记录当前图片的精度
    private String imageDefinition = "standard";

    private GridViewAdapter gridViewAdapter; // 相册详情的适配器

    private MyTextView previewButton; // 预览

    private MyTextView completeText; // 完成选择的按钮

    private MyTextView imageCount; // 所选择的图片的数量

    private MyTextView definitionText; // 选择图片的精度

    // 选择精度的下三角
    private ImageView selectArrow;

    /**
     * Made visible just before the definition popup opens, so the popup appears over this dimmed
     * layer.
     */
    private LinearLayout backGroundLayout; // 通过对这个layout的显示与消失来控制popupwindow的效果

    // 主显示layout，通过对这个控件，来确保popupwindow显示的时候在底部
    private RelativeLayout mainLayout;

    // 是否为预览
    private boolean isPreview = false;

    /**
     * Request code for both the single and the multiple preview screens; onActivityResult matches
     * on it to handle either.
     */
    private final int BUCKETDETAIL_ACTIVITY_PREVIEW_COMPLETE_CODE = 1;

    private RelativeLayout bottomLayout;

    private MyTextView title;
    private MyTextView confirmButton;

    /**
     * 高精度图片
     */
    public static final String HIGH_DEFINITION = "high";
    /**
     * 标准精度图片
     */
    public static final String STANDARD_DEFINITION = "standard";

    /**
     * initView must run first because it fills isPreview and the other extras that initData and
     * initIsPreview read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bucketdetail);
        initView();
        initData();
    }

    /**
     * Besides finding views, this copies the intent extras into fields: selectCondition becomes
     * null if "selectcondition" is absent, and pictureCount stays -1 if "picturecount" is absent.
     */
    @Override
    public void initView() {
        // 初始化标题控件
        ImageView backButton = (ImageView) findViewById(R.id.title_left_imageButton);
        backButton.setOnClickListener(this);
        backButton.setBackgroundResource(R.drawable.back_xiner_click_file);
        backButton.setVisibility(View.VISIBLE);
        title = (MyTextView) findViewById(R.id.title_main_textView);
        title.setVisibility(View.VISIBLE);
        confirmButton = (MyTextView) findViewById(R.id.title_right_textButton);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(this);

        gridview = (GridView) findViewById(R.id.bucketdetail_gridView);

        bottomLayout = (RelativeLayout) findViewById(R.id.bucketdetail_common_bottom);

        // 预览
        previewButton = (MyTextView) findViewById(R.id.bucket_bottom_preview);
        previewButton.setOnClickListener(this);
        // 完成
        RelativeLayout completeContent = (RelativeLayout) findViewById(R.id.bucket_bottom_completeContent);
        completeContent.setOnClickListener(this);
        completeText = (MyTextView) findViewById(R.id.bucket_bottom_complete);
        imageCount = (MyTextView) findViewById(R.id.bucket_bottom_imageCount);
        // 选择图片精度按钮
        RelativeLayout definitionLayout = (RelativeLayout) findViewById(R.id.bucket_bottom_definitionLayout);
        definitionLayout.setOnClickListener(this);
        definitionText = (MyTextView) findViewById(R.id.bucket_bottom_standardDefinition);
        selectArrow = (ImageView) findViewById(R.id.bucket_bottom_selectArrow);

        backGroundLayout = (LinearLayout) findViewById(R.id.bucket_popwindow_background);
        mainLayout = (RelativeLayout) findViewById(R.id.bucketdetail_main_relativeLayout);

        // mainListView is the field inherited from the base activity; initGridView casts it back
        // to GridView, so it must hold the grid before initData runs.
        mainListView = gridview;

        // 是否为单选或者是多选
        selectCondition = getIntent().getStringExtra(
                "selectcondition");
        // 得到设定图片最大的数量限制
        pictureCount = getIntent().getIntExtra("picturecount", -1);
        // 得到是否为预览
        isPreview = getIntent().getBooleanExtra("ispreview", false);

    }

    /**
     * The preview layout is applied before the bucket lookup, so the bottom bar and title button
     * are set even when no bucket is found.
     */
    @Override
    public void initData() {
        initIsPreview();
        // With no "position" extra the default -1 skips the lookup, bucket stays null, and the
        // title and grid are left unset.
        int position = getIntent().getIntExtra("position", -1);
        if (position >= 0) {
            bucket = ImageManager.bucketList.get(position);
        }
        if (bucket != null) {
            title.setText(bucket.getName());
            initGridView();
        }
    }

    /**
     * The adapter is created once and later calls only swap its list; the click listener is set
     * again on every call. Tap positions index bucket.getImages(), the same list the adapter
     * shows.
     */
    private void initGridView() {
        if (gridViewAdapter == null) {
            gridViewAdapter = new GridViewAdapter(this, bucket.getImages(),
                    imageLoader);
            ((GridView) mainListView).setAdapter(gridViewAdapter);
        } else {
            gridViewAdapter.updateList(bucket.getImages());
        }
        ((GridView) mainListView)
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Multiple mode toggles the tapped image: a chosen image is removed, an
                        // unchosen one is added only while fewer than pictureCount are chosen. For
                        // example, with a limit of 9 and 9 chosen, the tap shows the warning with
                        // 9 in it. If no "picturecount" extra was given, the limit is -1 and no
                        // image can be added.
                        if ("multipleselect"
                                .equals(selectCondition)) {
                            Images bucketImage = bucket.getImages().get(
                                    position);
                            if (imageChose.contains(bucketImage)) {
                                imageChose.remove(bucketImage);
                                gridViewAdapter.setMarkChangeByImage(imageChose);
                            } else if (imageChose.size() < pictureCount) {
                                imageChose.add(bucketImage);
                                gridViewAdapter.setMarkChangeByImage(imageChose);
                            } else {
                                Utils.showToast(
                                        BucketDetailActivity.this,
                                        getString(R.string.photoAlubm_addPicture_warning)
                                                + pictureCount
                                                + getString(R.string.photoAlbum_addpicture_warninglast));
                            }
                        } else if ("singleselect"
                                .equals(selectCondition)) {
                            // Single mode keeps at most one entry: tapping the chosen image clears
                            // it, and tapping any other image replaces it.
                            Images bucketImage = bucket.getImages().get(
                                    position);
                            if (imageChose.contains(bucketImage)) {
                                imageChose.remove(bucketImage);
                            } else {
                                if (imageChose != null) {
                                    imageChose.clear();
                                }
                                imageChose.add(bucketImage);
                            }
                            gridViewAdapter.setMarkChangeByImage(imageChose);
                        }
                        // The bar is restyled after every tap, even when selectCondition matched
                        // neither mode and the list did not change.
                        if (null == imageChose || imageChose.size() == 0) {
                            // 表明没有选中任何图片,此时的下方的预览以及完成按钮都显示为不可点击状态
                            previewButton.setTextColor(getResources().getColor(
                                    R.color.list_text_color));
                            definitionText.setTextColor(getResources()
                                    .getColor(R.color.list_text_color));
                            selectArrow
                                    .setImageResource(R.drawable.bucket_unselect_defition);
                            completeText.setTextColor(getResources().getColor(
                                    R.color.list_text_color));
                            imageCount.setVisibility(View.GONE);
                        } else {
                            // 此时显示预览和完成按钮可以点击
                            previewButton
                                    .setTextColor(getResources()
                                            .getColor(
                                                    com.viewpagerindicator.R.color.orange_backgroup_ff));
                            definitionText
                                    .setTextColor(getResources()
                                            .getColor(
                                                    com.viewpagerindicator.R.color.orange_backgroup_ff));
                            selectArrow
                                    .setImageResource(R.drawable.bucket_select_defition);
                            completeText
                                    .setTextColor(getResources()
                                            .getColor(
                                                    com.viewpagerindicator.R.color.orange_backgroup_ff));
                            imageCount.setVisibility(View.VISIBLE);
                            // The count label reads, for example, "(3)" when three images are
                            // chosen.
                            imageCount.setText("(" + imageChose.size() + ")");
                        }
                    }
                });
    }

    /**
     * 是否为预览图
     */
    private void initIsPreview() {
        // In preview mode the bottom bar is shown and the title's right button is labelled cancel;
        // otherwise the bar is hidden and that button is the only way to confirm a selection.
        if (isPreview) {
            // 是预览图显示下方预览和完成按钮
            bottomLayout.setVisibility(View.VISIBLE);
            confirmButton.setText(getString(R.string.choickAlbum_cancel_textStr));
        } else {
            bottomLayout.setVisibility(View.GONE);
            confirmButton.setText(getString(R.string.choiceAlbum_confirm_textStr));
        }
    }

    @Override
    public void onClick(View v) {
        // Utils.isFastDoubleClick filters rapid repeated taps so a button does not start two
        // screens or finish twice.
        if (!Utils.isFastDoubleClick()) {
            switch (v.getId()) {
            case R.id.title_left_imageButton:
                backBeforePage();
                break;
            case R.id.title_right_textButton:
                // In preview mode the right button returns RESULT_OK with no extras;
                // BucketListActivity then reads a null list and reports RESULT_CANCELED to its
                // caller.
                if (isPreview) {
                    // 当前为预览图界面，此时要做的就是返回上一界面
                    Intent bResultIntent = new Intent();
                    setResult(RESULT_OK, bResultIntent);
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                    finish();
                } else {
                    // 当前为普通相册
                    if (imageChose != null && imageChose.size() != 0) {
                        // 表明当中有选着图片
                        Intent bResultIntent = new Intent();
                        bResultIntent.putExtra("bResult",
                                (Serializable) imageChose);
                        setResult(RESULT_OK, bResultIntent);
                        this.finish();
                        overridePendingTransition(R.anim.push_right_in,
                                R.anim.push_right_out);
                    } else {
                        Toast.makeText(this,
                                R.string.choiceAlbum_isNull_warning,
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.bucket_bottom_preview:
                if (imageChose != null && imageChose.size() != 0) {
                    // 表明有选着项
                    if (imageChose.size() < 2) {
                        // 单张图片预览
                        SingleImagePreview();
                    } else {
                        // 多张图片预览
                        MultiImagePreview();
                    }
                }
                break;
            case R.id.bucket_bottom_completeContent:
                // The complete button returns both the list and the current definition, "high" or
                // "standard".
                if (imageChose != null && imageChose.size() != 0) {
                    // 表明有选着项，点击完成按钮，直接传回数据，返回前一界面
                    Intent completeIntent = new Intent();
                    completeIntent.putExtra("bResult",
                            (Serializable) imageChose);
                    completeIntent.putExtra("definition", imageDefinition);
                    setResult(RESULT_OK, completeIntent);
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                    finish();
                }
                break;
            case R.id.bucket_bottom_definitionLayout:
                // The popup reports the user's choice back through selectDefinition, since this
                // activity registers itself as the listener.
                if (imageChose != null && imageChose.size() != 0) {
                    backGroundLayout.setVisibility(View.VISIBLE);
                    SelectDefinition selectDefinition = new SelectDefinition(
                            this);
                    selectDefinition.setSelectDefinitionListener(this);
                    selectDefinition.showDefinitionPopupWindow(backGroundLayout,
                            mainLayout);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * 多张图片预览
     */
    private void MultiImagePreview() {
        // Builds one map per chosen image, keyed by "imagePath" with the path from get_data(); for
        // example, three chosen images give three maps. itemArr is sent too so the viewer knows
        // that key, and position 0 starts it at the first image. The request code must be set on
        // the window manager before WindowIntentForWard, so the result comes back to
        // onActivityResult.
        XinerWindowManager xinerWindowManager = XinerWindowManager
                .create(this);
        List<Map<String, Object>> picListItem = new ArrayList<Map<String, Object>>();
        String[] itemArr = new String[] { "imagePath" };
        for (int i = 0; i < imageChose.size(); i++) {
            Images blockImage = imageChose.get(i);
            String imageUrl = blockImage.get_data();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(itemArr[0], imageUrl);
            picListItem.add(map);
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("picListItem", (Serializable) picListItem);
        map.put("imageInfoArray", itemArr);
        map.put("source", "bucketDetail");
        map.put("position", 0);
        map.put("imageDefinition", imageDefinition);
        map.put("imageChose", (Serializable) imageChose);
        xinerWindowManager
                .setRequestCode(BUCKETDETAIL_ACTIVITY_PREVIEW_COMPLETE_CODE);
        xinerWindowManager.WindowIntentForWard(this,
                MultipointMultiImageViewActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,
                true, map);
    }

    /**
     * 单张图片预览
     */
    private void SingleImagePreview() {
        // Only the first chosen image is shown; if that entry is null, the viewer gets an empty
        // path.
        Images blockImage = imageChose.get(0);
        String imageUrl = "";
        if (blockImage != null) {
            imageUrl = blockImage.get_data();
        }

        Intent intent = new Intent(this, MultipointImageViewActivity.class);
        intent.putExtra("imageFlag", "imagepath");
        intent.putExtra("imagePath", imageUrl);
        intent.putExtra("isShare", "false");
        intent.putExtra("source", "bucketDetails");
        intent.putExtra("imageDefinition", imageDefinition);
        intent.putExtra("imageChose", (Serializable) imageChose);

        // Started for a result with the shared request code, so onActivityResult handles the
        // viewer's reply like the multiple preview's.
        startActivityForResult(intent, BUCKETDETAIL_ACTIVITY_PREVIEW_COMPLETE_CODE);
        overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }

    /**
     * The back key goes through backBeforePage so the right-slide animation plays, and true is
     * returned to consume the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isSuccess = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backBeforePage();
            isSuccess = true;
        } else {
            isSuccess = super.onKeyDown(keyCode, event);
        }
        return isSuccess;
    }

    /**
     * The transition override runs right after onBackPressed so the closing animation is replaced.
     */
    private void backBeforePage() {
        onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // A "func" of "back" means the user left the preview to keep choosing: the returned list,
        // count label, definition and grid marks are restored here. Any other value means the
        // preview confirmed, so its list and definition are passed straight to this screen's
        // caller and this screen finishes.
        case BUCKETDETAIL_ACTIVITY_PREVIEW_COMPLETE_CODE:
            if (resultCode == RESULT_OK && data != null) {
                String sourceFunc = data.getStringExtra("func");
                if ("back".equals(sourceFunc)) {
                    List<Images> list = (List<Images>) data.getSerializableExtra("bResult");
                    // From here imageChose refers to the list object deserialized from the result,
                    // not to the one sent out.
                    imageChose = list;
                    imageCount.setText("(" + list.size() + ")");
                    String definition = data.getStringExtra("definition");
                    selectDefinition(definition);
                    gridViewAdapter.setMarkChangeByImage(imageChose);
                } else {
                    List<Images> list = (List<Images>) data
                            .getSerializableExtra("bResult");
                    String definition = data.getStringExtra("definition");
                    Intent backResultIntent = new Intent();
                    backResultIntent.putExtra("bResult", (Serializable) list);
                    backResultIntent.putExtra("definition", definition);
                    setResult(RESULT_OK, backResultIntent);
                    finish();
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                }
            }
            break;
        }
    }

    /**
     * 选择精度后回调方法
     * 
     * @param definition  选择的精度
     *            精度 值为high表示高精度 值为standard表示标准模式
     * @see 自定义接口SelectDefinitionListener
     */
    @Override
    public void selectDefinition(String definition) {
        // Any value other than "high", null included, is treated as standard, so imageDefinition
        // always holds one of the two constants.
        if (HIGH_DEFINITION.equals(definition)) {
            // 高精度图片
            this.imageDefinition = HIGH_DEFINITION;
            definitionText.setText(R.string.photo_high_definition_textStr);
        } else {
            // 标准精度图片
            this.imageDefinition = STANDARD_DEFINITION;
            definitionText
                    .setText(R.string.pnoto_standard_definition_textStr);
        }
    }

}
