/*
 * Binds comment maps to list rows, shown either as formatted text with long-press copy or, when
 * the type equals Constant.VOICE_TYPE, as a voice clip with a duration label and a play icon. A
 * tap goes from playRecordFunc to playVoiceFunc, which plays a cached file or downloads it first.
 * When the player reports it is prepared, a handler message starts the icon animation and sets the
 * row's "isplay" flag. voicePosition and adapterAnimationDrawable track the one playing clip, and
 * stopPlay, the completion listener and a broadcast receiver clear them. The constructor registers
 * that receiver, so the owner must call unRegistReceiver once.
 */
package cn.com.evrilor.apater;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selsabex.custom_smile.ExpressionConstant;
import cn.com.evrilor.R;
import cn.com.evrilor.baby.activity.GrowDiaryDetailActivity;
import cn.com.evrilor.baby_classpackage.activity.ClassDiaryDetailActivity;
import cn.com.evrilor.baby_kindergarten.activity.PrivateChatDialogActivity;
import cn.com.evrilor.baby_mymailbox.activity.PostCardDetailActivity;
import cn.com.evrilor.family.activity.FamilyChatDialogActivity;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.CopyUtil;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.bitmap.core.DisplayImageOptions;
import com.minerix.xiner.bitmap.core.ImageLoader;
import com.minerix.xiner.bitmap.core.listener.ImageLoadingListener;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.XinerHttp;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> commentList;
    private String[] commentKey;
    private LayoutInflater commentInflater;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private ImageLoadingListener animateFirstListener;
    private AnimationDrawable adapterAnimationDrawable;
    /**
     * Row whose "isplay" flag setRecordAnima writes. It moves to curVoicePosition only when
     * playback starts, so a reset clears the row that was started, not the one just tapped.
     */
    private int voicePosition = 0;// 记录同一时间只会有一个录音进行播放(需把所有的播放图片全部设置为停止)
    /**
     * Every tap sets this before playRecordFunc runs, but it becomes voicePosition only if nothing
     * is playing.
     */
    private int curVoicePosition = 0;
    /**
     * Map key written into the comment entries at runtime: "1" while that row's clip plays, "0"
     * after it stops. getView restarts the animation for any row marked "1".
     */
    private String isPlayKey = "isplay";
    private MyProgressDialog myProgressDialog;
    private XinerHttp xinerHttp;
    private View view;
    private static final int BABYDYNAMICDETAILS_ADAPTER_UPDATE_PLAYTIME_MSG = 1;
    private static final int BABYDYNAMICDETAILS_ADAPTER_START_PROGRESSDIALOG_MSG = 2;
    private static final int BABYDYNAMICDETAILS_ADAPTER_REMOVE_PROGRESSDIALOG_MSG = 3;
    private static final int BABYDYNAMICDETAILS_ADAPTER_FAILED_WARNING_MSG = 4;
    private static final int INIT_RECORD_ANIME = 5;
    /**
     * A Handler built with no looper uses the creating thread's looper, so download callbacks and
     * player listeners reach views only through these messages.
     */
    private Handler adapterHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BABYDYNAMICDETAILS_ADAPTER_UPDATE_PLAYTIME_MSG:
                    // Does nothing when Utils reports no media handle.
                    if (!Utils.mediaHandleIsNull()) {
                        ImageView imageView = (ImageView) msg.obj;
                        imageView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                        imageView.setImageResource(R.drawable.record_anim_left_orange);
                        // The icon's drawable must be an AnimationDrawable or this cast throws.
                        // The field keeps it so stopPlay, the receiver and later taps can stop it.
                        adapterAnimationDrawable = (AnimationDrawable) imageView.getDrawable();
                        // Setting the row flag to "1" and starting the animation are deferred to
                        // the view's message queue.
                        imageView.post(new Runnable() {

                            @Override
                            public void run() {
                                setRecordAnima("1");
                                adapterAnimationDrawable.start();

                            }
                        });
                        // When the clip ends, the player is released, the animation stops, the row
                        // flag goes back to "0" and the list rebinds, so the icon returns to its
                        // still image.
                        Utils.setCompletionListener(new Utils.CompletionListener() {

                            @Override
                            public void completed() {
                                Utils.destoryMedia();
                                if (adapterAnimationDrawable != null) {
                                    adapterAnimationDrawable.stop();
                                }
                                setRecordAnima("0");
                                notifyDataSetChanged();
                            }
                        });
                        // The completion listener is installed before playback is started.
                        Utils.start();
                    }
                    break;
                case BABYDYNAMICDETAILS_ADAPTER_START_PROGRESSDIALOG_MSG:
                    // The dialog is created on first use and reused for later downloads.
                    if (myProgressDialog == null) {
                        myProgressDialog = new MyProgressDialog((Activity) context, true);
                    }
                    myProgressDialog.show();
                    break;
                case BABYDYNAMICDETAILS_ADAPTER_REMOVE_PROGRESSDIALOG_MSG:
                    myProgressDialog.dismiss();
                    break;
                case BABYDYNAMICDETAILS_ADAPTER_FAILED_WARNING_MSG:
                    Toast.makeText(CommentAdapter.this.context, (String) msg.obj, Constant.TOAST_TIME).show();
                    break;

                case INIT_RECORD_ANIME:
                    // Picks the right-hand white or left-hand orange animation by the view's id
                    // and starts it the same deferred way. It replaces adapterAnimationDrawable,
                    // so later stops act on this drawable.
                    ImageView view = (ImageView) msg.obj;
                    if (view != null) {
                        if (view.getId() == R.id.chatContent_right_record_img) {
                            view.setBackgroundResource(R.drawable.play_right_white_00);
                            view.setImageResource(R.drawable.record_anim_right_white);
                        } else {
                            view.setBackgroundResource(R.drawable.play_left_00);
                            view.setImageResource(R.drawable.record_anim_left_orange);
                        }
                        adapterAnimationDrawable = (AnimationDrawable) view.getDrawable();
                        view.post(new Runnable() {

                            @Override
                            public void run() {
                                if (adapterAnimationDrawable != null) {
                                    adapterAnimationDrawable.start();
                                }

                            }
                        });

                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * commentList stays shared with the caller and gets "isplay" written into its maps. The
     * receiver registered here must be unregistered exactly once, because Android throws
     * IllegalArgumentException on a second unregister.
     */
    public CommentAdapter(Context context, List<Map<String, Object>> commentList, String[] commentKey,
            DisplayImageOptions options, ImageLoadingListener animateFirstListener, ImageLoader imageLoader, View view) {
        this.context = context;
        this.commentList = commentList;
        this.options = options;
        this.imageLoader = imageLoader;
        this.animateFirstListener = animateFirstListener;
        this.commentKey = commentKey;
        this.view = view;
        commentInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        xinerHttp = new XinerHttp(context);
        registerReceiver();
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's map itself, including any "isplay" flag.
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * voicePosition is not reset, so a later flag reset writes at that index of the new list.
     */
    public void updateList(List<Map<String, Object>> list) {
        this.commentList = list;
        this.notifyDataSetChanged();

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder;
        // Child views are looked up once per inflated row and cached in a HolderView tag. Recycled
        // rows may switch between text and voice, which is why both branches below set both
        // visibilities.
        if (convertView == null) {
            convertView = commentInflater.inflate(R.layout.listitem_comments, null);
            holder = new HolderView();
            holder.work_show_comments_img = (ImageView) convertView.findViewById(R.id.comments_img);
            holder.comments_name_textview = (MyTextView) convertView.findViewById(R.id.comments_name_textview);
            holder.comments_time_textview = (MyTextView) convertView.findViewById(R.id.comments_time_textview);
            holder.comments_content_textview = (MyTextView) convertView.findViewById(R.id.comments_content_textview);
            holder.playRecordLayout = (RelativeLayout) convertView.findViewById(R.id.comments_playRecord_Layout);
            holder.playRecrodImageView = (ImageView) convertView.findViewById(R.id.comments_playRecord_ImageView);
            holder.playRecordSecond = (TextView) convertView.findViewById(R.id.comments_playRecord_textView);
            holder.comments_boundry1 = convertView.findViewById(R.id.comments_boundry1);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();

        }
        final HolderView tmepHolder = holder;
        // commentKey is read by index: [6] name, [5] appended text, [4] avatar URL, [7] time, [2]
        // type, [1] text or voice URL, [3] seconds, and [9] to [11] on avatar taps. Binding needs
        // at least 8 entries, and a tap on a group "3" entry needs 12.
        String name = (String) commentList.get(position).get(commentKey[6]);
        holder.comments_boundry1.setVisibility(View.VISIBLE);
        // Only the exact Constant.ME value is shown alone. Other names get the [5] value appended:
        // "A" with "B" shows "AB", a null name shows only the [5] value, and a null [5] value
        // appends the text "null".
        if (Constant.ME.equals(name)) {// 表示当前用户
            holder.comments_name_textview.setText(name);

        } else {
            if (TextUtils.isEmpty(name)) name = "";
            holder.comments_name_textview.setText(name + (String) commentList.get(position).get(commentKey[5]));
        }

        String url = (String) commentList.get(position).get(commentKey[4]);
        imageLoader.displayImage(url, holder.work_show_comments_img, options);
        holder.work_show_comments_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Avatar taps do nothing unless Constant.NEED_CHAT is set. Group "3" entries open
                // a private chat with a fixed position label; others open a family chat only when
                // [9] differs from Constant.UID.
                if (Constant.NEED_CHAT) {
                    Map<String, Object> hashMap = new HashMap<String, Object>();
                    if ("3".equals(commentList.get(position).get(commentKey[10]))) {
                        hashMap.put("rid", (String) commentList.get(position).get(commentKey[9]));
                        hashMap.put("uname", (String) commentList.get(position).get(commentKey[5]));
                        hashMap.put("uPosition", "老师");
                        hashMap.put("cuid", commentList.get(position).get(commentKey[11]));
                        hashMap.put("groupid", commentList.get(position).get(commentKey[10]));
                        Utils.justPage(context, PrivateChatDialogActivity.class, hashMap);
                    } else {
                        if (!Constant.UID.equals((String) commentList.get(position).get(commentKey[9]))) {
                            hashMap.put("rid", (String) commentList.get(position).get(commentKey[9]));
                            hashMap.put("uname", (String) commentList.get(position).get(commentKey[5]));
                            Utils.justPage(context, FamilyChatDialogActivity.class, hashMap);
                        }
                    }
                }
            }
        });
        holder.comments_time_textview.setText((String) commentList.get(position).get(commentKey[7]));
        if (Constant.VOICE_TYPE.equals(commentList.get(position).get(commentKey[2]))) {// 表示该留言为语音类型
            holder.comments_content_textview.setVisibility(View.GONE);
            holder.playRecordLayout.setVisibility(View.VISIBLE);
            final String voicePath = (String) commentList.get(position).get(commentKey[1]);// 获取语音地址
            String voiceSecond = (String) commentList.get(position).get(commentKey[3]);
            // An empty, "null" or "0" duration falls back to "2", so the label reads 2''. Any
            // other value is shown as given, followed by two apostrophes.
            if (TextUtils.isEmpty(voiceSecond) || "null".equals(voiceSecond) || "0".equals(voiceSecond)) voiceSecond = "2";
            holder.playRecordSecond.setText(voiceSecond + "''");// 设置语音秒字
            // The icon is reset to the still image on every bind, which also replaces any running
            // animation drawable on a recycled row.
            holder.playRecrodImageView.setImageResource(R.drawable.play_left_02);
            String isPlay = (String) commentList.get(position).get(isPlayKey);
            // A row still marked "1" gets its animation back after a rebind. The message waits 50
            // ms, and its handler also calls Utils.start again.
            if ("1".equals(isPlay)) {
                voicePosition = position;
                Message msg = new Message();
                msg.what = BABYDYNAMICDETAILS_ADAPTER_UPDATE_PLAYTIME_MSG;
                msg.obj = tmepHolder.playRecrodImageView;
                adapterHandler.sendMessageDelayed(msg, 50);
            }

            // The layout, the duration label and the icon all do the same thing: record this row
            // in curVoicePosition, then let playRecordFunc choose between play and stop.
            holder.playRecordLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    curVoicePosition = position;
                    playRecordFunc(voicePath, tmepHolder.playRecrodImageView);
                }
            });
            holder.playRecordSecond.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    curVoicePosition = position;
                    playRecordFunc(voicePath, tmepHolder.playRecrodImageView);
                }
            });
            holder.playRecrodImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    curVoicePosition = position;
                    playRecordFunc(voicePath, tmepHolder.playRecrodImageView);
                }
            });
        } else {
            holder.comments_content_textview.setVisibility(View.VISIBLE);
            holder.playRecordLayout.setVisibility(View.GONE);
            // Text goes through the smiley formatter. A long press builds a CopyUtil over this
            // text view, using the view passed to the constructor and mode "2", and consumes the
            // event.
            holder.comments_content_textview.setText(ExpressionConstant.formatSmiles(
                    (String) commentList.get(position).get(commentKey[1]), context));
            final HolderView view = holder;
            holder.comments_content_textview.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    new CopyUtil(context, view.comments_content_textview, null, CommentAdapter.this.view, "2");
                    return true;
                }
            });

        }
        // Applied on every bind, to the duration label only, when the shared typeface has been
        // loaded.
        if (Constant.CHINESESIMPLIFIED != null) {
            holder.playRecordSecond.setTypeface(Constant.CHINESESIMPLIFIED);
        }
        return convertView;
    }

    /**
     * Holds one row's child views; it is created with the row and stored as the row's tag.
     */
    public class HolderView {
        ImageView work_show_comments_img;
        MyTextView comments_name_textview, comments_time_textview, comments_content_textview;
        private RelativeLayout playRecordLayout;
        private ImageView playRecrodImageView;
        private TextView playRecordSecond;
        private View comments_boundry1;
    }

    /**
     * 供外界调用方法
     */
    public void stopPlay() {
        if (adapterAnimationDrawable != null) {
            adapterAnimationDrawable.stop();
            setRecordAnima("0");
        }
        notifyDataSetChanged();
    }

    private void playRecordFunc(String inPath, ImageView recordImg) {
        // First calls PlayStop on the host when it is one of the three detail activities listed.
        if (context instanceof GrowDiaryDetailActivity) {
            ((GrowDiaryDetailActivity) context).PlayStop();
        } else if (context instanceof PostCardDetailActivity) {
            ((PostCardDetailActivity) context).PlayStop();
        } else if (context instanceof ClassDiaryDetailActivity) {
            ((ClassDiaryDetailActivity) context).PlayStop();
        }
        // A tap while Utils reports playing only stops, even if another row was tapped, so
        // starting that row takes a second tap. Otherwise the tapped row becomes voicePosition and
        // playback begins.
        if (Utils.isPlaying()) {// 正在播放
            if (adapterAnimationDrawable != null) {
                adapterAnimationDrawable.stop();
                setRecordAnima("0");
            }
            Utils.stop();
            notifyDataSetChanged();
        } else {
            voicePosition = curVoicePosition;
            playVoiceFunc(inPath, recordImg);
        }
    }

    private void playVoiceFunc(String inVoiceAddress, final ImageView imageView) {
        // The cache name is the URL's last segment, including its slash, URL-encoded:
        // ".../a/b.amr" gives "/b.amr", then "%2Fb.amr", appended to
        // Constant.STORAGE_RECORD_PATH_SRT. A URL without "/" makes substring(-1) throw.
        String voice_path = inVoiceAddress.substring(inVoiceAddress.lastIndexOf("/"));
        String voiceName = URLEncoder.encode(voice_path);

        // Without the storage card the tap does nothing: no playback, dialog or message.
        if (Utils.DetectionSDCardExists(context)) {
            String voiceDest = Constant.STORAGE_RECORD_PATH_SRT;
            final String downLoadVoiceFilePath = voiceDest + voiceName;

            File file = new File(voiceDest + voiceName);
            // A cached file plays at once, and readiness comes back through the handler to start
            // the animation.
            if (file.exists()) {
                Utils.playVoice(voiceDest + voiceName);
                Utils.setPreparedListener(new Utils.PreparedListener() {

                    @Override
                    public void prepared() {
                        Message msg = new Message();
                        msg.what = BABYDYNAMICDETAILS_ADAPTER_UPDATE_PLAYTIME_MSG;
                        msg.obj = imageView;
                        adapterHandler.sendMessage(msg);
                    }
                });
            } else {
                // The progress dialog is shown before the download starts and removed on both
                // success and failure. Because the messages go through the same handler in order,
                // the dismiss never runs before the dialog is created. The voice gets its cache name
                // only when its download is complete.
                adapterHandler.sendEmptyMessage(BABYDYNAMICDETAILS_ADAPTER_START_PROGRESSDIALOG_MSG);
                xinerHttp.download(inVoiceAddress, downLoadVoiceFilePath + ".tmp", true, new AjaxCallBack<File>() {

                    @Override
                    public void onLoading(long count, long current) {
                        super.onLoading(count, current);

                    }

                    @Override
                    public void onSuccess(File t) {
                        t.renameTo(new File(downLoadVoiceFilePath));
                        adapterHandler.sendEmptyMessage(BABYDYNAMICDETAILS_ADAPTER_REMOVE_PROGRESSDIALOG_MSG);
                        playPreparedRecord(imageView, downLoadVoiceFilePath);
                        super.onSuccess(t);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        adapterHandler.sendEmptyMessage(BABYDYNAMICDETAILS_ADAPTER_REMOVE_PROGRESSDIALOG_MSG);
                        // A failure shows the callback's message when there is one. The row flag
                        // stays unchanged, so nothing starts animating.
                        if (!TextUtils.isEmpty(strMsg)) Utils.showToast(context, strMsg);

                        super.onFailure(t, errorNo, strMsg);
                    }
                });
            }
        }

    }

    /**
     * Uses the same prepared-to-handler path as the cached case, but here the listener is
     * installed before playVoice is called.
     */
    private void playPreparedRecord(final ImageView imageView, String downLoadVoiceFilePath) {
        Utils.setPreparedListener(new Utils.PreparedListener() {

            @Override
            public void prepared() {
                Message msg = new Message();
                msg.what = BABYDYNAMICDETAILS_ADAPTER_UPDATE_PLAYTIME_MSG;
                msg.obj = imageView;
                adapterHandler.sendMessage(msg);
            }
        });
        Utils.playVoice(downLoadVoiceFilePath);
    }

    /**
     * Writes into the map at voicePosition. That index must exist in the current list, or get
     * throws IndexOutOfBoundsException.
     */
    private void setRecordAnima(String isPlay) {
        commentList.get(voicePosition).put(isPlayKey, isPlay);
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Listens for one fixed action string. A matching broadcast resets the animation the same
        // way stopPlay does.
        intentFilter.addAction("cn.com.whtxiner.stop_record_anima");
        context.registerReceiver(commentReceiver, intentFilter);

    }

    public void unRegistReceiver() {
        context.unregisterReceiver(commentReceiver);
    }

    private BroadcastReceiver commentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            // Ignores a null intent or one without an action; otherwise it stops the animation and
            // clears the flag if one exists, then rebinds.
            if (intent == null || TextUtils.isEmpty(intent.getAction())) return;
            if (adapterAnimationDrawable != null) {
                adapterAnimationDrawable.stop();
                setRecordAnima("0");
            }
            notifyDataSetChanged();
        }
    };
}
