/*
 * Shows a family group's details to its creator (avatar, name, member grid, pending-application
 * badge) and lets them rename it, add or remove members, change the avatar or dissolve the family.
 * Starting values come from the intent parameters read in initView. Each server call goes through
 * a model that reports back by code string to OnSuccessResponse or OnFailedResponse, which post to
 * the handler to change views. The avatar change runs as a chain: popup, camera or album, a crop
 * activity, an upload whose callback posts a message, then the header request, and on success a
 * cache update and broadcast. GetCreateFamilyMemeberModel's memberList is the grid's data, edited
 * in place by the add and apply results and pushed to the adapter through adapterChoose.
 */
package cn.com.evrilor.family_manage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.selsabex.custom_photo_album.BucketListActivity;
import cn.com.selsabex.view_larger_image.MultipointImageViewActivity;
import cn.com.evrilor.R;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.family.activity.ChooseContactsActivity;
import cn.com.evrilor.family.activity.PersonalDetailInformActivity;
import cn.com.evrilor.family_manage.adapter.GroupMemberAdapter;
import cn.com.evrilor.family_manage.model.DissolveFamilyModel;
import cn.com.evrilor.family_manage.model.GetCreateFamilyMemeberModel;
import cn.com.evrilor.family_manage.model.ModityFamilyHeaderModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.AbsListViewBaseActivity;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.CircleImageViewOptions;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
import cn.com.evrilor.utils.DeteleFamilyListUtils;
import cn.com.evrilor.utils.ImageCompression;
import cn.com.evrilor.utils.MyGridView;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.UploadContentUtil;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.album.multiplechoice.Images;
import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.assist.FailReason;
import com.minerix.xiner.bitmap.core.listener.SimpleImageLoadingListener;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 家庭创建信息
 */
public class FamilyCreateInforActivity extends AbsListViewBaseActivity implements ActivityInterface, ServerResponse {

    /**
     * Handler message codes 5 and 6. They fill the gap left by the instance constants below (0–4
     * and 7–12), so every case in the handler switch stays distinct.
     */
    private static final int ISNOT_UPFATA_MSG = 5;
    private static final int ISOK_UPFATA_MSG = 6;

    @ViewInject(id = R.id.title_main_textView)
    private MyTextView title;//标题头

    @ViewInject(click = "familyCreateInforClick", id = R.id.title_left_imageButton)
    private ImageButton backBtn;//后退按钮

    @ViewInject(click = "familyCreateInforClick", id = R.id.title_right_imageButton)
    private ImageView addButton;//菜单按钮

    private CacheUtil cacheUtil;
    private GetCreateFamilyMemeberModel getFamilyMemeberModel;
    /**
     * boxnum and familyId come from the starting intent and go into every server request this
     * screen sends: member list, header change and dissolve.
     */
    private String boxnum;
    private String familyId;//家庭主键
    private String familyName;//家庭名称
    private String headUrl;//网络上的头像路径
    private XinerWindowManager xinerWindowManager;
    /**
     * Inflated once, on the first showDissolveFamilyPopupWindow call, and reused after that. The
     * popup window itself is set back to null each time it is dismissed.
     */
    private View dissolveView;//解散家庭视图
    private View photoView;
    private PopupWindow dissolvePopupWindow;//解散家庭弹出框
    /**
     * This view and the cancel view below belong to the dissolve popup layout. They are bound when
     * showDissolveFamilyPopupWindow first inflates dissolveView.
     */
    @ViewInject(click = "familyCreateInforClick", id = R.id.dissolve_str)
    private MyTextView dissolve_str;//解散
    @ViewInject(click = "familyCreateInforClick", id = R.id.dissolve_cancle)
    private MyTextView dissolve_cancle;//取消
    /**
     * Dimmed backdrop. It is made visible when either popup opens and hidden again in each popup's
     * dismiss listener.
     */
    @ViewInject(id = R.id.group_infrom_popwindow_background)
    private LinearLayout popwindowBackground;
    private LayoutInflater mInflater;//用于调用另一个布局文件

    @ViewInject(id = R.id.group_inform_avatar)
    private ImageView groupAvatar;//头像

    @ViewInject(click = "familyCreateInforClick", id = R.id.group_infrom_avatar_layout)
    private RelativeLayout groupAvatarLayout;//头像RelativeLayout

    @ViewInject(id = R.id.group_inform_name)
    private MyTextView groupName;//组名

    @ViewInject(click = "familyCreateInforClick", id = R.id.group_infrom_name_layout)
    private RelativeLayout groupNameLayout;//组名RelativeLayout

    @ViewInject(id = R.id.apply_family_new_num)
    private MyTextView familyNewNum;//申请加入新的消息个数

    /**
     * Avatar-choice popup. Its dismiss listener sets it to null, so the null checks in the click
     * handler skip dismissal once it has closed.
     */
    private PopupWindow popupWindow;//弹出框内容

    /**
     * This row and the ones below it up to large_imge_layout live in the photo popup layout. They
     * are bound when showPhotoPopupWindow first inflates photoView.
     */
    @ViewInject(click = "familyCreateInforClick", id = R.id.photoGraph_textView)
    private MyTextView photoGraphTextView;//拍照TextView

    @ViewInject(click = "familyCreateInforClick", id = R.id.photoAlbum_textView)
    private MyTextView photoAlbumTextView;//相册TextView

    @ViewInject(click = "familyCreateInforClick", id = R.id.cancel_textView)
    private MyTextView cancelTextView;//取消TextView

