/*
 * Shows a set of images as swipeable, zoomable pages, either as a viewer that can delete images
 * and save a long-pressed one, or, when opened from the bucket screen, as a preview where each
 * page can be ticked or unticked. onCreate injects views and then reads the intent map: setData
 * fills picListItem, and initScrollLayoutData builds one page per entry and moves to the start
 * position. The shared fields currentPos, longClickPos and saveFaImgUrl carry the visible page,
 * the pressed page and the resolved image path between the scroll listener, the click dispatcher
 * and the popups. In preview mode selectList runs parallel to picListItem and imageChose, and on
 * leaving, unticked entries are removed from imageChose before it is returned with the chosen
 * definition.
 */
package cn.com.selsabex.view_larger_image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.selsabex.custom_photo_album.SelectDefinition;
import cn.com.evrilor.BaseActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.baseui.EScrollView;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.family.activity.FamilyUploadPhotoActivity;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.SelectDefinitionListener;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.DetailsScrollLayout;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.album.multiplechoice.Images;
import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.imageview.multipoint.PhotoView;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 多图List显示界面
 */
public class MultipointMultiImageViewActivity extends BaseActivity implements ActivityInterface, SelectDefinitionListener
{
    // 家庭圈列表
    private List<FamilyListDataBaseBean> list = new ArrayList<FamilyListDataBaseBean>();

    /**
     * The click attribute names multipointMultiImageViewClick, so every view injected this way
     * sends its taps to that one dispatcher, which switches on the view id.
     */
    @ViewInject(click = "multipointMultiImageViewClick", id = R.id.large_img_title_left_imageButton)
    private ImageView titleLeftImageButton;

    @ViewInject(id = R.id.large_img_title_main_textView)
    private MyTextView title;

    @ViewInject(click = "multipointMultiImageViewClick", id = R.id.large_img_title_right_imageButton)
    private ImageView tilarge_image_gallery;

    @ViewInject(id = R.id.large_image_scrollLayout)
    private DetailsScrollLayout scrollLayout;

    @ViewInject(id = R.id.large_img_bottom)
    private RelativeLayout bottomLayout;
    
    private LayoutInflater mInflater;
    private cn.com.evrilor.apater.FamilyAdapter adapter;
    private PopupWindow popupWindow;
    private XinerWindowManager xinerWindowManager;
    /**
     * One map per page; the image path or URL is read with the key items[0], so entries and items
     * must come from the same intent.
     */
    private List<Map<String, Object>> picListItem = new ArrayList<Map<String, Object>>();
    /**
     * Keys into each picListItem map, taken from the intent's "imageInfoArray"; only the first key
     * is read.
     */
    private String[] items = new String[] {};
    /**
     * Parallel to picListItem in preview mode: the map at index i holds a Boolean under
     * selectItems[0] telling whether page i is still ticked.
     */
    private List<Map<String, Object>> selectList = new ArrayList<Map<String, Object>>();

    /**
     * Single key used for the ticked flag in every selectList map.
     */
    private String[] selectItems = new String[] { "isSelected" };

    /**
     * Start page from the intent; currentPos begins equal to it and then follows swipes and
     * deletions.
     */
    private int position = -1;

    /*
     * xiner widget
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Page currently on screen, written by the page listener and by deletion and read by delete
     * and tick operations.
     */
    private int currentPos = -1;
    // 是否删除图片
    private boolean isDeleted = false;
    // 保存家人相册URL
    private String saveFaImgUrl = "";
    // 是否图片预览
    private boolean isPreview = false;
    // 长按View的位置
    private int longClickPos = -1;
    // 缓存类
    private CacheUtil cacheUtil;
    // 控件定义、保存到家人相册PopupWindow
    private PopupWindow saveFamilyWindow;
    /**
     * Layout for the save-to-family popup, inflated once in initView and reused each time that
     * popup is shown.
     */
    private View saveToFamilyView;// 保存到家人相册

    /*
     * 图片预览时widget、图片完成标志
     */
    // 背景遮罩
    @ViewInject(id = R.id.large_img_background)
    private LinearLayout largeImgBackground;

