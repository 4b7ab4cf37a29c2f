/*
 * Builds a placeholder letters screen: it inflates a content layout and a loading layout and hands
 * both to a LoadControlUtil, which immediately shows its "暂无数据" (no data yet) layer. The Context
 * comes from the one-argument constructor or, for the no-argument constructor, from the Activity
 * in onAttach.
 */
package cn.com.evrilor.baby_mymailbox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.evrilor.R;
import cn.com.evrilor.utils.LoadControlUtil;

/**
 * Lint check is suppressed because a constructor takes a Context, which is kept and used to
 * build views.
 */
@SuppressLint("ValidFragment")
public class OtherLetterFragment extends Fragment
{
	private View view;
	private Context context;
	private RelativeLayout contentLayout,loadingLayout;
	private LoadControlUtil loadControlUtil;
	private final int HAVE_LOG = 0x0;
	public OtherLetterFragment(Context context)
	{
		this.context = context;
	}

	public OtherLetterFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateView, so this fallback gives initView a non-null context; a
		// context passed to the constructor is kept instead.
		if (context == null) {
			context = activity;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		view = inflater.inflate(R.layout.fragment_other_letter, null);
		
		initView(view);
		initData();
		return view;
	}

	/**
	 * 初始化view
	 */
	private void initView(View view) 
	{
		contentLayout = (RelativeLayout) view.findViewById(R.id.other_letter_content_layout);
		loadingLayout = (RelativeLayout) view.findViewById(R.id.other_letter_loading_layout);
		
		loadControlUtil = new LoadControlUtil(context, contentLayout, loadingLayout,handler,HAVE_LOG);
		// Selects layer 5 with that message and an empty second string; no data request is made
		// anywhere.
		loadControlUtil.loadLayer(5, 0, "暂无数据", "");
		
	}
	/**
	 * 初始化数据
	 */
	private void initData() 
	{
	
	}
	
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			
		};
	};
}
