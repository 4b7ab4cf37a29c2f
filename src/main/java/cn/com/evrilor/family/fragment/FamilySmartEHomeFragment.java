/*
 * Shows a smart-home screen whose four tiles each open FamilyMVActivity through XinerWindowManager
 * with push-left animations. The large image is set by initData only once the view exists and the
 * page has been visible. Whichever comes second, onActivityCreated or a visible
 * setUserVisibleHint, triggers it. intentMap is the shared payload for every launch.
 */
package cn.com.evrilor.family.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.family.activity.FamilyMVActivity;

import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

/************
 * 
 * 智能eHome
 *
 */
@SuppressLint("ValidFragment")
public class FamilySmartEHomeFragment extends Fragment implements View.OnClickListener{
	private View view;
	/**
	 * windowIntent clears this after every launch, so only the first launch carries the "source"
	 * entry put in initView.
	 */
	private Map<String, Object> intentMap = new HashMap<String, Object>();
	private XinerWindowManager xinerWindowManager;
	private Context context;
	private ImageView ehome_big_img;
	/**
	 * Together with isVisibleFirst, this gates initData. After the view is created, each visible
	 * hint reloads the image.
	 */
	private boolean isCreateFirst = false;
	private boolean isVisibleFirst = false;
	public FamilySmartEHomeFragment(Context context) {
		super();
		this.context = context;
		// The context must be an Activity, because windowIntent casts it to one.
		xinerWindowManager = XinerWindowManager.create(context);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_smart_ehome, null);
		initView(view);
		isCreateFirst = true;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (isVisibleFirst) {
			initData();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			isVisibleFirst = true;
			if (isCreateFirst) {
				initData();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	private void initData() {
		// Guards against setUserVisibleHint calling this before onCreateView has found the image
		// view.
		if (ehome_big_img!=null) {
			ehome_big_img.setBackgroundResource(R.drawable.smart_ehome);
		}
	}

	private void initView(View view) {
		RelativeLayout ehomeEnergyLayout = (RelativeLayout) view.findViewById(R.id.ehome_energy_layout);
		RelativeLayout ehomeSecurityLayout = (RelativeLayout) view.findViewById(R.id.ehome_security_layout);
		RelativeLayout ehomeEnvironmentLayout = (RelativeLayout) view.findViewById(R.id.ehome_environment_layout);
		RelativeLayout ehomeApplianceLayout = (RelativeLayout) view.findViewById(R.id.ehome_appliance_layout);
		
		ehomeEnergyLayout.setOnClickListener(this);
		ehomeSecurityLayout.setOnClickListener(this);
		ehomeEnvironmentLayout.setOnClickListener(this);
		ehomeApplianceLayout.setOnClickListener(this);
		
		ehome_big_img = (ImageView) view.findViewById(R.id.ehome_big_img);
		intentMap.put("source", "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ehome_energy_layout:
			//智能能源
			windowIntent(FamilyMVActivity.class);
			break;
		case R.id.ehome_security_layout:
			//智能安防
			windowIntent(FamilyMVActivity.class);
			break;
		case R.id.ehome_environment_layout:
			//智能环境
			windowIntent(FamilyMVActivity.class);
			break;
		case R.id.ehome_appliance_layout:
			//智能家电
			windowIntent(FamilyMVActivity.class);
			break;

		default:
			break;
		}
	}
	private void windowIntent(Class<?> goalClass){
		// The last two arguments are a true flag and the shared intentMap, which is cleared right
		// after the call.
		xinerWindowManager.WindowIntentForWard((Activity) context, goalClass, XinerWindowManager.ANIMATION_PUSH_LEFT_IN, XinerWindowManager.ANIMATION_PUSH_LEFT_OUT,true,intentMap);
		intentMap.clear();
	}
}
