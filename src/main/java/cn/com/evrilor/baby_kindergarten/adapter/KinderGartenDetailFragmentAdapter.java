/*
 * Pager adapter for a kindergarten detail screen, built from a fragment manager, a context and an
 * array of tab titles. Page count and titles come from that array, while getItem builds a new
 * fragment from the position alone. Six fragment types map to positions 0 to 5.
 */
package cn.com.evrilor.baby_kindergarten.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import cn.com.evrilor.baby_kindergarten.fragment.AbstractKinderGartenFragment;
import cn.com.evrilor.baby_kindergarten.fragment.AnnouncementKinderGartenFragment;
import cn.com.evrilor.baby_kindergarten.fragment.DynamicKinderGartenFragment;
import cn.com.evrilor.baby_kindergarten.fragment.EvaluateKinderGartenFragment;
import cn.com.evrilor.baby_kindergarten.fragment.ProductionKinderGartenFragment;
import cn.com.evrilor.baby_kindergarten.fragment.RecipeKinderGartenFragment;
import cn.com.evrilor.utils.VisibleHintPagerAdapter;

/**
 * 幼儿园详情适配器<br>	
 */
public class KinderGartenDetailFragmentAdapter extends VisibleHintPagerAdapter {

    private String TAB_CONTENT[];
    private Context context;
    public KinderGartenDetailFragmentAdapter(FragmentManager fm,Context context,String TAB_CONTENT[]) {
        super(fm);
        this.context = context;
        this.TAB_CONTENT = TAB_CONTENT;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        // Each call creates a new fragment bound to the stored context. Any position outside 0 to
        // 5 returns null, so a tab array longer than six yields null pages.
        Fragment fragment =null ;
        switch (position){
            case 0://幼儿园概况
                fragment = new AbstractKinderGartenFragment(context);
                break;
            case 1://幼儿园公告
                fragment = new AnnouncementKinderGartenFragment(context);
                break;
            case 2://幼儿园宝宝动态
                fragment = new DynamicKinderGartenFragment(context);
                break;
            case 3://幼儿园食谱
                fragment = new RecipeKinderGartenFragment(context);
                break;
            case 4://幼儿园作品
                fragment = new ProductionKinderGartenFragment(context);
                break;
            case 5://幼儿园评价
                fragment = new EvaluateKinderGartenFragment(context);
                break;
        }
        return fragment;
    }


    @Override
    public CharSequence getPageTitle(int position) {//设置标题
        // The modulo keeps the index inside the array even for a position at or past its length;
        // with six tabs, position 7 gives tab 1. toUpperCase uses the default locale.
        return TAB_CONTENT[position % TAB_CONTENT.length].toUpperCase();
    }

    @Override
    public int getCount() {
        // One page per tab title.
        return TAB_CONTENT.length;
    }

}
