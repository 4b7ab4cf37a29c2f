/*
 * Despite its name, this is a click listener and not an Activity. It wires an already-inflated
 * view that is shown when the user has no family: it sets three hint texts and routes two buttons
 * to the create-family or relevance-family screens. The constructor runs initView at once, so the
 * view must already contain all six ids. onClick casts the context, so it must be an Activity.
 */
package cn.com.evrilor.family.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.com.evrilor.R;
import cn.com.evrilor.family_manage.activity.CreateFamilyActivity;
import cn.com.evrilor.family_manage.activity.RelevanceFamilyActivity;
import cn.com.evrilor.utils.MyTextView;

import com.minerix.xiner.window.XinerWindowManager;

/***
 * 当没有家族时会添加进这里，让客户去选择
 * 
 */
public class NoFamilyActivity implements View.OnClickListener {
	/**
	 * Kept only for navigation; it is cast to Activity on each click.
	 */
	private Context context;
	private View view;
	private XinerWindowManager xinerWindowManager;
	MyTextView relevance_family_text, create_family_text, succeed_hint_bigtext,
			succeed_hint_text;

	public NoFamilyActivity(Context context, View view) {
		this.context = context;
		this.view = view;
		xinerWindowManager = XinerWindowManager.create(context);
		initView();
	}

	private void initView() {
		succeed_hint_bigtext = (MyTextView) view
				.findViewById(R.id.succeed_hint_bigtext);
		succeed_hint_text = (MyTextView) view
				.findViewById(R.id.succeed_hint_text);
		create_family_text = (MyTextView) view
				.findViewById(R.id.create_family_text);
		MyTextView create_family_office_btn = (MyTextView) view
				.findViewById(R.id.create_family_office_btn);
		// The two buttons are held only as locals. This object is their listener, which routes
		// them through onClick.
		create_family_office_btn.setOnClickListener(this);
		relevance_family_text = (MyTextView) view
				.findViewById(R.id.relevance_family_text);
		MyTextView parallel_family_office_btn = (MyTextView) view
				.findViewById(R.id.parallel_family_office_btn);
		parallel_family_office_btn.setOnClickListener(this);
		succeed_hint_bigtext.setText(R.string.succeed_hint_bigtextStr);
		create_family_text.setText(R.string.create_family_textStr);
		relevance_family_text.setText(R.string.relevance_family_textStr);

	}

	@Override
	public void onClick(View v) {
		// Both buttons open their screen with the push-left animation and the final flag true. Any
		// other id falls to default and does nothing.
		switch (v.getId()) {
		// 关联家族
		case R.id.parallel_family_office_btn:
			xinerWindowManager
					.WindowIntentForWard((Activity) context,
							RelevanceFamilyActivity.class,
							XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
							XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
			break;
		// 创建家族
		case R.id.create_family_office_btn:
			xinerWindowManager
					.WindowIntentForWard((Activity) context,
							CreateFamilyActivity.class,
							XinerWindowManager.ANIMATION_PUSH_LEFT_IN,
							XinerWindowManager.ANIMATION_PUSH_LEFT_OUT, true);
			break;
		default:
			break;
		}

	}

}