    // 图清选择布局
    @ViewInject(click = "multipointMultiImageViewClick", id = R.id.bucket_bottom_definitionLayout)
    private RelativeLayout definitionLayout;

    // 完成布局
    @ViewInject(click = "multipointMultiImageViewClick", id = R.id.bucket_bottom_completeContent)
    private RelativeLayout completeLayout;

    // 预览按钮
    @ViewInject(id = R.id.bucket_bottom_preview)
    private MyTextView previewButton;

    // 默认画质文本
    @ViewInject(id = R.id.bucket_bottom_standardDefinition)
    private MyTextView definitionText;

    // 图片选择标志
    @ViewInject(id = R.id.bucket_bottom_selectArrow)
    private ImageView selectImage;

    // 完成文本
    @ViewInject(id = R.id.bucket_bottom_complete)
    private MyTextView completeText;

    // 图片数量
    @ViewInject(id = R.id.bucket_bottom_imageCount)
    private MyTextView imageCount;
    // 图片画质
    private String imageDefinition = "standard";

    // 图片选择返回图片Bean
    private List<Images> imageChose = new ArrayList<Images>();

    /*
     * 消息提示
     */
    private final int MULTIPOINTIMAGEVIEW_ACTIVITY_FAILED_WARNING_MSG = 1;