    @ViewInject(click = "familyCreateInforClick", id = R.id.apply_family_head_RelativeLayout)
    private RelativeLayout applyLayout;//新成员申请的layout

    @ViewInject(click = "familyCreateInforClick", id = R.id.large_imge_textView)
    private MyTextView largeImgeTextView;//查看大图

    @ViewInject(id = R.id.large_imge_layout)
    private RelativeLayout large_imge_layout;//大图layout

    /**
     * itemClick routes grid taps to familyCreateInforItemClick. The grid is also stored as
     * mainListView in onCreate.
     */
    @ViewInject(id = R.id.group_inform_member_gridview, itemClick = "familyCreateInforItemClick")
    private MyGridView groupMemberGridView;//群成员数据

    /**
     * Created on the first adapterChoose call. Later calls reuse it through updateList.
     */
    private GroupMemberAdapter memberAdapter;

    private ContastUtil contastUtil;

    /**
     * Written into the saved-instance bundle and read back in onCreate. This way the camera result
     * can still find its file if the activity is recreated while the capture is in progress.
     */
    private String imagePath = "";//从相册或拍照得到的图片的路径
    /**
     * Empty until the upload callback sets it. Once set, it is sent by upDataFamilyHeader and
     * takes precedence over headUrl for the large-image view and displayImage's fallback.
     */
    private String uploadBackUrl = "";//修改头像服务器返回路径

    private ImageCompression imageCompression;
    private UploadContentUtil uploadContentUtil;
    /**
     * Tracks whether the grid is in delete mode. Each tap on the tile marked -1 flips it.
     */
    private boolean isMarked = false;

    protected ImageLoader groupImageLoader = ImageLoader.getInstance();
    private MyProgressDialog myProgressDialog = null;

    /**
     * Set to true when a broadcast finds unread applications and is never cleared afterwards. From
     * then on, each successful member fetch also refreshes the badge from newNum.
     */
    private boolean isMsgPrompt = false;
    /**
     * Pending-application count kept as text. An empty value or "0" hides the badge.
     */
    private String newNum = "0";
    /**
     * Server message stored by OnFailedResponse for a failed header change. Handler branches show
     * it in place of their default text when it is non-empty.
     */
    private String returnMsgStr;

    protected CircleImageViewOptions circleImageViewOptions = CircleImageViewOptions.getInstance();

