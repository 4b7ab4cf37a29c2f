/*
 * Shows the draft box screen: a title bar with a back button, and a two-tab pager holding the baby
 * diary draft list and the family history draft list. onCreate sets the layout, binds the
 * annotated views, creates the window manager and then runs initView, which links the pager to its
 * tab indicator. The inner adapter keeps references to the live fragments so that onActivityResult
 * can tell both lists to reload their data after an edit. The back button and the hardware back
 * key both leave the screen through justBack.
 */
package cn.com.evrilor.draft_box.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import cn.com.evrilor.R;
import cn.com.evrilor.draft_box.fragment.BabyDiaryDraftFragment;
import cn.com.evrilor.draft_box.fragment.FamilyHistoryDraftFragment;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.utils.MyTextView;

import com.viewpagerindicator.TabPageIndicator;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

/**
 * @说明 草稿箱主界面
 */

public class DraftBoxActivtiy extends FragmentActivity implements
        ActivityInterface {
    /**
     * 标题
     */
    @ViewInject(id = R.id.title_main_textView)
    private MyTextView title_main_textView;
    /**
     * 返回按钮
     */
    @ViewInject(id = R.id.title_left_imageButton, click = "draftBoxClick")
    private ImageButton title_left_imageButton;

    /**
     * 宝宝日记草稿
     */
    private BabyDiaryDraftFragment babyDiaryDraftFragment;
    /**
     * 微史记录
     */
    private FamilyHistoryDraftFragment familyHistoryDraftFragment;

    /**
     * Created in onCreate and used only by justBack for the animated return; it is null before
     * onCreate runs.
     */
    private XinerWindowManager xinerWindowManager;

    @ViewInject(id = R.id.draft_box_content_viewpager)
    private ViewPager viewPager;

    @ViewInject(id = R.id.draft_box_top_tab)
    private TabPageIndicator tabPageIndicator;

    /**
     * Tab titles; the array length (2) is the page count, with index 0 for baby diary drafts and
     * index 1 for family history drafts.
     */
    private static final String[] CONTENT = new String[]{"宝宝日记", "微史记"};

    /**
     * Request code checked in onActivityResult; only results for code 0 refresh the draft lists.
     */
    private final int EDITE_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView runs, because initView uses the bound fields and
        // calls findViewById on this layout.
        setContentView(R.layout.activity_sraft_box);
        XinerActivity.initInjectedView(this);
        xinerWindowManager = XinerWindowManager.create(this);
        initView();
        initData();
    }

    @Override
    public void initView() {
        title_main_textView.setVisibility(View.VISIBLE);
        title_main_textView.setText("草稿箱");

        title_left_imageButton.setVisibility(View.VISIBLE);
        title_left_imageButton
                .setBackgroundResource(R.drawable.back_xiner_click_file);

        FragmentPagerAdapter adapter = new GoogleMusicAdapter(
                getSupportFragmentManager());

        ViewPager pager = (ViewPager) findViewById(R.id.draft_box_content_viewpager);
        pager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.draft_box_top_tab);
        // The pager gets its adapter before the indicator is attached, because the indicator
        // builds its tabs from the adapter's count and page titles.
        indicator.setViewPager(pager);
    }

    @Override
    public void initData() {

    }

    public void draftBoxClick(View view) {
        switch (view.getId()) {
            // 返回
            case R.id.title_left_imageButton:
                justBack();
                break;

            default:
                break;
        }
    }

    class GoogleMusicAdapter extends FragmentPagerAdapter {

        public GoogleMusicAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for
            // the position yet; position 0 gives the diary fragment and any other position gives
            // the family history fragment.
            switch (position) {
                // 宝宝日记草稿
                case 0:
                    babyDiaryDraftFragment = new BabyDiaryDraftFragment(
                            DraftBoxActivtiy.this);
                    return babyDiaryDraftFragment;
                // 微史足迹草稿
                default:
                    familyHistoryDraftFragment = new FamilyHistoryDraftFragment(
                            DraftBoxActivtiy.this);
                    return familyHistoryDraftFragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside CONTENT; for example, position 3 maps to 3 % 2
            // = 1.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The super call can return a fragment the FragmentManager restored without calling
            // getItem, so the fields are reassigned here to keep onActivityResult pointing at the
            // fragments actually shown.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                babyDiaryDraftFragment = (BabyDiaryDraftFragment) item;
            } else {
                familyHistoryDraftFragment = (FamilyHistoryDraftFragment) item;
            }
            return item;
        }
    }

    /**
     * 返回
     */
    private void justBack() {
        xinerWindowManager.WindowBack(DraftBoxActivtiy.this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For EDITE_CODE with result data, each fragment that exists is refreshed and then super
        // runs; with null data the method returns without calling super. Any other request code
        // goes straight to super.
        switch (requestCode) {
            case EDITE_CODE:
                if (data != null) {
                    if (babyDiaryDraftFragment != null) {
                        babyDiaryDraftFragment.upContentData();
                    }
                    if (familyHistoryDraftFragment != null) {
                        familyHistoryDraftFragment.upContentData();
                    }
                    break;
                }
                // no result data: skip the default handling
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish does not run and justBack
        // plays its push-right animation instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            justBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
