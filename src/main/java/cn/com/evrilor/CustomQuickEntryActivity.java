/*
 * Lets the user choose which of 14 fixed quick-entry tiles are selected, shown in a grid with a
 * check image on each chosen tile. initView loads the current user's saved BottomDataBean rows
 * into locationList, optionally adding a placeholder with location -1. initData then builds one
 * map per tile whose selection flag comes from that list. Tapping a tile toggles its location in
 * locationList and its flag in the map. Confirm replaces the stored rows with the first 8 or fewer
 * entries, while cancel and back leave the database alone; every exit returns an "isSave" flag
 * through justBack. onCreate must inject views and create the window manager before initView, and
 * initView must fill locationList before initData reads it.
 */
package cn.com.evrilor;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.com.evrilor.data_base.BottomDataBean;
import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义快捷入口页面
 * 
 * 
 */
public class CustomQuickEntryActivity extends BaseActivity implements
		ActivityInterface {

	/**
	 * Cancel button; the click is routed by method name to CustomQuickEntryClick, the same handler
	 * the confirm button uses.
	 */
	@ViewInject(click = "CustomQuickEntryClick", id = R.id.title_left_textView)
	private MyTextView title_left_textView;

	@ViewInject(click = "CustomQuickEntryClick", id = R.id.title_right_textButton)
	private MyTextView title_right_textButton;

	@ViewInject(id = R.id.name_title_main_textView)
	private MyTextView name_title_main_textView;

	/**
	 * Tile taps are routed by method name to CustomQuickEntryItem with the tapped grid position.
	 */
	@ViewInject(id = R.id.custom_quick_gridview, itemClick = "CustomQuickEntryItem")
	private GridView custom_quick_gridview;

	private XinerWindowManager xinerWindowManager;

	/**
	 * One map per tile, built in initData; a map's index is both the tile's grid position and the
	 * location value stored for it. The adapter holds this same list instance, so flag changes
	 * made here appear on the next redraw.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	private AdapterCustomQuickEntry adapter;

	/**
	 * Map keys for the image drawable id, the label string id and the selection flag ("1" shown,
	 * "0" not); the adapter reads the maps with this same array.
	 */
	private String[] key = { "img", "text", "isShow" };

	/**
	 * Read from the "plus_sign" intent parameter; only the value "show" adds the -1 placeholder in
	 * initView.
	 */
	private String plus_sign;

	/**
	 * "1" after confirm and "0" after cancel or back, passed to the caller by justBack.
	 */
	private String isSave;

	private LayoutInflater inflater;

	private DatabaseManager bottomDatabase;

	/**
	 * Working selection of locations, kept in memory until confirm; its order decides which
	 * entries fall within the 8 that get saved.
	 */
	private List<BottomDataBean> locationList = new ArrayList<BottomDataBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_quick_entry);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		bottomDatabase = new DatabaseManager(this);

		// Injection runs after setContentView, whose layout holds the ids named in the @ViewInject
		// fields.
		XinerActivity.initInjectedView(this);
		xinerWindowManager = XinerWindowManager.create(this);

		initView();

		initData();
	}

	@Override
	public void initView() {
		Map<String, Object> paramMap = xinerWindowManager
				.getIntentParam(CustomQuickEntryActivity.this);

		// Restricts the saved rows to the current Constant.UID.
		String where = "uid=" + Utils.quote(Constant.UID);

		plus_sign = (String) paramMap.get("plus_sign");

		// 带加号时，在末尾追加一个位置为-1的占位项
		if ("show".equals(plus_sign)) {

			// The -1 placeholder matches none of tiles 0 to 13, so it never shows a check, and it
			// stays last because new picks are inserted before the last entry: saved [2,5] becomes
			// [2,5,-1], and tapping tile 7 then gives [2,5,7,-1].
			locationList = bottomDatabase.getBDBObj().findAllByWhere(
					BottomDataBean.class, where);
			BottomDataBean bottomDataBean = new BottomDataBean();
			bottomDataBean.setLocation(-1);
			bottomDataBean.setUid(Constant.UID);

			locationList.add(bottomDataBean);

		} else {
			// 查询数据库
			locationList = bottomDatabase.getBDBObj().findAllByWhere(
					BottomDataBean.class, where);
		}

		name_title_main_textView.setVisibility(android.view.View.VISIBLE);
		name_title_main_textView.setText(R.string.custom_Str);

		title_left_textView.setVisibility(android.view.View.VISIBLE);
		title_left_textView.setText(R.string.cancel_name);

		title_right_textButton.setVisibility(android.view.View.VISIBLE);
		title_right_textButton.setText(R.string.confirm_exitStr);

	}

	@Override
	public void initData() {

		// Builds exactly 14 tile maps in index order. Each case sets an image, a label and a flag
		// taken from addLocationData for that index, so the default branch is never reached.
		for (int i = 0; i < 14; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			switch (i) {
			case 0:
				map.put(key[0], R.drawable.direct_messages_click_file);
				map.put(key[1], R.string.direct_messagesStr);
				if (addLocationData(0)) {
					map.put(key[2], "1");
				} else {
					map.put(key[2], "0");
				}
				break;

			case 1:
				map.put(key[0], R.drawable.express_mail_bottombtn_click_file);
				map.put(key[1], R.string.express_mailStr);
				if (addLocationData(1)) {
					map.put(key[2], "1");
				} else {
					map.put(key[2], "0");
				}
				break;

			case 2:
				map.put(key[0], R.drawable.today_recipe_btn_click_file);
				map.put(key[1], R.string.todayRecipe_title_textStr);
				if (addLocationData(2)) {
					map.put(key[2], "1");
				} else {
					map.put(key[2], "0");
				}
				break;

			case 3:
				map.put(key[0], R.drawable.registered_mail_btn_click_file);
				map.put(key[1], R.string.registered_mail_Str);
				if (addLocationData(3)) {
					map.put(key[2], "1");
				} else {
					map.put(key[2], "0");
				}
				break;

			case 4:
				map.put(key[0], R.drawable.class_diary_btn_click_file);
				map.put(key[1], R.string.class_diary_Str);
				if (addLocationData(4)) {
					map.put(key[2], "1");
				} else {
					map.put(key[2], "0");
				}
				break;
			case 5:
				map.put(key[0], R.drawable.class_photo_btn_click_file);
				map.put(key[1], R.string.class_photo_Str);
				if (addLocationData(5)) {
					map.put(key[2], "1");
				} else {
					map.put(key[2], "0");
				}
				break;
			case 6:
				map.put(key[0], R.drawable.curriculum_btn_click_file);
				map.put(key[1], R.string.curriculum_Str);
				if (addLocationData(6)) {
					map.put(key[2], "1");
				} else {
					map.put(key[2], "0");
				}
				break;
			case 7:
				map.put(key[0], R.drawable.parents_accompany_btn_click_file);
				map.put(key[1], R.string.parents_accompany_Str);
				if (addLocationData(7)) {
					map.put(key[2], "1");
				} else {
					map.put(key[2], "0");
				}
				break;
			case 8:
				map.put(key[0], R.drawable.to_play_btn_click_file);
				map.put(key[1], R.string.toplay_Str);
				if (addLocationData(8)) {
					map.put(key[2], "1");
				} else {
					map.put(key[2], "0");
				}
				break;
			case 9:
				//add 历史记录
				map.put(key[0], R.drawable.historical_records_btn_click_file);
				map.put(key[1], R.string.historical_records_Str);
				if (addLocationData(9)) {
					map.put(key[2], "1");
				} else {
					map.put(key[2], "0");
				}
				break;
			case 10:
				//add 亲子相书
				map.put(key[0], R.drawable.family_photo_btn_click_file);
				map.put(key[1], R.string.family_photo_Str);
				if (addLocationData(10)) {
					map.put(key[2], "1");
				} else {
					map.put(key[2], "0");
				}
				break;
			case 11:
				map.put(key[0], R.drawable.share_to_family_dynamic_select);
				map.put(key[1], R.string.share_to_family_dynamic_str);
				if (addLocationData(11)) {
					map.put(key[2], "1");
				} else {
					map.put(key[2], "0");
				}
				break;
			case 12:
				// Tile 12 reuses the class diary image with a different label.
				map.put(key[0], R.drawable.class_diary_btn_click_file);
				map.put(key[1], R.string.growth_diary_Str);
				if (addLocationData(12)) {
					map.put(key[2], "1");
				} else {
					map.put(key[2], "0");
				}
				break;
			case 13:
				//add 个人中心
				map.put(key[0], R.drawable.header_click_file);
				map.put(key[1], R.string.personal_centerStr);
				if (addLocationData(13)) {
					map.put(key[2], "1");
				} else {
					map.put(key[2], "0");
				}
				break;

			default:
				break;
			}

			list.add(map);
		}

		// The adapter gets the same list and key objects, so later put calls on these maps are
		// what it draws.
		adapter = new AdapterCustomQuickEntry(this, list, key);
		custom_quick_gridview.setAdapter(adapter);

	}

	/**
	 * 
	 * 是否已选中该位置
	 * 
	 * @param location
	 * @return
	 */
	private boolean addLocationData(int location) {
		// Linear scan that returns true if any entry in locationList has the given location; it
		// returns false on an empty list and for a location that appears nowhere.
		boolean result = false;

		for (int i = 0; i < locationList.size(); i++) {

			int l = locationList.get(i).getLocation();
			if (location == l) {
				result = true;

			}
		}

		return result;
	}

	/**
	 * 
	 * 删除
	 * 
	 * @param location
	 * @return
	 */
	private boolean delteLocationData(int location) {
		// Removes matching entries from locationList in place and reports whether any was removed,
		// which tells CustomQuickEntryItem whether a tap deselects or selects.
		boolean result = false;

		for (int i = 0; i < locationList.size(); i++) {

			int l = locationList.get(i).getLocation();
			if (location == l) {

				// 删除
				locationList.remove(i);

				result = true;
			}
		}

		return result;
	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 */
	public void CustomQuickEntryClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_textView:
			// Cancel returns "0" without touching the database, so in-memory toggles are dropped.
			isSave = "0";
			justBack();
			break;

		case R.id.title_right_textButton:
			/**
			 * 取消原来的数据
			 */
			bottomDatabase.getBDBObj().deleteAll(BottomDataBean.class);

			/**
			 * 加入现在的数据
			 */
			int maxLocation = locationList.size() < 8 ? locationList.size() : 8;
			for (int i = 0; i < maxLocation; i++) {
				// Fresh beans are saved with the current UID, copying only the location from the
				// working list.
				BottomDataBean bottomDataBean = new BottomDataBean();
				bottomDataBean.setLocation(locationList.get(i).getLocation());
				bottomDataBean.setUid(Constant.UID);
				bottomDatabase.getBDBObj().save(bottomDataBean);
			}

			isSave = "1";
			justBack();
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * CustomQuickEntryActivity item的点击事件
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public void CustomQuickEntryItem(AdapterView<?> parent, View view,
			int position, long id) {

		// 执行删除
		if (delteLocationData(position)) {
			// 删除opction 0
			list.get(position).put(key[2], "0");
		} else {

			// 判断数量是否大于8
			if (locationList.size() > 8) {
				// Adding is refused once locationList holds more than 8 entries, placeholder
				// included when present; the tile's flag is left unchanged.
				Utils.showToast(this, "最多只能选取8个");
				return;
			} else {

				// 执行添加 option 1 表示显示状态
				BottomDataBean bottomDataBean = new BottomDataBean();
				// The grid position doubles as the stored location, because tile order in initData
				// matches location numbers 0 to 13.
				bottomDataBean.setLocation(position);
				bottomDataBean.setUid(Constant.UID);
				// 加到最后一项之前
				locationList.add(locationList.size() - 1, bottomDataBean);

				// The "1" flag makes getView show the check image for this tile.
				list.get(position).put(key[2], "1");
			}

		}

		// Passes the same list back and triggers a redraw so the toggled check image updates.
		adapter.updDateLocation(list);
	}

	/**
	 * 关闭页面数据传递
	 */
	private void justBack() {
		// The result map carries only "isSave"; the screen then closes with the push-right-in and
		// push-right-out animations.
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("isSave", isSave);
		xinerWindowManager.WindowBackResult(CustomQuickEntryActivity.this,
				XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, dataMap);
	}

	/**
	 * 返回键按取消处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back acts like cancel; returning true consumes the key, so the default back handling
		// does not also run.
		case KeyEvent.KEYCODE_BACK:
			isSave = "0";
			justBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Grid adapter over the tile maps; each item shows the tile image, its label and a check image
	 * driven by the selection flag.
	 */
	private class AdapterCustomQuickEntry extends BaseAdapter {

		private Context context;

		private List<Map<String, Object>> list;

		private String[] key;

		public AdapterCustomQuickEntry(Context context,
				List<Map<String, Object>> list, String[] key) {
			this.context = context;
			this.list = list;
			this.key = key;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Swaps in the given list and asks the grid to redraw.
		 */
		public void updDateLocation(List<Map<String, Object>> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler hodler;

			// Inflates a row only when no recycled view is given, and caches its three child views
			// in a holder stored as the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_quickentry,
						null);
				hodler = new ViewHodler();
				hodler.quick_entry_img = (ImageView) convertView
						.findViewById(R.id.quick_entry_img);
				hodler.quick_entry_text = (MyTextView) convertView
						.findViewById(R.id.quick_entry_text);
				hodler.select_img = (ImageView) convertView
						.findViewById(R.id.select_img);

				convertView.setTag(hodler);
			} else {
				hodler = (ViewHodler) convertView.getTag();
			}

			// The image is applied as a background, and the label is set from a string resource
			// id, both read from the tile map.
			hodler.quick_entry_img
					.setBackgroundResource((Integer) list.get(position).get(
							key[0]));
			hodler.quick_entry_text.setText((Integer) list.get(position).get(
					key[1]));
			// Only the exact string "1" shows the check; any other value hides it with GONE.
			if ("1".equals(list.get(position).get(key[2]))) {
				hodler.select_img.setVisibility(View.VISIBLE);
			} else {
				hodler.select_img.setVisibility(View.GONE);
			}

			return convertView;
		}

		public class ViewHodler {
			private ImageView quick_entry_img;
			private MyTextView quick_entry_text;
			private ImageView select_img;
		}

	}
}