    //定义相应Handler消息类型
    private final int SHOW_DIALOG_MSG = 0, FINISH_DIALOG_MSG = 1, FAMILY_MANAGE_ACTIVITY_JSON_FAILED_MSG = 2,
            GROUP_INFORM_ACTIVITY_UPLOAD_CONTENT_MSG = 3, AFFIRM_DISSOLVE_FAMILY = 4, MAIN_ACTIVITY_LOGINED_MSG = 7,
            ISOK_DELETE_FAMILY_MEMBER_MSG = 8, ISNOT_DELETE_FAMILY_MEMBER_MSG = 9, DELETE_MEMBER_THREAD = 10,
            AFFIRM_DISSOLVE_FAMILY_SUCCEED = 11, UPLOAD_HEADIMG_MSG = 12;
    /**
     * Created with the activity, so it belongs to the UI thread. Server responses and the upload
     * callback post here instead of touching views directly.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DIALOG_MSG://显示加载dialog

                    // The dialog is built lazily once and then reused for every request on this
                    // screen.
                    if (myProgressDialog == null) {
                        myProgressDialog = new MyProgressDialog(FamilyCreateInforActivity.this, true);
                    }
                    myProgressDialog.show();
                    break;

                case UPLOAD_HEADIMG_MSG:// 图片选择后返回更新

                    // Map built by Utils.CropHeadImage and keyed by Utils.cropArray. The entry
                    // under the second key holds the crop Intent to launch.
                    Map<String, Object> corpMap = (Map<String, Object>) msg.obj;
                    Uri uri = (Uri) corpMap.get(Utils.cropArray[0]);
                    Intent intent = (Intent) corpMap.get(Utils.cropArray[1]);
                    // The crop result comes back to the upload branch of onActivityResult.
                    startActivityForResult(intent, UPLOAD_IMAGE_CODE_TORESULE);
                    break;

                case FINISH_DIALOG_MSG://解除加载

                    // The guard skips the dismiss when no dialog was ever created or it is already
                    // hidden, as when a response arrives after the user closed it.
                    if (myProgressDialog != null && myProgressDialog.isShowing()) {
                        myProgressDialog.dismiss();
                    }
                    break;

                case FAMILY_MANAGE_ACTIVITY_JSON_FAILED_MSG: // 服务器异常后提示获取数据失败

                    // Whatever posts this code must put the message text in msg.obj as a String.
                    String errorMsg = (String) msg.obj;
                    Utils.showToast(FamilyCreateInforActivity.this, errorMsg);
                    break;
                case AFFIRM_DISSOLVE_FAMILY://确定解散家庭

                    // The dissolve request is sent first. The popup is closed afterwards if it is
                    // still open.
                    dissolveFamily();
                    if (dissolvePopupWindow != null && dissolvePopupWindow.isShowing()) {
                        dissolvePopupWindow.dismiss();
                    }
                    break;
                case AFFIRM_DISSOLVE_FAMILY_SUCCEED://通知Family界面从新刷新列表

                    xinerWindowManager.WindowIntentBack(FamilyCreateInforActivity.this, FamilyManageActivity.class,
                            XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
                    break;
                case GROUP_INFORM_ACTIVITY_UPLOAD_CONTENT_MSG://上传头像到资源服务器

                    upDataFamilyHeader();
                    break;
                case ISOK_UPFATA_MSG:// 成功之后缓存到家庭列表中
                    // Selects this family's cached list row by its quoted id, so only that row's
                    // icon changes.
                    String where = "fid=" + Utils.quote(familyId);
                    FamilyListDataBaseBean familyListBean = new FamilyListDataBaseBean();
                    // Asks for a 60 by 60 variant of the uploaded path for the list icon. The
                    // large view and displayImage's fallback pass 0, 0 instead.
                    String headurl = Utils.getWholeResourcePath(FamilyCreateInforActivity.this, uploadBackUrl, 60, 60);
                    familyListBean.setIcon(headurl);
                    cacheUtil.updataCache(familyListBean, where);
                    // 通知家庭列表更新头像
                    Intent finishIntent = new Intent();
                    finishIntent.setAction(Constant.REFRESH_HEADIMG);
                    sendBroadcast(finishIntent);

                    // Marks that an avatar now exists, so the next photo popup shows the "view
                    // large image" row at the taller height.
                    isFailed = true;
                    Utils.showToast(FamilyCreateInforActivity.this, "修改成功");
                    displayImage();
                    break;

                case ISOK_DELETE_FAMILY_MEMBER_MSG://删除家庭成员成功

                    Utils.showToast(FamilyCreateInforActivity.this, "删除成功");
                    break;
                case ISNOT_DELETE_FAMILY_MEMBER_MSG://删除家庭成员失败

                    // A server message wins over the default text. returnMsgStr is only set on a
                    // failed header change, so this case may show that older text.
                    if (!TextUtils.isEmpty(returnMsgStr)) {
                        Utils.showToast(FamilyCreateInforActivity.this, returnMsgStr);
                    } else {
                        Utils.showToast(FamilyCreateInforActivity.this, "删除失败");
                    }
                    break;
                case MAIN_ACTIVITY_LOGINED_MSG:

                    if (!TextUtils.isEmpty(returnMsgStr)) {
                        Utils.showToast(FamilyCreateInforActivity.this, returnMsgStr);
                    } else {
                        Utils.showToast(FamilyCreateInforActivity.this, R.string.logindateStr);
                    }
                    break;

                case ISNOT_UPFATA_MSG:


                    // Shows the server reason stored by OnFailedResponse for ModityFamilyHeader,
                    // or the default "修改失败" when there is none.
                    if (!TextUtils.isEmpty(returnMsgStr)) {
                        Utils.showToast(FamilyCreateInforActivity.this, returnMsgStr);
                    } else {
                        Utils.showToast(FamilyCreateInforActivity.this, "修改失败");
                    }
                    break;

                default:
                    break;
            }
        }
    };
    private DisplayImageOptions optionsFamily;
    /**
     * True only while an avatar is known to be shown. The load listener sets it on success, and it
     * is cleared on load failure or an empty headUrl. It decides whether the photo popup offers
     * the large view.
     */
    private boolean isFailed;
    /**
     * Photo popup height handed to Utils.ShowBottomPopupWindow: 170 without the large-image row,
     * 220 with it.
     */
    private int popwindowHeoight;
    //定义相应结果码
    private final int GROUP_INFORM_ACTIVITY_PHOTOGRAPH_RES = 1, GROUP_INFORM_ACTIVITY_PHOTIALBUM_RES = 2,
            UPDATA_FAMILYNAME_BACK_CODE = 3, ADD_FAMILY_MEMBER_BACK_CODE = 4, AGREE_MEMBER_APPLY_BACK_CODE = 5,
            UPLOAD_IMAGE_CODE_TORESULE = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Brings back the camera output path saved by onSaveInstanceState.
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("imagePath");
        }
        setContentView(R.layout.activity_family_group_inform);
        // Must follow setContentView so the annotated views can be found in the layout just set.
        XinerActivity.initInjectedView(this);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 调用另一个布局文件
        // Must exist before initView, which reads the intent parameters through it.
        xinerWindowManager = XinerWindowManager.create(this);
        // Assigned before any adapterChoose call, because that method casts mainListView to
        // GridView to attach the adapter.
        mainListView = groupMemberGridView;
        cacheUtil = new CacheUtil(0, 0, this);
        contastUtil = new ContastUtil(this);
        initView();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imagePath", imagePath);
    }

    @Override
    public void initView() {

        // 标题显示在画面
        title.setText(R.string.family_textStr);
        title.setVisibility(View.VISIBLE);
        backBtn.setBackgroundResource(R.drawable.back_xiner_click_file);
        backBtn.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        addButton.setBackgroundResource(R.drawable.home_page_menu_click_file);
        // The family-head display options used for every avatar load on this screen.
        optionsFamily = circleImageViewOptions.getOptionsFamilyHead(false);
        imageCompression = new ImageCompression();
        uploadContentUtil = new UploadContentUtil();
        // 得到值
        Map<String, Object> map = xinerWindowManager.getIntentParam(this);
        familyName = String.valueOf(map.get("name"));
        headUrl = String.valueOf(map.get("headUrl"));
        if (TextUtils.isEmpty(headUrl)) {
            headUrl = "";
        }

        familyId = String.valueOf(map.get("id"));
        boxnum = String.valueOf(map.get("boxnum"));
        // Cast without conversion, so a missing entry leaves it null. TextUtils.isEmpty treats
        // null as empty, and the badge is then hidden.
        newNum = (String) map.get("newNum");
        if (!TextUtils.isEmpty(newNum) && !"0".equals(newNum)) {
            familyNewNum.setText(newNum);
            familyNewNum.setVisibility(View.VISIBLE);
        } else {
            familyNewNum.setVisibility(View.GONE);
        }
        // Registered once per instance here and unregistered in onDestroy, so initView must not
        // run twice.
        registRecevier();

        groupName.setText(familyName);
        // Uses the inherited imageLoader. The listener records whether a head image actually
        // displayed, for showPhotoPopupWindow.
        imageLoader.displayImage(headUrl, groupAvatar, optionsFamily, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                isFailed = false;
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (TextUtils.isEmpty(imageUri)) {
                    isFailed = false;
                } else {
                    isFailed = true;
                }
            }


        });
        // Forces the no-avatar state for an empty URL without waiting on the loader's callbacks.
        if (TextUtils.isEmpty(headUrl)) {
            isFailed = false;
        }
    }

    @Override
    public void initData() {
        this.getFamilyMemeber();
    }


    /**
     * 获取该家庭下所有成员信息
     */
    private void getFamilyMemeber() {
        // Shows the progress dialog. OnSuccessResponse or OnFailedResponse posts FINISH_DIALOG_MSG
        // to close it.
        handler.sendEmptyMessage(SHOW_DIALOG_MSG);
        // A new model on each call replaces the field. Later reads of memberList and newMemberList
        // therefore see the latest fetch's lists.
        getFamilyMemeberModel = new GetCreateFamilyMemeberModel(this);
        getFamilyMemeberModel.addResponseListener(this);
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("boxnum", boxnum);
        paramsMap.put("familyId", familyId);
        getFamilyMemeberModel.StartRequest(paramsMap);
    }

    /**
     * Reports the uploaded image path to the server for this family. The result comes back under
     * the code "ModityFamilyHeader".
     */
    protected void upDataFamilyHeader() {
        handler.sendEmptyMessage(SHOW_DIALOG_MSG);
        ModityFamilyHeaderModel modityFamilyHeaderModel = new ModityFamilyHeaderModel(this);
        modityFamilyHeaderModel.addResponseListener(this);
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("boxnum", boxnum);
        paramsMap.put("uploadBackUrl", uploadBackUrl);
        paramsMap.put("familyId", familyId);
        modityFamilyHeaderModel.StartRequest(paramsMap);
    }

    /**
     * 点击事件
     *
     * @param view
     */
    public void familyCreateInforClick(View view) {
        // Drops taps that Utils.isFastDoubleClick reports as repeated. This keeps popups and
        // screens from opening twice.
        if (Utils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.title_left_imageButton://后退
                this.backToParent();
                break;
            case R.id.title_right_imageButton://解散家族
                // The backdrop is shown before the popup. The popup's dismiss listener hides it
                // again.
                popwindowBackground.setVisibility(View.VISIBLE);
                this.showDissolveFamilyPopupWindow();
                break;

            case R.id.dissolve_str://解散
                if (dissolvePopupWindow != null && dissolvePopupWindow.isShowing()) {
                    dissolvePopupWindow.dismiss();
                }
                // The dialog receives the handler and AFFIRM_DISSOLVE_FAMILY. That is the handler
                // case that calls dissolveFamily and closes the popup.
                CommonDialog affirmDialog = new CommonDialog(FamilyCreateInforActivity.this, handler,
                        AFFIRM_DISSOLVE_FAMILY, getString(R.string.dissolve_family),
                        getString(R.string.affirm_dissolve_family),
                        AFFIRM_DISSOLVE_FAMILY, "解散", "");
                affirmDialog.show();
                break;

            case R.id.dissolve_cancle://取消

                if (dissolvePopupWindow != null && dissolvePopupWindow.isShowing()) {
                    dissolvePopupWindow.dismiss();
                }
                break;

            case R.id.group_infrom_avatar_layout:// 修改头像

                // The photo popup opens only when Utils.experienceAccountcommon returns true. The
                // camera and album rows check it again.
                if (Utils.experienceAccountcommon(this)) {
                    this.showPhotoPopupWindow();
                }

                break;

            case R.id.group_infrom_name_layout:// 修改群名称


                // The current id, boxnum and name go to the rename screen. setRequestCode must
                // come before WindowIntentForWard so the result arrives as
                // UPDATA_FAMILYNAME_BACK_CODE.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("id", familyId);
                map.put("boxnum", boxnum);
                map.put("familyName", familyName);
                xinerWindowManager.setRequestCode(UPDATA_FAMILYNAME_BACK_CODE);
                xinerWindowManager.WindowIntentForWard(this, ModifyFamilyNameActivity.class,
                        XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
                        map);

                break;
            case R.id.apply_family_head_RelativeLayout://新成员申请

                Map<String, Object> applyMap = new HashMap<String, Object>();
                // Hands over the pending applicants from the last member fetch. This relies on
                // getFamilyMemeberModel, which initData creates during onCreate.
                applyMap.put("managedMemberList", getFamilyMemeberModel.newMemberList);
                applyMap.put("familyId", familyId);
                applyMap.put("boxnum", boxnum);
                NewMsgUtil newMsgUtil = new NewMsgUtil(this);
                // Reads one counter and clears another through NewMsgUtil before leaving. The
                // badge is also hidden locally right away, and newNum is reset to "0".
                String applayUid = newMsgUtil.getNewMsg(31, familyId, "2");
                applyMap.put("applayUid", applayUid);
                newMsgUtil.ClearMessage(30, familyId, "2");
                newNum = "0";
                familyNewNum.setVisibility(View.GONE);

                xinerWindowManager.setRequestCode(AGREE_MEMBER_APPLY_BACK_CODE);
                xinerWindowManager.WindowIntentForWard(this, NewMemberApplyActivity.class,
                        XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true, applyMap);


                break;
            case R.id.large_imge_textView://查看大图

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                Intent intent = new Intent(FamilyCreateInforActivity.this, MultipointImageViewActivity.class);
                // The uploaded path wins. With uploadBackUrl empty and headUrl "h", the viewer
                // gets "h". After an upload it gets the full resource path built with 0, 0.
                String bigHeadUrl = "";
                if (TextUtils.isEmpty(uploadBackUrl)) {
                    if (!TextUtils.isEmpty(headUrl)) {
                        bigHeadUrl = headUrl;
                    }

                } else {
                    bigHeadUrl = Utils.getWholeResourcePath(this, uploadBackUrl, 0, 0);

                }
                intent.putExtra("imageFlag", "imageurl");
                intent.putExtra("imageURL", bigHeadUrl);
                intent.putExtra("isShare", "false");
                // isClearCache is sent as true, while the other extras are strings such as "false"
                // and "imageurl".
                intent.putExtra("isClearCache", true);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.photoGraph_textView://拍照

                // Each popup row closes the popup before acting. A null popupWindow means it has
                // already been dismissed.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (Utils.experienceAccountcommon(this)) {
                    this.startPhotoGraph();
                }
                break;

            case R.id.photoAlbum_textView://相册

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (Utils.experienceAccountcommon(this)) {
                    this.startPhotoAlbum();
                }
                break;

            case R.id.cancel_textView://取消

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 解散家族
     */
    private void dissolveFamily() {
        // Same dialog, listener and response path as the member fetch. Success arrives under the
        // code "DissolveFamily".
        handler.sendEmptyMessage(SHOW_DIALOG_MSG);
        DissolveFamilyModel dissolveFamilyModel = new DissolveFamilyModel(this);
        dissolveFamilyModel.addResponseListener(this);
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("boxnum", boxnum);
        paramsMap.put("familyId", familyId);
        dissolveFamilyModel.StartRequest(paramsMap);
    }

    /**
     * 显示解散弹出框
     */
    private void showDissolveFamilyPopupWindow() {
        // Inflated and bound once. Injection against this view is what connects dissolve_str and
        // dissolve_cancle to familyCreateInforClick.
        if (dissolveView == null) {
            dissolveView = mInflater.inflate(R.layout.dissolve_popwindow, null);
            XinerActivity.initInjectedView(this, dissolveView);
        }
        int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        // The popup is as wide as the screen, 120 high, and anchored on the main layout.
        dissolvePopupWindow = Utils.ShowBottomPopupWindow(this, dissolvePopupWindow, dissolveView, screenWidth,
                120, findViewById(R.id.group_inform_main_layout));
        // The listener is registered again each time the popup is shown. On dismiss it hides the
        // backdrop and nulls the field that the click handler checks.
        Utils.setPopupWindowListener(new Utils.PopupWindowListener() {

            @Override
            public void myDissmiss() {
                popwindowBackground.setVisibility(View.GONE);
                dissolvePopupWindow = null;
            }
        });
    }

    /**
     * 启动相册
     */
    private void startPhotoAlbum() {
        // Image setup runs before the album screen opens.
        Utils.initImageManager(this);
        Intent intent = new Intent();
        intent.setClass(FamilyCreateInforActivity.this, BucketListActivity.class);
        // Requests single selection. onActivityResult reads only the first image from the returned
        // list.
        intent.putExtra("selectcondition", "singleselect");
        startActivityForResult(intent, GROUP_INFORM_ACTIVITY_PHOTIALBUM_RES);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 启动拍照
     */
    private void startPhotoGraph() {
        // Without the storage check passing, nothing happens and imagePath keeps its old value.
        if (Utils.DetectionSDCardExists(FamilyCreateInforActivity.this)) {
            String fileDir = Constant.STORAGE_IMAGE_PATH_STR;
            File dir = new File(fileDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A fresh name per capture, e.g. a millisecond count of 1234 gives
            // STORAGE_IMAGE_PATH_STR + "1234.png". The path is stored before the camera starts, so
            // onActivityResult can find the file.
            imagePath = fileDir + System.currentTimeMillis() + ".png";
            File file = new File(imagePath);
            Uri imageUri = Uri.fromFile(file);
            // EXTRA_OUTPUT has the camera write the image to that file. The result branch
            // therefore checks the file instead of the returned Intent.
            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                    imageUri);
            startActivityForResult(intentFromCapture, GROUP_INFORM_ACTIVITY_PHOTOGRAPH_RES);
        }
    }

    /**
     * 上传头像弹出框
     */
    private void showPhotoPopupWindow() {
        popwindowBackground.setVisibility(View.VISIBLE);

        if (photoView == null) {
            photoView = mInflater.inflate(R.layout.popupwindow_photo_three_view, null);
            XinerActivity.initInjectedView(this, photoView);
        }
        // With no avatar, the large-image row is hidden and the camera row becomes the top row, so
        // it takes the rounded-top background and the shorter 170 height.
        if (!isFailed) {
            large_imge_layout.setVisibility(View.GONE);
            popwindowHeoight = 170;
            photoGraphTextView.setBackgroundResource(R.drawable.shape_corner_top_selector);
        } else {
            large_imge_layout.setVisibility(View.VISIBLE);
            popwindowHeoight = 220;
            photoGraphTextView.setBackgroundResource(R.drawable.list_item_f7_selector);
        }
        // Same anchor and full screen width as the dissolve popup. Only the height changes with
        // isFailed.
        int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        popupWindow = Utils.ShowBottomPopupWindow(this, popupWindow, photoView, screenWidth,
                popwindowHeoight, findViewById(R.id.group_inform_main_layout));
        Utils.setPopupWindowListener(new Utils.PopupWindowListener() {

            @Override
            public void myDissmiss() {
                popwindowBackground.setVisibility(View.GONE);
                popupWindow = null;

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GROUP_INFORM_ACTIVITY_PHOTOGRAPH_RES: //拍照

                // The camera branch ignores resultCode. When no file exists at imagePath, for
                // example after a cancelled capture, imagePath is cleared and nothing follows.
                if (!TextUtils.isEmpty(imagePath)) {

                    File file = new File(imagePath);
                    if (!file.exists()) {
                        imagePath = "";
                    } else {
                        // CropHeadImage receives the handler and UPLOAD_HEADIMG_MSG, whose case
                        // launches the crop Intent. The path it returns replaces imagePath, and
                        // uploadPictures later uploads from that path.
                        imagePath = Utils.CropHeadImage(imagePath, handler, UPLOAD_HEADIMG_MSG, FamilyCreateInforActivity.this);
                    }
                }
                break;
            case GROUP_INFORM_ACTIVITY_PHOTIALBUM_RES: //相册

                if (resultCode == RESULT_OK && data != null) {
                    List<Images> imageChose = (List<Images>) data.getSerializableExtra("backResult");
                    int size = imageChose.size();
                    // Only the first selected image is used, since the album was opened for single
                    // selection.
                    Images blockImage = imageChose.get(0);
                    if (blockImage != null) {
                        imagePath = blockImage.get_data();
                    }

                    imagePath = Utils.CropHeadImage(imagePath, handler, UPLOAD_HEADIMG_MSG, FamilyCreateInforActivity.this);


                }
                break;
            case UPDATA_FAMILYNAME_BACK_CODE: //修改家庭名称修改完返回之后修改列表

                if (data != null && resultCode == RESULT_OK) {
                    Map<String, Object> intentMap = xinerWindowManager.getIntentParam(data);
                    // These locals shadow the fields of the same name. Only the label and the
                    // cache row, matched by the "fanilynum" key and the returned boxnum, are
                    // updated here.
                    String familyName = (String) intentMap.get("name");
                    String boxnum = (String) intentMap.get("boxnum");
                    if (!TextUtils.isEmpty(familyName)) {
                        groupName.setText(familyName);
                        FamilyListDataBaseBean familyListDataBaseBean = new FamilyListDataBaseBean();
                        familyListDataBaseBean.setName(familyName);
                        List<NameValuePair> fName = new ArrayList<NameValuePair>();
                        fName.add(new BasicNameValuePair("fanilynum", boxnum));
                        cacheUtil.updataCache(familyListDataBaseBean, fName);
                    }
                    // Both global flags are set on every OK result, even when the returned name is
                    // empty.
                    Constant.IS_NEWS_BABY = true;
                    Constant.IS_BINDING_BACK = true;
                }
                break;
            case ADD_FAMILY_MEMBER_BACK_CODE: //添加新成员

                if (resultCode == RESULT_OK && data != null) {
                    addMemberBack(data);
                }
                break;
            case AGREE_MEMBER_APPLY_BACK_CODE: //申请同意返回之后

                if (resultCode == RESULT_OK && data != null) {
                    applyBackData(data);
                }
                break;

            case UPLOAD_IMAGE_CODE_TORESULE:// 上传头像返回之后
                if (data != null && resultCode == RESULT_OK) {
                    // Runs only after the crop activity returns OK with data. A cancelled crop
                    // uploads nothing.
                    uploadPictures();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 添加新成员
     *
     * @param data
     */
    private void addMemberBack(Intent data) {
        Map<String, Object> backMap = xinerWindowManager.getIntentParam(data);
        // An empty or missing result map returns early, and the grid is left as it was.
        if (backMap != null && backMap.size() > 0) {
            String uidstr = (String) backMap.get("uidstr");
            // uidstr is comma-separated. For "7,9", two entries are built and each is named
            // through contastUtil.
            String[] uidArr = uidstr.split(",");
            for (String uid : uidArr) {
                Map<String, Object> map = new HashMap<String, Object>();
                String uname = contastUtil.getContastInfo(uid, 1);
                map.put(getFamilyMemeberModel.memberKey[1], uid);
                map.put(getFamilyMemeberModel.memberKey[2], uname);
                // Inserts at size minus 2, keeping the final two entries last. With [A,B,X,Y], 7
                // goes in at 2, then 9 at 3, giving [A,B,7,9,X,Y].
                getFamilyMemeberModel.memberList.add(getFamilyMemeberModel.memberList.size() - 2, map);
            }
        } else {
            return;
        }
        adapterChoose();
    }

    /**
     * 申请加入后压数据
     *
     * @param data
     */
    private void applyBackData(Intent data) {
        Map<String, Object> backMap = xinerWindowManager.getIntentParam(data);
        if (backMap != null && backMap.size() > 0) {
            String newUid = (String) backMap.get("applyuid");
            String newUname = (String) backMap.get("applyuname");
            String backSource = (String) backMap.get("backSource");
            // "back" refetches the whole member list from the server. "apply" adds the accepted
            // applicant locally. Any other value changes nothing.
            if ("back".equals(backSource)) {
                this.getFamilyMemeber();

            } else if ("apply".equals(backSource)) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put(getFamilyMemeberModel.memberKey[1], newUid);
                map.put(getFamilyMemeberModel.memberKey[2], newUname);
                // The same insertion as in addMemberBack, placing the applicant before the final
                // two entries.
                getFamilyMemeberModel.memberList.add(getFamilyMemeberModel.memberList.size() - 2, map);

                adapterChoose();

                if (getFamilyMemeberModel.newMemberList != null && getFamilyMemeberModel.newMemberList.size() > 0) {
                    for (Map<String, Object> eachMap : getFamilyMemeberModel.newMemberList) {
                        String uid = (String) eachMap.get(getFamilyMemeberModel.memberKey[1]);
                        if (!TextUtils.isEmpty(uid) && uid.equals(newUid)) {
                            // The loop breaks right after removing, so the iteration never
                            // continues over the changed list and the for-each never advances
                            // again.
                            getFamilyMemeberModel.newMemberList.remove(eachMap);
                            break;
                        }
                    }

                }

            }

        } else {
            return;
        }

    }

    /**
     * 上传图片
     */
    private void uploadPictures() {
        // The callback is set before the upload starts, so it is already in place when the upload
        // reports its URL. Mode 5 is passed through as is.
        this.uploadContent();
        uploadContentUtil.contentUpload(this, imagePath, 5);
    }

    /**
     * 设置上传完成后的回调
     */
    private void uploadContent() {
        UploadContentUtil.setCallBackUpload(new UploadContentUtil.CallBackUpload() {

            @Override
            public void myCallBack(String backUrl, int backModeCode) {
                // The URL is stored before posting, so upDataFamilyHeader, run later by the
                // handler on the UI thread, sends the new path.
                uploadBackUrl = backUrl;
                handler.sendEmptyMessage(GROUP_INFORM_ACTIVITY_UPLOAD_CONTENT_MSG);
            }
        });

    }

    /**
     * 按返回键时的触发事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it uses backToParent's slide-out animation rather than the
        // default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.backToParent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 更新头像
     */
    protected void displayImage() {
        // Shows the locally cropped file if it is still there. Otherwise it loads the uploaded
        // resource path built with 0, 0.
        File file = new File(imagePath);
        if (file.exists()) {
            groupImageLoader.displayImage("file://" + imagePath, groupAvatar, optionsFamily);
        } else {
            String imageUrl = Utils.getWholeResourcePath(this, uploadBackUrl, 0, 0);
            groupImageLoader.displayImage(imageUrl, groupAvatar, optionsFamily);
        }
    }

    /**
     * 返回上个画面
     */
    private void backToParent() {
        xinerWindowManager.WindowBack(FamilyCreateInforActivity.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT);
    }

    /**
     * 刷新家庭列表成员
     */
    private void adapterChoose() {
        // The first call builds the adapter with the model's lists, keys and boxnum and attaches
        // it to the grid. Later calls pass the current memberList to updateList.
        if (memberAdapter == null) {
            memberAdapter = new GroupMemberAdapter(this, getFamilyMemeberModel.memberList,
                    getFamilyMemeberModel.memberKey, imageLoader, boxnum);
            ((GridView) mainListView).setAdapter(memberAdapter);
        } else {
            memberAdapter.updateList(getFamilyMemeberModel.memberList);
        }
    }

    /**
     * 家族成员点击事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    public void familyCreateInforItemClick(AdapterView<?> parent, View view, int position, long id) {
        // memberKey[3] marks special tiles. Empty means an ordinary member, -1 toggles delete
        // mode, 1 opens add-member, and any other value behaves like an ordinary member.
        String mark = (String) getFamilyMemeberModel.memberList.get(position).get(getFamilyMemeberModel.memberKey[3]);//显示
        String uid = (String) getFamilyMemeberModel.memberList.get(position).get(getFamilyMemeberModel.memberKey[1]);
        if (TextUtils.isEmpty(mark)) {
            // Tapping yourself does nothing. Any other member opens their detail screen.
            if (!Constant.UID.equals(uid)) {
                Map<String, Object> intentMap = new HashMap<String, Object>();
                intentMap.put("uid", uid);
                xinerWindowManager.WindowIntentForWard(this, PersonalDetailInformActivity.class,
                        XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
                        intentMap);
            }
        } else {
            switch (Integer.parseInt(mark)) {
                case -1://实现删除家庭成员功能

                    if (!isMarked) {
                        // Sets memberKey[4] to "1" on every entry except index 0 and the two tiles
                        // marked 1 and -1. This turns delete mode on for those members.
                        for (int i = 0; i < getFamilyMemeberModel.memberList.size(); i++) {
                            String delMark = (String) getFamilyMemeberModel.memberList.get(i)
                                    .get(getFamilyMemeberModel.memberKey[3]);
                            if (i != 0) {
                                if (!"1".equals(delMark)
                                        && !"-1".equals(delMark)) {
                                    getFamilyMemeberModel.memberList.get(i)
                                            .put(getFamilyMemeberModel.memberKey[4], "1");
                                }
                            }
                        }
                        isMarked = true;
                    } else {
                        // The same walk writes "0", turning delete mode off. Index 0 and the
                        // marked tiles are never changed.
                        for (int i = 0; i < getFamilyMemeberModel.memberList.size(); i++) {
                            String delMark = (String) getFamilyMemeberModel.memberList.get(i)
                                    .get(getFamilyMemeberModel.memberKey[3]);
                            if (i != 0) {
                                if (!"1".equals(delMark)
                                        && !"-1".equals(delMark)) {
                                    getFamilyMemeberModel.memberList.get(i)
                                            .put(getFamilyMemeberModel.memberKey[4],
                                                    "0");
                                }
                            }
                        }
                        isMarked = false;
                    }
                    // The flag changes are made in place on memberList, so refreshing the adapter
                    // is enough to redraw them.
                    this.adapterChoose();
                    break;
                case 1://点击进入添加新成员界面

                    // Tells the contact chooser its caller and the family's boxnum. The chosen
                    // uids come back under ADD_FAMILY_MEMBER_BACK_CODE as uidstr.
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("source", "FamilyCreateInforActivity");
                    map.put("familynum", boxnum);


                    xinerWindowManager.setRequestCode(ADD_FAMILY_MEMBER_BACK_CODE);
                    xinerWindowManager.WindowIntentForWard(this, ChooseContactsActivity.class,
                            XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
                            map);
                    break;
                default:
                    if (!Constant.UID.equals(uid)) {
                        Map<String, Object> intentMap = new HashMap<String, Object>();
                        intentMap.put("uid", uid);
                        xinerWindowManager.WindowIntentForWard(this, PersonalDetailInformActivity.class,
                                XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true,
                                intentMap);
                    }
                    break;
            }
        }
    }

    /**
     * Each broadcast on the registered action triggers a recount of pending applications.
     */
    private BroadcastReceiver newReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            FamilyCreateInforActivity.this.getPromptNum();
        }
    };

    /**
     * 注册广播
     */
    private void registRecevier() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.com.whtxiner.prompt");
        registerReceiver(newReceiver, intentFilter);
    }

    /**
     * 获取提示新消息个数
     */
    private void getPromptNum() {
        NewMsgUtil newMsgUtil = new NewMsgUtil(FamilyCreateInforActivity.this);
        // A non-empty, non-zero count refetches members and sets isMsgPrompt. The badge itself is
        // updated only when that fetch succeeds, in OnSuccessResponse.
        newNum = newMsgUtil.getNewMsg(30, familyId, "2");
        if (!TextUtils.isEmpty(newNum) && !"0".equals(newNum)) {
            isMsgPrompt = true;
            this.getFamilyMemeber();
        } else {
            newNum = "0";
            familyNewNum.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registRecevier in initView. This stops the receiver from outliving the
        // activity.
        unregisterReceiver(newReceiver);
    }

    @Override
    public void OnFailedResponse(int errorNo, String strMsg, String code) throws JSONException {
        // No connection shows a dedicated toast, and a DNF_CODE failure shows nothing. A
        // header-change failure goes through the handler with its message, and any other failure
        // toasts strMsg directly.
        if ("NetworkNotConnect".equals(strMsg)) {
            Utils.requestFailedToast(this, strMsg);
        } else {
            if (!Constant.DNF_CODE.equals(code)) {
                if ("ModityFamilyHeader".equals(code)) {
                    returnMsgStr = strMsg;
                    handler.sendEmptyMessage(ISNOT_UPFATA_MSG);
                } else {
                    Utils.showToast(this, strMsg);
                }
            }
        }
        // Runs on every failure path, so the progress dialog opened by each request always closes.
        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
    }

    @Override
    public void OnSuccessResponse(String code) throws JSONException {
        // Code strings identify which model answered: member fetch, dissolve or header change.
        if ("GetCreateFamilyMemeber".equals(code)) {//获取返回值

            // An empty or null list shows a no-data toast and leaves the adapter untouched.
            if (getFamilyMemeberModel.memberList == null || getFamilyMemeberModel.memberList.size() == 0) {
                Utils.showToast(this, R.string.null_data_str);
            } else {

                // The badge is refreshed here only after a broadcast-triggered fetch. The first
                // fetch keeps the count from the intent.
                if (isMsgPrompt) {
                    if (!TextUtils.isEmpty(newNum) && !"0".equals(newNum)) {
                        familyNewNum.setVisibility(View.VISIBLE);
                        familyNewNum.setText(newNum);
                    } else {
                        familyNewNum.setVisibility(View.GONE);
                    }
                }

                this.adapterChoose();
            }
        } else if ("DissolveFamily".equals(code)) {

            // Local family data is cleared through DeteleFamilyListUtils and IS_NEWS_FAMILY is
            // raised before the handler sends the user back to FamilyManageActivity.
            DeteleFamilyListUtils deteleFamilyListUtils = new DeteleFamilyListUtils(this, boxnum, familyId);
            deteleFamilyListUtils.initData();
            Constant.IS_NEWS_FAMILY = true;
            Utils.showToast(this, "此家族已经成功解散");
            handler.sendEmptyMessage(AFFIRM_DISSOLVE_FAMILY_SUCCEED);
        } else if ("ModityFamilyHeader".equals(code)) {
            // The cache update, broadcast and avatar refresh run in the handler's ISOK_UPFATA_MSG
            // case.
            handler.sendEmptyMessage(ISOK_UPFATA_MSG);
        }
        // Closes the progress dialog after every success code, including ones none of the branches
        // above match.
        handler.sendEmptyMessage(FINISH_DIALOG_MSG);
    }

}