    /**
     * Shows msg.obj as a toast; the message is always a String, and every send in this class
     * targets the failure or save-result constant.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MULTIPOINTIMAGEVIEW_ACTIVITY_FAILED_WARNING_MSG :
                    Utils.showToast(MultipointMultiImageViewActivity.this, (String)msg.obj);
                    break;
            }
        }
    };

    /**
     * The order matters: views must be injected after setContentView, and initView must build the
     * display options and initData must run after mInflater, cacheUtil and xinerWindowManager
     * exist, because the page build and intent read use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multipointmultiimageview);
        XinerActivity.initInjectedView(this);
        xinerWindowManager = XinerWindowManager.create(this);
        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cacheUtil = new CacheUtil(0, 0, this);
        initView();
        initData();
    }

    /*
     * 
     * 初始化控件
     */
    @Override
    public void initView()
    {
        // 读取各种配置
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.color.transparent).showImageForEmptyUri(R.color.transparent).showImageOnFail(R.color.transparent)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // The family popup is inflated here with no parent, and injection is run against it so its
        // gallery and cancel view can be wired before the popup is first shown.
        saveToFamilyView = LayoutInflater.from(this).inflate(R.layout.save_to_family_photo_view, null);
        XinerActivity.initInjectedView(this, saveToFamilyView);
    }

    /*
     * 获取家庭圈列表信息
     */
    private int getFamilyList()
    {
        // An empty bean serves as the lookup argument to cacheUtil; the returned list is filtered
        // so that only entries with status "1" are copied, keeping just fid, icon and name.
        FamilyListDataBaseBean familyListDataBaseBean = new FamilyListDataBaseBean();
        List<FamilyListDataBaseBean> familylist = (List<FamilyListDataBaseBean>)cacheUtil.getCache(FamilyListDataBaseBean.class, familyListDataBaseBean);
        list.clear();
        for (int i = 0; i < familylist.size(); i++)
        {// 只取正常家庭圈列表
            if ("1".equals(familylist.get(i).getStatus()))
            {
                FamilyListDataBaseBean family = new FamilyListDataBaseBean();
                family.setFid(familylist.get(i).getFid());
                family.setIcon(familylist.get(i).getIcon());
                family.setName(familylist.get(i).getName());
                list.add(family);
            }
        }
        // The adapter is created and bound to the gallery the first time only; later calls push
        // the refreshed list into it. The returned count decides whether the family popup is shown
        // at all.
        if (adapter == null)
        {
            adapter = new cn.com.evrilor.apater.FamilyAdapter(this, list);
            save_send_window_gallery.setAdapter(adapter);
        }
        else
            adapter.updateData(list);
        return list.size();
    }

    /**
     * initGetIntentData must run first because it sets isPreview and fills picListItem, items and
     * currentPos, which initScrollLayoutData reads.
     */
    @Override
    public void initData()
    {
        // 获取Intent数据
        initGetIntentData();
        // 初始化ScrollLayout图片数据
        initScrollLayoutData();
    }

    /*
     * 初始化ScrollLayout图片数据
     */
    private void initScrollLayoutData()
    {
        // Rebuilds every page from picListItem; this runs again after each deletion, so old pages
        // are removed first.
        final int scrollLayoutCount = picListItem.size(); // 长度
        if (scrollLayout != null)
        {
            scrollLayout.removeAllViews();
        }

        // Looping is enabled only when there are at least two pages; a single page or an empty
        // list does not wrap.
        if (scrollLayoutCount > 1)
        {
            scrollLayout.setIsLoop(true);
        }
        else
        {
            scrollLayout.setIsLoop(false);
        }

        for (int index = 0; index < scrollLayoutCount; index++)
        {

            // Each page gets its own PhotoView, progress bar and failure layout, and the listener
            // closures capture that page's views and its index through tempIndex.
            View view = mInflater.inflate(R.layout.scrolllayout_multipoint_item, null);
            PhotoView photoView = (PhotoView)view.findViewById(R.id.multi_viewLargeImage_pic_imageView);
            final int tempIndex = index;
            photoView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // The long press opens the save popup only outside preview mode and records
                    // which page was pressed, so the save actions read the right entry. It returns
                    // true in both modes, which consumes the press.
                    if (!isPreview)
                    {
                        longClickPos = tempIndex;
                        showSavePopupWindow();
                    }
                    return true;
                }
            });

            String imageUrl = (String)picListItem.get(index).get(items[0]);
            final ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.scrollView_images_multi_bar);
            final RelativeLayout failedLayout = (RelativeLayout)view.findViewById(R.id.scrollView_layout);
            if (!TextUtils.isEmpty(imageUrl))
            {
                File file = new File(imageUrl);
                if (file.exists())
                {// 本地文件
                    saveFaImgUrl = imageUrl;
                    imageUrl = "file://" + imageUrl;
                }
                else
                {// 外网
                    saveFaImgUrl = "";
                    int pos = imageUrl.lastIndexOf("src=");
                    if (pos != -1)
                    {
                        imageUrl = imageUrl.substring(pos + "src=".length());
                        imageUrl = Utils.getWholeResourcePath(imageUrl);
                    }
                }

                // The loading callbacks switch between the spinner and the failure layout: the
                // spinner shows while loading, the failure layout shows only on error, and both
                // are hidden on success.
                imageLoader.displayImage(imageUrl, photoView, options, new SimpleImageLoadingListener()
                {
                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {
                        progressBar.setVisibility(View.VISIBLE);
                        failedLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                        progressBar.setVisibility(View.GONE);
                        failedLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                        progressBar.setVisibility(View.GONE);
                        failedLayout.setVisibility(View.GONE);
                    }
                });
            }
            else
            {
                // An empty URL gets the default drawable and no load is started, so its spinner
                // and failure layout keep their layout state.
                photoView.setImageResource(R.drawable.list_default_diagram2);
            }
            scrollLayout.addView(view);
        }

        // Moves to currentPos after all pages are added. The page listener is attached afterwards
        // with the current count, so the title denominator follows the list after a rebuild.
        scrollLayout.setToScreen(currentPos);

        initsSrollLayoutIdentifier(scrollLayoutCount, scrollLayout);

    }

    /**
     * Copies the file the image loader returns for downloadPath into Constant.BIG_IMAGE_PATH_SAVE
     * and returns the copy's path. It returns "" when external storage is not mounted or the copy
     * fails. The name is the last path segment, URL-encoded, so a path ending "/b c.jpg" is saved
     * as "b+c.jpg". An existing file of that name counts as success without copying.
     */
    private String getImageUrl(String downloadPath)
    {
        String downloadPicPath = "";
        File sourceFile = imageLoader.getPicFile(downloadPath);
        String fileName = URLEncoder.encode(downloadPath.substring(downloadPath.lastIndexOf("/") + 1));
        String fileDir = Constant.BIG_IMAGE_PATH_SAVE;
        boolean bRet = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            File fileD = new File(fileDir);
            if (!fileD.exists())
            {
                fileD.mkdirs();
            }
            File file = new File(fileDir + fileName);
            if (file.exists())
            {
                bRet = true;
            }
            else
            {
                bRet = Utils.copyFile(sourceFile.getAbsolutePath(), fileDir + fileName);
            }
        }
        if (bRet)
        {
            downloadPicPath = fileDir + fileName;
        }
        return downloadPicPath;
    }

    /*
     * 显示保存图片到手机PopupWindow
     */
    protected void showSavePopupWindow()
    {
        // The background mask is shown while the popup is open and is hidden again by the dismiss
        // listener, which also clears popupWindow so the next call shows a new window.
        largeImgBackground.setVisibility(View.VISIBLE);
        if (saveView == null)
        {
            saveView = mInflater.inflate(R.layout.popupwindow_save_to, null);
        }

        // Injection runs on each show, so the three save-popup texts are wired to the click
        // dispatcher even when saveView was inflated earlier.
        XinerActivity.initInjectedView(this, saveView);

        Utils.getResolution(this);
        int screenWidth = Constant.WIDTH;
        popupWindow = Utils.ShowBottomPopupWindow(this, popupWindow, saveView, screenWidth, 170, findViewById(R.id.large_img_main_layout));
        Utils.setPopupWindowListener(new Utils.PopupWindowListener()
        {

            @Override
            public void myDissmiss()
            {
                largeImgBackground.setVisibility(View.GONE);
                popupWindow = null;
            }
        });
    }

    /*
     * Identifier switch
     */
    private void initsSrollLayoutIdentifier(final int length, DetailsScrollLayout scrollLayout)
    {
        // On every page change the title shows a 1-based index over length, so page 2 of 4 shows
        // "3/4". In preview mode the top-right button is refreshed from that page's selectList
        // flag.
        scrollLayout.setPageListener(new DetailsScrollLayout.PageListener()
        {
            @Override
            public void page(int page)
            {
                title.setText(String.valueOf(page + 1) + "/" + length);
                currentPos = page;

                if (isPreview)
                {
                    boolean isSelected = (Boolean)selectList.get(currentPos).get(selectItems[0]);
                    if (isSelected)
                    {
                        previewSelected();
                    }
                    else
                    {
                        previewUnSelect();
                    }
                }
            }
        });
    }

    /*
     * 获取Intent传递数据
     */
    private void initGetIntentData()
    {
        // The "source" value picks the mode. "FamilyUploadPhoto" and "WriteGrowDiary" show the
        // right button as a delete button, and "bucketDetail" turns on preview with the button
        // shown as ticked. Any other source hides the button but keeps its space.
        Map<String, Object> getMap = xinerWindowManager.getIntentParam(this);
        String source = (String)getMap.get("source");

        if (source.equals("FamilyUploadPhoto") || source.equals("WriteGrowDiary"))
        {
            tilarge_image_gallery.setVisibility(View.VISIBLE);
            tilarge_image_gallery.setBackgroundResource(R.drawable.large_image_delete_selector);
        }
        else if ("bucketDetail".equals(source))
        {// 上传图片时预览
            isPreview = true;
            tilarge_image_gallery.setVisibility(View.VISIBLE);
            previewSelected();
        }
        else
        {
            tilarge_image_gallery.setVisibility(View.INVISIBLE);
        }
        setData(getMap);
    }

    /*
     * 设置主数据
     */
    private void setData(Map<String, Object> getMap)
    {
        // Reads the intent values without checks, so "picListItem", "imageInfoArray" and
        // "position" must all be present and of these types. The title starts as position + 1 over
        // the count, so position 0 of 5 shows "1/5".
        picListItem = (List<Map<String, Object>>)getMap.get("picListItem");
        items = (String[])getMap.get("imageInfoArray");
        position = (Integer)getMap.get("position");
        currentPos = position;
        title.setText(String.valueOf(position + 1) + "/" + picListItem.size());

        if (isPreview)
        {// 图片预览
            bottomLayout.setVisibility(View.VISIBLE);
            previewButton.setVisibility(View.GONE);
            // 选择图片信息
            imageChose = (List<Images>)getMap.get("imageChose");
            // 读取传递的图片画质
            imageDefinition = (String)getMap.get("imageDefinition");
            // Any definition other than "high", including a missing one, shows the
            // standard-definition label, while imageDefinition keeps the raw value passed in.
            if ("high".equals(imageDefinition))
            {
                definitionText.setText(R.string.photo_high_definition_textStr);
            }
            else
            {
                definitionText.setText(R.string.pnoto_standard_definition_textStr);
            }
            // 查看列表图片数
            previewSelected(picListItem.size());
            // 初始化选取图片状态
            for (int index = 0; index < picListItem.size(); index++)
            {
                // Every image starts ticked, so selectList gets one true entry per page. It is
                // appended to rather than cleared, so it must be built only once, during onCreate.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put(selectItems[0], true);
                selectList.add(map);
            }
        }
    }

    /**
     * One handler for all injected clicks: title buttons, bottom preview bar, both save popups.
     * The cancel case has no break, so it also closes the family popup.
     */
    public void multipointMultiImageViewClick(View v)
    {
        switch (v.getId())
        {
            case R.id.large_img_title_left_imageButton :// 返回
                backBeforePage();
                break;
            case R.id.large_img_title_right_imageButton :
                if (isPreview)
                {
                    // 预览时点击右上角图片
                    selectOperation();
                }
                else
                {
                    // 删除
                    isDeleted = true;
                    // Deleting the last page wraps currentPos to 0. Deleting any other page leaves
                    // currentPos unchanged, so it points at the next image. With three images,
                    // deleting index 2 shows "1/2" at index 0, and deleting index 0 shows the
                    // former index 1 as "1/2".
                    if (currentPos == picListItem.size() - 1)
                    {
                        picListItem.remove(currentPos);
                        currentPos = 0;
                    }
                    else
                    {
                        picListItem.remove(currentPos);
                    }

                    title.setText(String.valueOf(currentPos + 1) + "/" + picListItem.size());
                    // 重新updateUI
                    initScrollLayoutData();
                    // When nothing is left the pages are still rebuilt, empty, before the screen
                    // returns the empty list with isDeleted set.
                    if (picListItem.size() == 0)
                    {
                        backBeforePage();
                    }
                }
                break;
            case R.id.bucket_bottom_definitionLayout :// 图清选择
                // The mask is shown before the definition popup opens. The choice comes back
                // through selectDefinition because this activity is registered as the listener.
                largeImgBackground.setVisibility(View.VISIBLE);
                SelectDefinition selectDefinition = new SelectDefinition(this);
                selectDefinition.setSelectDefinitionListener(this);
                selectDefinition.showDefinitionPopupWindow(largeImgBackground, findViewById(R.id.large_img_main_layout));
                break;
            case R.id.bucket_bottom_completeContent :// 完成布局
                // Works on a copy so imageChose is unchanged if nothing is sent. Each removal
                // shifts later items left, so the index is reduced by the removals so far. With
                // flags [true, false, false, true] and [A, B, C, D], B is removed at 1 and then C
                // at 2 - 1 = 1, leaving [A, D].
                int removeCount = 0;
                List<Images> chosen = imageChose == null ? null : new ArrayList<Images>(imageChose);
                for (int index = 0; index < selectList.size(); index++)
                {
                    boolean selected = (Boolean)selectList.get(index).get(selectItems[0]);
                    if (!selected)
                    {
                        chosen.remove(index - removeCount);
                        removeCount++;
                    }
                }
                // A result is set and the screen closed only when at least one image remains;
                // otherwise the tap has no effect.
                if (chosen != null && chosen.size() != 0)
                {
                    Intent completeIntent = new Intent();
                    completeIntent.putExtra("bResult", (Serializable)chosen);
                    completeIntent.putExtra("definition", imageDefinition);
                    setResult(RESULT_OK, completeIntent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    finish();
                }
                break;
            case R.id.save_to_phone_text :// 保存到手机
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();

                // Uses the page recorded by the long press, resolving the URL the same way as the
                // page build, then copies the loaded image into the save folder.
                String imageUrl = (String)picListItem.get(longClickPos).get(items[0]);
                if (!TextUtils.isEmpty(imageUrl))
                {
                    File file = new File(imageUrl);
                    if (file.exists())
                    {// 本地文件
                        saveFaImgUrl = imageUrl;
                        imageUrl = "file://" + imageUrl;
                    }
                    else
                    {// 外网
                        saveFaImgUrl = "";
                        int pos = imageUrl.lastIndexOf("src=");
                        if (pos != -1)
                        {
                            imageUrl = imageUrl.substring(pos + "src=".length());
                            imageUrl = Utils.getWholeResourcePath(imageUrl);
                        }
                    }
                    saveImage(imageUrl);
                }
                else
                {
                    // An empty URL for the pressed page is reported with the same failure toast
                    // used by saveImage.
                    Message msg = new Message();
                    msg.what = MULTIPOINTIMAGEVIEW_ACTIVITY_FAILED_WARNING_MSG;
                    msg.obj = "下载失败！";
                    handler.sendMessage(msg);
                }
                break;
            case R.id.save_to_family_album_text :// 保存到家人相册
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();

                // 检查家庭圈Number
                boolean isExperience = Utils.experienceAccountcommon(this);
                // The family upload path runs only when Utils.experienceAccountcommon returns
                // true, and then only if the cache holds at least one active family; otherwise a
                // toast is shown.
                if (isExperience)
                {
                    int FamilyNum = getFamilyList();
                    if (FamilyNum > 0)
                    {
                        // The long-pressed image is resolved; a remote image is copied into the
                        // save folder. The popup then forwards that path.
                        saveFaImgUrl = "";
                        if (TextUtils.isEmpty(saveFaImgUrl))
                        {
                            imageUrl = (String)picListItem.get(longClickPos).get(items[0]);
                            if (!TextUtils.isEmpty(imageUrl))
                            {
                                File file = new File(imageUrl);
                                if (file.exists())
                                {// 本地文件
                                    saveFaImgUrl = imageUrl;
                                    imageUrl = "file://" + imageUrl;
                                }
                                else
                                {// 外网
                                    saveFaImgUrl = "";
                                    int pos = imageUrl.lastIndexOf("src=");
                                    if (pos != -1)
                                    {
                                        imageUrl = imageUrl.substring(pos + "src=".length());
                                        imageUrl = Utils.getWholeResourcePath(imageUrl);
                                    }
                                    // For a remote image saveFaImgUrl becomes the local copy from
                                    // getImageUrl, or "" if that copy fails, because the family
                                    // upload screen is handed a file path.
                                    saveFaImgUrl = getImageUrl(imageUrl);
                                }
                            }
                        }
                        showSaveFamily();
                    }
                    else
                    {
                        Utils.showToast(this, "您还没有家族");
                    }
                }
                break;
            case R.id.save_to_cancel_text :// 取消
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
            case R.id.save_cancel_click :
                if (saveFamilyWindow != null && saveFamilyWindow.isShowing())
                    saveFamilyWindow.dismiss();
                break;
            default :
                break;
        }
    }

    /*
     * 图片选择操作
     */
    private void selectOperation()
    {
        // Flips the current page's flag and the top-right icon together, then recounts. With three
        // ticked images, unticking one shows "(2)". When the count reaches zero, the definition
        // and complete texts are greyed and the count is hidden.
        boolean isSelected = (Boolean)selectList.get(currentPos).get(selectItems[0]);
        if (isSelected)
        {
            previewUnSelect();
        }
        else
        {
            previewSelected();
        }
        // 设置选择、未选择
        selectList.get(currentPos).put(selectItems[0], !isSelected);

        // 此处判断是否所有都未选择
        boolean isSelect = false;
        // Counts every ticked page in selectList, not only the current one, so the shown number is
        // the total across all pages.
        int imagecount = 0;
        for (int i = 0; i < selectList.size(); i++)
        {
            boolean selected = (Boolean)selectList.get(i).get(selectItems[0]);
            if (selected)
            {
                isSelect = true;
                imagecount++;
            }
        }

        if (!isSelect)
        {
            previewAllUnSelect();
        }
        else
        {
            imageCount.setVisibility(View.VISIBLE);
            imageCount.setText("(" + imagecount + ")");
        }
    }

    /*
     * 保存PopupWindow
     */
    @ViewInject(click = "multipointMultiImageViewClick", id = R.id.save_to_cancel_text)
    private MyTextView saveToCancelLayout;// 取消

    /**
     * These popup texts belong to saveView and are injected when showSavePopupWindow runs.
     */
    @ViewInject(click = "multipointMultiImageViewClick", id = R.id.save_to_phone_text)
    private MyTextView saveToPhoneLayout;// 保存到手机

    @ViewInject(click = "multipointMultiImageViewClick", id = R.id.save_to_family_album_text)
    private MyTextView saveToFamilyAlbumLayout;// 保存到家人相册

    /**
     * Save popup layout, inflated on the first long press and then reused.
     */
    private View saveView;

    /*
     * 保存家人相册PopupWindow控件
     */
    @ViewInject(id = R.id.save_send_window_gallery)
    private EScrollView save_send_window_gallery;

    /**
     * Closes the family popup; it is also reached from the save popup's cancel case.
     */
    @ViewInject(click = "multipointMultiImageViewClick", id = R.id.save_cancel_click)
    private MyTextView save_cancel_click;

    /*
     * 显示保存家人相册PopupWindow
     */
    protected void showSaveFamily()
    {
        // Tapping a family closes the popup and opens FamilyUploadPhotoActivity. It passes that
        // family's fid and a one-item list whose "image" is saveFaImgUrl, then clears
        // saveFaImgUrl. The position indexes the activity's filtered family list, not the local
        // list built inside the handler.
        largeImgBackground.setVisibility(View.VISIBLE);
        save_send_window_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (saveFamilyWindow != null && saveFamilyWindow.isShowing())
                    saveFamilyWindow.dismiss();
                String idStr = MultipointMultiImageViewActivity.this.list.get(position).getFid();
                Map<String, Object> map = new HashMap<String, Object>();
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                Map<String, Object> liMap = new HashMap<String, Object>();
                liMap.put("image", saveFaImgUrl);
                list.add(liMap);
                map.put("sourse", "Multipoint");
                map.put("FamilyID", idStr);
                map.put("list", (Serializable)list);
                map.put("familyPhotoName", "");
                xinerWindowManager.WindowIntentForWard(MultipointMultiImageViewActivity.this, FamilyUploadPhotoActivity.class, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, map);
                saveFaImgUrl = "";
            }
        });

        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        // The dismiss listener is registered before the popup is shown, and it hides the mask and
        // clears saveFamilyWindow so the next show builds a new window.
        Utils.setPopupWindowListener(new Utils.PopupWindowListener()
        {

            @Override
            public void myDissmiss()
            {
                largeImgBackground.setVisibility(View.GONE);
                saveFamilyWindow = null;
            }
        });

        // The popup is 20 pixels narrower than the screen and 190 tall. Outside touches are
        // enabled on the returned window after it is created.
        saveFamilyWindow = Utils.ShowBottomPopupWindow(this, saveFamilyWindow, saveToFamilyView, screenWidth - 20, 190, findViewById(R.id.large_img_main_layout));
        saveFamilyWindow.setOutsideTouchable(true);
    }

    /*
     * 保存图片
     */
    private void saveImage(String downloadPath)
    {
        // Uses the same copy rules as getImageUrl but reports the result as a toast. On success
        // the message adds the folder path, and the new file is passed to Utils.scanPhotos.
        // Unmounted storage or a failed copy gives the failure text.
        File sourceFile = imageLoader.getPicFile(downloadPath);
        String fileName = URLEncoder.encode(downloadPath.substring(downloadPath.lastIndexOf("/") + 1));
        String fileDir = Constant.BIG_IMAGE_PATH_SAVE;
        boolean bRet = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            File fileD = new File(fileDir);
            if (!fileD.exists())
            {
                fileD.mkdirs();
            }
            File file = new File(fileDir + fileName);
            if (file.exists())
            {
                bRet = true;
            }
            else
            {
                bRet = Utils.copyFile(sourceFile.getAbsolutePath(), fileDir + fileName);
            }
        }

        Message msg = new Message();
        msg.what = MULTIPOINTIMAGEVIEW_ACTIVITY_FAILED_WARNING_MSG;
        if (bRet)
        {
            msg.obj = getString(R.string.save_image_warning) + fileDir;
            Utils.scanPhotos(fileDir + fileName, this);// 通知更新相册
        }
        else
        {
            msg.obj = "下载失败！";
        }
        handler.sendMessage(msg);
    }

    /*
     * 返回前一页面
     */
    private void backBeforePage()
    {
        // In preview mode imageChose is pruned in place with the same shifting index as the
        // complete action and returned with func "back", so the caller can tell a back press from
        // completion.
        if (isPreview)
        {
            // 预览界面传递数据
            int removeCount = 0;
            for (int index = 0; index < selectList.size(); index++)
            {
                boolean selected = (Boolean)selectList.get(index).get(selectItems[0]);
                if (!selected)
                {
                    imageChose.remove(index - removeCount);
                    removeCount++;
                }
            }
            // 传递数据
            Intent backIntent = new Intent();
            // The "func" extra is set only here, not by the complete action.
            backIntent.putExtra("func", "back");
            backIntent.putExtra("bResult", (Serializable)imageChose);
            backIntent.putExtra("definition", imageDefinition);
            // 返回前一页面
            setResult(RESULT_OK, backIntent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            finish();
        }
        else
        {
            // Outside preview the remaining list and the isDeleted flag are passed back, so the
            // caller can tell whether any image was removed.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("backListItem", picListItem);
            map.put("isDeleted", isDeleted);
            xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
        }
    }

    /*
     * 返回键操作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key runs backBeforePage instead of the superclass handler and returns false;
        // every other key goes to the superclass and returns its result.
        boolean bRet = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            backBeforePage();
        }
        else
        {
            bRet = super.onKeyDown(keyCode, event);
        }
        return bRet;
    }

    /*
     * Preview method:Selected、UnSelect、AllUnSelect
     */
    /**
     * 预览时设置数据函数， 设置原图、完成文本；
     * <p>
     * 设置图片数量之后调用
     */
    private void previewSelected(int imgCount)
    {
        // The highlight colours come from the com.viewpagerindicator resource class, while
        // previewAllUnSelect restores colours from this app's R.
        definitionText.setTextColor(getResources().getColor(com.viewpagerindicator.R.color.orange_backgroup_ff));
        selectImage.setImageResource(R.drawable.bucket_select_defition);
        completeText.setTextColor(getResources().getColor(com.viewpagerindicator.R.color.orange_backgroup_ff));
        imageCount.setVisibility(View.VISIBLE);
        imageCount.setText("(" + imgCount + ")");
    }

    /**
     * 预览时，按下右上角未选择图片按钮函数<br>
     * <p>
     * 设置右上角按钮<br>
     */
    private void previewUnSelect()
    {
        // Only the top-right icon changes here; the ticked flag itself is stored by the caller in
        // selectList.
        tilarge_image_gallery.setBackgroundResource(R.drawable.bucket_unselect);
    }

    /**
     * 预览时，按下右上角选择图片按钮函数<br>
     * <p>
     * 设置右上角按钮<br>
     */
    private void previewSelected()
    {
        // Changes only the icon, as previewUnSelect does; setData calls it before any selectList
        // entry exists.
        tilarge_image_gallery.setBackgroundResource(R.drawable.bucket_selected);
    }

    /**
     * 预览时，全不选择设置数据函数；
     * <p>
     * 取消选择、原图、完成
     */
    private void previewAllUnSelect()
    {
        // Used when no page is ticked: the texts go back to the list colour and the count is
        // hidden entirely.
        definitionText.setTextColor(getResources().getColor(R.color.list_text_color));
        selectImage.setImageResource(R.drawable.bucket_unselect_defition);
        completeText.setTextColor(getResources().getColor(R.color.list_text_color));
        imageCount.setVisibility(View.GONE);
    }

    /*
     * 图片预览时，选择图片画质
     */
    @Override
    public void selectDefinition(String definition)
    {
        // Only "high" is kept as given; any other value, including null, is stored as "standard",
        // and the label follows the stored value.
        if ("high".equals(definition))
        {// 高清
            imageDefinition = definition;
            definitionText.setText(R.string.photo_high_definition_textStr);
        }
        else
        {// 标清
            imageDefinition = "standard";
            definitionText.setText(R.string.pnoto_standard_definition_textStr);
        }
    }
}
