/*
 * Hosts a three-page tab strip inside a view supplied by the caller rather than a screen of its
 * own. It injects the widgets, attaches a pager adapter that builds each page fragment and keeps a
 * reference to it, and shows new-message badges. On every page change it updates the shared static
 * fields in Constant and sends a broadcast. The public methods forward refresh and reset requests
 * to the fragments that the adapter created.
 */
package cn.com.evrilor.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.evrilor.R;
import cn.com.evrilor.baby.fragment.DiaryFragment;
import cn.com.evrilor.baby.fragment.FusionFragment;
import cn.com.evrilor.baby.fragment.KindergartenFragment;
import cn.com.evrilor.baby.fragment.ReviewedFragment;
import cn.com.evrilor.baby.fragment.UnboundedKindergartenFragment;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyViewPager;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;
import cn.com.evrilor.utils.VisibleHintPagerAdapter;

import com.viewpagerindicator.TabPageIndicator;
import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;

public class BabyActivity {
	/**
	 * Tab titles; the array length sets the page count, the offscreen limit and the title index
	 * range.
	 */
	private static final String[] TAB_CONTENT = {"时光轴","幼儿园","成长日记"};
	
	@ViewInject(id = R.id.top_tab)
	private TabPageIndicator tabPageIndicator;  
	@ViewInject(id = R.id.content_viewpager)
	private MyViewPager content_viewpager;
	@ViewInject(id = R.id.kindergarten_msg_image)
	private ImageView kindergartenMsgImage;
	@ViewInject(id = R.id.fusion_msg_image)
	private ImageView fusionMsgImage;
	
	private Context context;
	private View view;
	
	KindergartenFragment kindergartenFragment ;
	UnboundedKindergartenFragment unboundedKindergartenFragment;
	FusionFragment fusionFragment;
	DiaryFragment diaryFragment;
	ReviewedFragment reviewedFragment;//审核界面
	
	/**
	 * Each call to getItem overwrites this with the name of the fragment it builds. The page-0
	 * handler sends whichever value was written last.
	 */
	private String fragmentName = "Fusion";
	/**
	 * 1 means bound, 0 means not bound and -1 means under review; getItem and onPageSelected
	 * branch on exactly these values.
	 */
	private int isBindingKindergarten;//判断当前用户是否绑定了园所
	/**
	 * Stays true until page 1 or 2 is selected. While it is true, building the diary page leaves
	 * fragmentName as "Fusion".
	 */
	private boolean isFirst = true;
	
	private final Context myContext;
	public BabyActivity(Context context, View view, FragmentManager fm, int isBinging){ 
		this.context = context;
		this.view = view;
		this.myContext =  context;
		// Shared static marker for the visible page; the listener below rewrites it on each
		// selection.
		Constant.FRAGMENT_VIEWID = "Fusion";
		isBindingKindergarten = isBinging;
		Utils.initStart(context);
		// Must run before any injected field is used below, or those fields are still null.
		XinerActivity.initInjectedView(this, view);//绑定控件
		
        FragmentAdapter adapter = new FragmentAdapter(fm);
        // A limit of 3 with only three pages keeps every page alive once it is built, so the
        // fragment fields keep pointing at live pages.
        content_viewpager.setOffscreenPageLimit(TAB_CONTENT.length);
        content_viewpager.setAdapter(adapter);
        tabPageIndicator.setViewPager(content_viewpager,0);//第二个参数当前的位置
        getTitleNum();//获取分页面新消息个数
        
        tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {

				// Each case sets TITLE_COMMON_BTN to position + 1 and broadcasts its own action.
				// Only the page-0 intent carries the "fragment" extra.
				switch(arg0){
					case 0:
						Constant.TITLE_COMMON_BTN = 1;
						Constant.FRAGMENT_VIEWID = "Fusion";
						
						Intent reductionIntent = new Intent();
						reductionIntent.putExtra("fragment", fragmentName);//设置主页面的控件
						reductionIntent.setAction(Constant.REDUCTION_MAIN_UI);
						myContext.sendBroadcast(reductionIntent);
						break;
					case 1:
						// The page 1 fragment that matches the binding state is refreshed.
						if(isBindingKindergarten == 0 && unboundedKindergartenFragment != null){
							unboundedKindergartenFragment.upData();
						}else if(isBindingKindergarten == -1 && reviewedFragment != null){
							reviewedFragment.upData();
						}else if(isBindingKindergarten == 1 && kindergartenFragment != null){
							kindergartenFragment.upData();
						}
						// The kindergarten page marks itself with an empty string.
						Constant.FRAGMENT_VIEWID = "";
						isFirst = false;
						Constant.TITLE_COMMON_BTN = 2;
						
						Intent gounIntent = new Intent();
						gounIntent.setAction(Constant.GONE_MAIN_UI);
						myContext.sendBroadcast(gounIntent);
						break;
					case 2:
						if(diaryFragment != null){
							diaryFragment.diaryUpData();
						}
						Constant.FRAGMENT_VIEWID = "GrowingDiary";//表示用户滑动到了成长日记
						isFirst = false;
						Constant.TITLE_COMMON_BTN = 3;
						
						Intent updataIntent = new Intent();
						updataIntent.setAction(Constant.UPDATA_MAIN_UI);
						myContext.sendBroadcast(updataIntent);
						break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// While dragging between pages 0 and 1, arg0 is 0. Example: dragging back from
				// page 1 turns TITLE_COMMON_BTN from 2 into 1 before onPageSelected fires. A value
				// of 3 is left unchanged.
				switch(arg0){
					case 0:
						//从幼儿园或者成长日记向左滑动
						if(Constant.TITLE_COMMON_BTN == 2){
							Constant.TITLE_COMMON_BTN = 1;
						}
						break;
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	/**
	 * 显示消息提醒
	 */
	public void getTitleNum() {
		NewMsgUtil newMsgUtil = new NewMsgUtil(context);
		
		String gartenNum =  newMsgUtil.getGartenNum(Constant.BID);//获取园所消息个数
		// The badge shows only for a non-empty count other than "0". For example, "3" shows it,
		// while null, "" or "0" hides it.
		if(!TextUtils.isEmpty(gartenNum) && !"0".equals(gartenNum)){
			kindergartenMsgImage.setVisibility(View.VISIBLE);
		}else{
			kindergartenMsgImage.setVisibility(View.GONE);
		}
		String funsion =  newMsgUtil.getNewMsg(24, Constant.BID,"1");//获取时光轴新消息个数
		if(!TextUtils.isEmpty(funsion) && !"0".equals(funsion)){
			fusionMsgImage.setVisibility(View.VISIBLE);
		}else{
			fusionMsgImage.setVisibility(View.GONE);
		}
		
		// Set only when page 1 was built in the bound state.
		if(kindergartenFragment != null ){
			kindergartenFragment.initMsgNum();
		}
	}
	
	/**
	 * 设置当前用户是否绑定了园所
	 */
	public void setIsBindingKindergarten(int isBinding) {
		// Changes only this field and does not replace a page-1 fragment that is already built. It
		// affects the refresh branch in onPageSelected and any later getItem call.
		isBindingKindergarten =  isBinding;
	}
	
	/**
	 * 重置成长日记内容
	 */
	public void GrowDiaryChange() {
		if(diaryFragment != null){
			diaryFragment.resetContent();
		}
	}
	
	/**
	 * Forwards to updataNmae, whereas updatababyName below forwards to the fragment's
	 * updataNBbayName. Both do nothing before the timeline page exists.
	 */
	public void updataNBbayName(){
		if(fusionFragment != null){
			fusionFragment.updataNmae();
			
		}
	}
	
	/**更新宝宝名称*/
	public void updatababyName(){
		if(fusionFragment != null){
			fusionFragment.updataNBbayName();
			
		}
	}
	
	/**
	 * Precondition: getItem(0) has already run, because fusionFragment is dereferenced here
	 * without a check. The same holds for the forwarding methods that follow.
	 */
	public void deleteRefresh(String id){
		fusionFragment.deleteRefresh(id);
	}
	
	public void updataRefresh(){
		fusionFragment.updataRefresh();
	}
	
	public void updataDiaryRefresh(){
		diaryFragment.upDataRefresh();
	}
	
	/**
	 * 宝宝时光轴刷新
	 */
	public void refreshData(){
		fusionFragment.refreshData();
	}

	public void addRefresh(){
		fusionFragment.addRefresh();
	}
	
	/**
	 * 设置是否允许滑动翻页
	 */
	public void setPagerScroll(boolean isScorll){
		content_viewpager.setPagingEnabled(isScorll);
	}
	
	/**
	 * 切换到成长日记
	 */
	public void justTab() {
		// Moving to index 2 makes the page-selected event reach the listener above through the
		// indicator.
		if(content_viewpager != null){
			content_viewpager.setCurrentItem(2);
		}
	}
	
	/**
	 * Builds a new fragment for each requested position and stores it in the outer fields, so the
	 * outer methods can reach the live pages.
	 */
	class FragmentAdapter extends VisibleHintPagerAdapter{
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch(position){
				case 0:
					fragmentName = "Fusion";
					fusionFragment =   new FusionFragment(context);
					return fusionFragment;//时光轴
	
				case 1:
					// Any binding value other than 1, 0 or -1 falls through to the break, and
					// getItem returns null.
					switch(isBindingKindergarten){
						case 1:
							fragmentName = "Kindergarten";
							kindergartenFragment = new KindergartenFragment(context);
							return kindergartenFragment;
						case 0:
							fragmentName = "UnboundedKindergarten";
							unboundedKindergartenFragment = new UnboundedKindergartenFragment(context);
							return unboundedKindergartenFragment;//没有绑定园所
						case -1:
							fragmentName = "reviewed";
							reviewedFragment = new ReviewedFragment(context);
							return reviewedFragment;//审核界面
					}
					break;
				case 2:
					fragmentName = "Diary";
					if(isFirst){
						fragmentName = "Fusion";
					}
					diaryFragment = new DiaryFragment(context);
					return diaryFragment;//成长日记
			}
			
			return null;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the three titles.
			return TAB_CONTENT[position % TAB_CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			// Always 3, matching the length of TAB_CONTENT.
			return TAB_CONTENT.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}
}
