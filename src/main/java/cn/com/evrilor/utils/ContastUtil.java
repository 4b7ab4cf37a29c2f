/*
 * Loads the signed-in user's contacts and orders them by pinyin spelling for display. Contacts
 * come from the local database cache when it has rows for this user, and from the server
 * otherwise. Each contact becomes a Person with a display name, avatar URL, sort letter and, from
 * the server, a birthday. Results go to a Handler as a map holding tempPersons and "ok" or "no",
 * and a letter side bar scrolls the list through the adapter. A server fetch also caches each
 * contact and syncs groups when none are cached. Search and per-uid or per-gid lookups reuse the
 * same cached lists and tables.
 */
package cn.com.evrilor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.selsabex.contact.familycontact.utils.SideBar;
import cn.com.selsabex.contact.familycontact.utils.SpellHelper;
import cn.com.evrilor.data_base.AddressContactsTable;
import cn.com.evrilor.data_base.FamilyChatListTable;
import cn.com.evrilor.data_base.FamilyGroupTable;
import cn.com.evrilor.family.adapter.CommonContactsAdapter;
import cn.com.evrilor.family.protocol.AddressBookContactsBean;
import cn.com.evrilor.family.protocol.FamilyGroupBean;
import cn.com.evrilor.family.protocol.Person;
import cn.com.evrilor.protocol.UnKnownContactBean;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ContastUtil {
	/**
	 * Full ordered contact list, built by sortIndex outside search mode. searchContacts filters
	 * from it and cancelSearch restores tempPersons from it.
	 */
	private List<Person> sortedPersons = new ArrayList<Person>();
	private LinearLayout contactIndexLayout;
	/**
	 * Maps an indexStr entry to the last position in sortedPersons whose show name equals it
	 * exactly. It is filled only by sortList.
	 */
	private Map<String, Integer> selector = new HashMap<String, Integer>();
	/**
	 * Holds 27 side-bar entries: a blank first entry, then A to Z. These are also the keys
	 * sortList looks for.
	 */
	private String[] indexStr = { " ", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };
	private boolean flag = false;
	/**
	 * True for the context-only constructor. In that mode setConstactsData and sendContastMessage
	 * do nothing, so no handler, side bar or list view is needed.
	 */
	private boolean isOnlyData = false;
	/**
	 * Chooses whether sortIndex fills searchPersons or sortedPersons. searchContacts sets it to
	 * true for a non-empty keyword and to false for an empty one.
	 */
	private boolean isSearch = false;
	private CommonContactsAdapter adapter;
	private List<Person> searchPersons = new ArrayList<Person>();
	/**
	 * This is the list put in every handler message. sortIndex, searchContacts and cancelSearch
	 * clear and refill it rather than replace it, so a map already sent holds the same object and
	 * sees later changes.
	 */
	private List<Person> tempPersons = new ArrayList<Person>();
	private int height;
	/**
	 * 消息参数
	 */
	private int CONTAST_MSG;
	/**
	 * 消息处理句柄
	 */
	private Handler handler;
	/**
	 * 上下文对象
	 */
	private Context context;
	private SideBar contactIndexSidrbar;
	/**
	 * 显示左边dialog
	 */
	private MyTextView contactsDialogText;
	/**
	 * 网络请求
	 */
	private XinerHttp xinerHttp;
	/**
	 * 用来做缓存使用
	 */
	private cn.com.evrilor.data_base.DatabaseManager contactDb;
	/**
	 * 列表控制
	 */
	private ListView listView;
	/**
	 * 过滤用户
	 */
	private String uiccode = "", myuid = "";

	/**
	 * Data-only setup: reads the signed-in uid from the user_data preferences (empty when absent)
	 * and loads nothing. It suits cache calls such as getContastInfo, writeToContact and
	 * getGroupInfo.
	 */
	public ContastUtil(Context context) {
		this.context = context;
		xinerHttp = new XinerHttp(context);
		contactDb = new cn.com.evrilor.data_base.DatabaseManager(context);
		isOnlyData = true;
		myuid = context.getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("uid",
				"");
		// Where-clause suffix that limits queries to rows tagged with this user's uid. It begins
		// with " and", so it must follow another condition.
		uiccode = " and uidcode =" + Utils.quote(myuid);
	}

	/**
	 * 
	 * @param context
	 * @param handler
	 * @param CONTAST_MSG
	 * @param contactIndexSidrbar
	 * @param contactsDialogText
	 * @param listView
	 */
	public ContastUtil(Context context, Handler handler, int CONTAST_MSG,
			SideBar contactIndexSidrbar, MyTextView contactsDialogText,
			ListView listView) {
		// Full UI setup: stores the views and handler, then starts loading at once, so the handler
		// must accept CONTAST_MSG before this constructor returns.
		this.context = context;
		this.handler = handler;
		this.listView = listView;
		isOnlyData = false;
		this.contactIndexSidrbar = contactIndexSidrbar;
		this.contactsDialogText = contactsDialogText;
		xinerHttp = new XinerHttp(context);
		contactDb = new cn.com.evrilor.data_base.DatabaseManager(context);
		this.CONTAST_MSG = CONTAST_MSG;
		myuid = context.getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("uid",
				"");
		uiccode = " and uidcode =" + Utils.quote(myuid);
		getContastsData();
	}

	/**
	 * The side-bar listener reads adapter only when a letter is touched. Loading starts in the
	 * constructor, so this must be called before the user touches the side bar.
	 */
	public void setAdapter(CommonContactsAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Builds the list from the cache only. It never reaches getGroupData, so groups are synced
	 * only after a server fetch.
	 */
	public void getContastsData() {
		// 判断是否有数据，如果有则切割，加载。否则直接请求通讯录
		try {
			List<AddressContactsTable> tableList = new ArrayList<AddressContactsTable>();
			// Reads only the rows cached for the current uid. An empty result, or any exception in
			// this block, falls through to a server fetch.
			tableList = contactDb.getDBObj().findAllByWhere(
					AddressContactsTable.class,
					"uidcode = " + Utils.quote(myuid));
			if (tableList != null && tableList.size() > 0) {
				List<Person> unSortPersons = new ArrayList<Person>();
				for (int i = 0; i < tableList.size(); i++) {
					String uid = tableList.get(i).getUid();
					// The signed-in user is left out of the list.
					if (!myuid.equals(uid)) {
						String uname = tableList.get(i).getShowname();
						String headUrl = Utils.getAvatarUrl(context, uid, 120,
								120);
						// 将中文转化为拼音
						Person p = new Person();
						// The cast keeps the low byte, and 65–90 are 'A' to 'Z'. A one-letter name
						// such as "B" becomes "B_" and is flagged as an index name, so it never
						// equals the bare key "B" that sortList matches on.
						if (!TextUtils.isEmpty(uname) && uname.length() == 1) {
							if (((byte) uname.charAt(0)) > 64
									&& ((byte) uname.charAt(0)) < 91) {
								uname = uname + "_";
								p.setShowname(uname);
								p.setIsIndexName("1");
							} else {
								p.setShowname(uname);
							}
						} else {
							p.setShowname(uname);
						}
						p.setUid(uid);
						p.setImage(headUrl);
						// The sort letter is the first character of the spelling, upper-cased: a
						// spelling starting "zh" gives "Z", and one starting with a digit gives
						// "#". An empty spelling makes substring throw, which sends the whole load
						// to getAddressBookData.
						String pingyin = SpellHelper.getSpell(uname);
						String sortString = pingyin.substring(0, 1)
								.toUpperCase();
						// 正则表达式，判断首字母是否是英文字母
						if (sortString.matches("[A-Z]")) {
							p.setSortLetters(sortString.toUpperCase());
						} else {
							p.setSortLetters("#");
						}
						unSortPersons.add(p);
					}

				}
				// Cached rows give each Person only a name, uid, avatar and sort letter; no
				// birthday or other detail is carried over here.
				setConstactsData(unSortPersons);

			} else {
				getAddressBookData();
			}
		} catch (Exception e) {
			// Any failure while reading or converting the cache is treated as an empty cache.
			getAddressBookData();
			e.printStackTrace();

		}
	}

	public void getAddressBookData() {
		// When offline, nothing is requested and no message is sent, so the handler hears nothing.
		if (xinerHttp.isOnline(context)) {
			AjaxParams params = new AjaxParams();
			// Constant.KEY is a shared static token. When it is empty it is filled from the stored
			// access token, and with no stored token the method returns without a request or a
			// message.
			if (TextUtils.isEmpty(Constant.KEY)) {
				SharedPreferences user_data = context.getSharedPreferences(
						"user_data", Context.MODE_PRIVATE);
				String key = user_data.getString("accesstoken", "");
				if (TextUtils.isEmpty(key)) {
					return;
				} else {
					Constant.KEY = key;
				}
			}
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			String url = Constant.HEADQUARTERS_INTERFACE
					+ "m=mailbox&a=getAddrList";
			// Failures send "no" to the handler.
			xinerHttp.post(url, params, new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					sendContastMessage("no");
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// A successful response may still report a failure status, which
					// releaseAddressBookJson checks.
					releaseAddressBookJson(t);
				}
			});
		}
	}

	/**
	 * Status "1" builds Persons, caches and shows them, sends "ok", then checks groups. Any other
	 * status, including "101", sends "no". An empty body parses to null in Gson, so getStatus
	 * throws and the catch also sends "no".
	 */
	protected void releaseAddressBookJson(String t) {
		try {
			Gson gson = new Gson();
			AddressBookContactsBean contactsBean = gson.fromJson(t,
					AddressBookContactsBean.class);
			if ("101".equals(contactsBean.getStatus())) {
				sendContastMessage("no");
			} else if ("1".equals(contactsBean.getStatus())) {

				List<AddressBookContactsBean.AddressBookContactsDataBean> contactsDataBean = contactsBean
						.getData();
				if (contactsDataBean != null && contactsDataBean.size() > 0) {
					List<Person> unSortPersons = new ArrayList<Person>();
					for (int i = 0; i < contactsDataBean.size(); i++) {
						String uid = contactsDataBean.get(i).getUid();
						// Entries without a uid are skipped.
						if (!TextUtils.isEmpty(uid)) {
							String username = contactsDataBean.get(i)
									.getUsername();
							String headUrl = Utils.getAvatarUrl(context, uid,
									120, 120);
							String nickname = contactsDataBean.get(i)
									.getNickname();
							String notename = contactsDataBean.get(i)
									.getFnotename();

							String year = contactsDataBean.get(i).getYear();
							String month = contactsDataBean.get(i).getMonth();
							String day = contactsDataBean.get(i).getDay();
							String telephone = contactsDataBean.get(i)
									.getTelephone();

							String showname = "";
							// Display name priority is nickname then username for the signed-in
							// user, and note name, then nickname, then username for others. A note
							// name or nickname passed over for being empty is stored as "" rather
							// than null.
							if (uid.equals(myuid)) {
								if (!TextUtils.isEmpty(nickname)) {
									showname = nickname;
								} else {
									nickname = "";
									showname = username;
								}
							} else {
								if (TextUtils.isEmpty(notename)) {
									notename = "";
									if (!TextUtils.isEmpty(nickname)) {
										showname = nickname;
									} else {
										nickname = "";
										showname = username;
									}
								} else {
									showname = notename;
								}
							}
							// 将中文转化为拼音
							Person p = new Person();

							// 在这里对生日处理
							if (!TextUtils.isEmpty(year)
									&& !TextUtils.isEmpty(month)
									&& !TextUtils.isEmpty(day)) {
								// A "0" in any part means no birthday.
								if ("0".equals(year) || "0".equals(month)
										|| "0".equals(day)) {
									p.setBirthtime("");
								} else {
									try {
										// 如果是农历，这里将不执行
										int m = Integer.parseInt(month);
										p.setIslunartime("0");
										String birthday = year + "-" + month
												+ "-" + day;
										birthday = Utils.dateToS(birthday,
												"yyyy-MM-dd");
										p.setBirthtime(birthday);
									} catch (Exception e) {
										p.setIslunartime("1");
										// 在进行农历转换操作
										ChinaDate chinaDate = new ChinaDate();
										int lyear = chinaDate.getLunarNum(
												month, 1);
										int lmonth = chinaDate.getLunarNum(day,
												1);
										String lBirthday = year + "-" + lyear
												+ "-" + lmonth;
										lBirthday = Utils.dateToS(lBirthday,
												"yyyy-MM-dd");
										p.setBirthtime(lBirthday);

										e.printStackTrace();
									}

								}

							} else {
								p.setBirthtime("");
							}

							// Applies the same one-letter rule as getContastsData. The "B_" form
							// is also what writeToContact caches, and at two characters it is not
							// suffixed again on the next cache load.
							if (!TextUtils.isEmpty(showname)
									&& showname.length() == 1) {
								if (((byte) showname.charAt(0)) > 64
										&& ((byte) showname.charAt(0)) < 91) {
									showname = showname + "_";
									p.setShowname(showname);
									p.setIsIndexName("1");
								} else {
									p.setShowname(showname);
								}
							} else {
								p.setShowname(showname);
							}
							String pinyin = SpellHelper.getSpell(showname);
							String sortString = pinyin.substring(0, 1)
									.toUpperCase();
							// 正则表达式，判断首字母是否是英文字母
							if (sortString.matches("[A-Z]")) {
								p.setSortLetters(sortString.toUpperCase());
							} else {
								p.setSortLetters("#");
							}
							p.setUid(uid);
							p.setImage(headUrl);
							p.setNickname(nickname);
							p.setFnotename(notename);
							p.setUsername(username);
							p.setTelephone(telephone);
							// Only entries with a username are listed and cached. writeToContact
							// updates the row when one already exists for this uid and user.
							if (!TextUtils.isEmpty(username)) {
								unSortPersons.add(p);
								// 缓存到本地
								writeToContact(p);
							}

						}

					}
					// In UI mode setConstactsData already sends "ok", so with entries the handler
					// receives "ok" twice. With no entries, only the following send happens.
					setConstactsData(unSortPersons);

				}
				sendContastMessage("ok");
				// Group sync starts after the contact list message has been sent.
				getGroupData();
			} else {
				TextUtils.isEmpty(contactsBean.getMsg());
				sendContastMessage("no");
			}

		} catch (Exception e) {
			sendContastMessage("no");
			e.printStackTrace();
		}

	}

	/**
	 * Requests groups from the server only when none are cached. Lookup failures are printed and
	 * nothing else happens.
	 */
	private void getGroupData() {
		// 判断本地数据库是否有群组列表，没有的话就请求数据
		List<FamilyGroupTable> groupList = new ArrayList<FamilyGroupTable>();
		try {
			groupList = contactDb.getDBObj().findAllByWhere(
					FamilyGroupTable.class,
					" uidcode=" + Utils.quote(Constant.UID));
			if (groupList == null || groupList.size() == 0) {
				getAddressGroupData();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	private void getAddressGroupData() {
		if (xinerHttp.isOnline(context)) {
			AjaxParams params = new AjaxParams();
			// Constant.KEY is already set here, because this path is reached only from
			// releaseAddressBookJson, after a request that needed the key.
			params.put(Constant.ACCESSTOKEN, Constant.KEY);
			String url = Constant.HEADQUARTERS_INTERFACE
					+ Constant.FAMILY_GROUP_LIST;
			xinerHttp.post(url, params, new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// A failed group request is ignored, and nothing is sent to the handler.
					super.onFailure(t, errorNo, strMsg);
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					releaseGroupJson(t);
				}
			});
		}
	}

	/**
	 * Status "101" hands the server message to Utils.userLogined. Status "1" upserts each group
	 * into the group table and refreshes matching chat-list rows. Other statuses do nothing.
	 */
	protected void releaseGroupJson(String t) {
		try {
			Gson gson = new Gson();
			FamilyGroupBean groupBean = gson.fromJson(t, FamilyGroupBean.class);
			if ("101".equals(groupBean.getStatus())) {
				Utils.userLogined(context, groupBean.getMsg());
			} else if ("1".equals(groupBean.getStatus())) {
				List<FamilyGroupBean.FamilyGroupDataBean> groupDataList = groupBean
						.getData();
				if (groupDataList != null && groupDataList.size() > 0) {
					for (int i = 0; i < groupDataList.size(); i++) {
						String gid = groupDataList.get(i).getId();
						String createId = groupDataList.get(i).getUid();
						String gname = groupDataList.get(i).getName();
						String gimage = groupDataList.get(i).getIcon();
						String uidExtend = groupDataList.get(i).getExtend();
						String issetname = "";
						// An empty name, or one equal to the fixed placeholder literal, is
						// replaced by a name built by Utils.getGroupName from the member list in
						// extend. issetname "0" records that the name was generated rather than
						// set.
						if ("未命名".equals(gname) || TextUtils.isEmpty(gname)) {
							gname = Utils.getGroupName(context, uidExtend);
							issetname = "0";
						} else {
							issetname = "1";
						}
						FamilyGroupTable groupTab = new FamilyGroupTable();
						groupTab.setGid(gid);
						groupTab.setName(gname);
						groupTab.setExtend(uidExtend);
						groupTab.setUid(createId);
						groupTab.setIcon(gimage);
						groupTab.setIssetname(issetname);
						groupTab.setUidcode(myuid);
						// Upsert keyed on gid for this user. This lookup sits outside the inner
						// try blocks, so an exception here stops the remaining groups, while a
						// failed save or update is printed and the loop goes on.
						List<FamilyGroupTable> groupList = contactDb
								.getDBObj().findAllByWhere(
										FamilyGroupTable.class,
										"gid = " + Utils.quote(gid) + uiccode);
						if (groupList != null && groupList.size() > 0) {
							try {
								contactDb.getDBObj().update(groupTab,
										"gid = " + Utils.quote(gid));
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try {
								contactDb.getDBObj().save(groupTab);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						// 更新群组列表信息
						FamilyChatListTable chatListTable = new FamilyChatListTable();
						// Chat-list rows are only updated here, never inserted, so a group without
						// a chat-list row gets none.
						chatListTable.setGcuid(createId);
						chatListTable.setGicon(gimage);
						chatListTable.setGuidArr(uidExtend);
						chatListTable.setGsetname(issetname);
						chatListTable.setGname(gname);
						List<FamilyChatListTable> familyList = new ArrayList<FamilyChatListTable>();
						try {
							familyList = contactDb.getDBObj().findAllByWhere(
									FamilyChatListTable.class,
									"gid = " + Utils.quote(gid) + uiccode);
							if (familyList != null && familyList.size() > 0) {
								contactDb.getDBObj().update(chatListTable,
										"gid = " + Utils.quote(gid) + uiccode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void showToast(int content) {
		Utils.showToast(context, content);
	}

	private void showToast(String content) {
		Utils.showToast(context, content);
	}

	/**
	 * 写入个人通讯录表
	 * 
	 * @param person
	 */
	public void writeToContact(Person person) {
		// 准备插入
		AddressContactsTable contactsTable = new AddressContactsTable();
		// Copies the cacheable fields. Image and sort letter are not stored; getContastsData
		// rebuilds them when the cache is read.
		contactsTable.setUid(person.getUid());
		contactsTable.setUsername(person.getUsername());
		contactsTable.setFnotename(person.getFnotename());
		contactsTable.setNickname(person.getNickname());
		contactsTable.setShowname(person.getShowname());
		contactsTable.setBirthtime(person.getBirthtime());
		contactsTable.setTelephone(person.getTelephone());
		contactsTable.setIslunar(person.getIslunartime());
		contactsTable.setUidcode(myuid);
		List<AddressContactsTable> tableList = new ArrayList<AddressContactsTable>();
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The row key is uid plus uidcode, so each signed-in user keeps a separate copy of a
		// contact.
		list.add(new BasicNameValuePair("uid", person.getUid()));
		list.add(new BasicNameValuePair("uidcode", myuid));
		// If the lookup throws, tableList stays the empty list and the row is saved as new.
		try {
			tableList = contactDb.getDBObj().findAllByWhere(
					AddressContactsTable.class, list);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {

			if (tableList != null && tableList.size() > 0) {
				contactDb.getDBObj().update(contactsTable, list);
			} else {
				contactDb.getDBObj().save(contactsTable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 清除联系人数据
	 */

	public void removContact() {
		// Deletes every cached contact row for all uidcodes, not just the current user's, so the
		// next getContastsData goes to the server.
		try {
			contactDb.getDBObj().deleteAll(AddressContactsTable.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化数据
	 */
	public void setConstactsData(final List<Person> sortedPersons) {
		// In data-only mode the list is neither sorted nor shown.
		if (!isOnlyData) {
			// The parameter shadows the sortedPersons field. sortIndex reads the parameter and
			// writes the field, or searchPersons during a search.
			sortIndex(sortedPersons);
			contactIndexSidrbar.setTextView(contactsDialogText, indexStr);
			contactIndexSidrbar
					.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

						@Override
						public void onTouchingLetterChanged(String s) {
							// 该字母首次出现的位置
							int position = adapter.getPositionForSection(s
									.charAt(0));
							// A position of -1 leaves the list where it is.
							if (position != -1) {
								listView.setSelection(position);
							}
						}
					});
			sendContastMessage("ok");
		}
	}

	/**
	 * 为indexList 注册映射关系
	 */
	public void sortList(List<Person> sortedPersons) {
		// Sorts in place and keeps that same list object in the field.
		this.sortedPersons = listsSort(sortedPersons);
		for (int j = 0; j < indexStr.length; j++) {
			// Later matches overwrite earlier ones, so each key maps to the last row whose show
			// name equals it exactly. Suffixed names such as "B_" never match.
			for (int i = 0; i < this.sortedPersons.size(); i++) {
				if ((this.sortedPersons.get(i).getShowname())
						.equals(indexStr[j])) {
					selector.put(indexStr[j], i);
				}
			}
		}
		// The message still carries tempPersons, which this method does not change.
		sendContastMessage("ok");
	}

	private List<Person> listsSort(List<Person> list) {
		// Compares only the first character of each upper-cased show name, using the
		// Chinese-locale Collator. Collections.sort is stable, so names with the same first
		// character keep their input order. A null name returns 0, and an empty one throws inside
		// the try and also yields 0.
		Collections.sort(list, new Comparator<Person>() {
			public int compare(Person o1, Person o2) {
				int num = 0;
				try {
					if (o1.getShowname() == null) {
						return 0;
					}
					if (o2.getShowname() == null) {
						return 0;
					}
					try {
						// 使用这个作为比较器来判断中文
						if (o1.getShowname() == null
								|| o2.getShowname() == null)
							return num;
						Collator ca = Collator.getInstance(Locale.CHINA);
						String name1 = o1.getShowname().toString().toUpperCase()
								.substring(0, 1);
						String name2 = o2.getShowname().toString().toUpperCase()
								.substring(0, 1);
						num = ca.compare(name1, name2);
					} catch (Exception ne) {
						ne.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return num;
			}
		});
		return list;
	}

	/**
	 * The payload maps "sortedPersons" to tempPersons and "resultCode" to "ok" or "no", and what
	 * is CONTAST_MSG. Nothing is sent in data-only mode.
	 */
	private void sendContastMessage(String str) {
		if (!isOnlyData) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("sortedPersons", tempPersons);
			data.put("resultCode", str);
			Message msg = new Message();
			msg.obj = data;
			msg.what = CONTAST_MSG;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Orders persons by spelling into sortedPersons, or into searchPersons during a search, then
	 * copies the result into tempPersons. It also sets pinYinName on each person in the input
	 * list.
	 */
	public void sortIndex(List<Person> persons) {
		// Each index key is the first initial of a trimmed name, or the whole name when no initial
		// comes back. The TreeSet drops duplicate keys.
		TreeSet<String> indexSet = new TreeSet<String>();
		PinyinHelper.toHanyuPinyinStringArray('c');
		String[] pinYinNames;
		String name;
		String indexName;
		for (Person person : persons) {
			name = person.getShowname();
			indexName = name.trim();
			String index = SpellHelper.getChineseInitials(indexName);
			if (TextUtils.isEmpty(index)) {
				indexSet.add(name);
			} else {
				indexSet.add(index.substring(0, 1));
			}
		}
		// Index keys and spellings share one array so that one case-insensitive sort orders them
		// together.
		String[] allNameString = new String[persons.size() + indexSet.size()];

		int i = 0;
		for (String string : indexSet) {
			allNameString[i] = string;
			i++;
		}

		pinYinNames = new String[persons.size()];
		for (int j = 0; j < persons.size(); j++) {
			name = persons.get(j).getShowname();
			persons.get(j).setPinYinName(SpellHelper.getSpell(name.trim()));
			pinYinNames[j] = SpellHelper.getSpell(name.trim());
		}

		System.arraycopy(pinYinNames, 0, allNameString, indexSet.size(),
				pinYinNames.length);
		// Example: spellings "wangwei", "lina" and "Liming" with keys "L" and "W" sort to L, lina,
		// Liming, W, wangwei. The keys match no spelling and add no rows, so the list becomes
		// lina, Liming, wangwei.
		Arrays.sort(allNameString, String.CASE_INSENSITIVE_ORDER);
		List<String> allNameList = new ArrayList<String>();
		for (int k = 0; k < allNameString.length; k++) {
			// Dropping repeats matters: two people with the same spelling both match one entry,
			// and a repeated entry would add them again. Null or empty entries become the fixed
			// fallback text.
			if (!allNameList.contains(allNameString[k])) {
				if (TextUtils.isEmpty(allNameString[k])) {
					allNameString[k] = "未知";
				}
				allNameList.add(allNameString[k]);
			}
		}
		String[] allNames = allNameList.toArray(new String[allNameList.size()]);

		// Only the list for the current mode is cleared and refilled. In search mode sortedPersons
		// stays untouched, which searchContacts relies on.
		if (isSearch) {
			if (null != searchPersons && searchPersons.size() > 0) {
				searchPersons.clear();
			}
		} else {
			if (null != sortedPersons && sortedPersons.size() > 0) {
				sortedPersons.clear();
			}
		}

		for (int m = 0; m < allNames.length; m++) {
			if (allNames[m].length() > 0) {
				for (int l = 0; l < persons.size(); l++) {
					String uid = "";
					// Each match is copied with only name, uid, image, num, spelling, index flag
					// and sort letter. Nickname, note name, username, phone and birthday are not
					// carried over.
					if (allNames[m].equals(persons.get(l).getPinYinName())) {
						Person p = new Person();
						name = persons.get(l).getShowname();
						indexName = persons.get(l).getIsIndexName();
						uid = persons.get(l).getUid();
						p.setShowname(name);
						p.setUid(uid);
						p.setImage(persons.get(l).getImage());
						p.setNum(persons.get(l).getNum());
						p.setPinYinName(persons.get(l).getPinYinName());

						p.setIsIndexName(indexName);
						p.setSortLetters(persons.get(l).getSortLetters());
						// 过滤掉自己
						if (!myuid.equals(uid)) {
							if (isSearch) {
								searchPersons.add(p);
							} else {
								sortedPersons.add(p);
							}
						}

					}
				}
			} else {
				Person p = new Person();
				p.setShowname(allNames[m]);
				if (isSearch) {
					searchPersons.add(p);
				} else {
					sortedPersons.add(p);
				}

			}
		}
		// tempPersons is refilled in place, so any map sent earlier now holds the new rows.
		if (null != tempPersons) {
			tempPersons.clear();
		}
		if (isSearch) {
			tempPersons.addAll(searchPersons);
		} else {
			tempPersons.addAll(sortedPersons);
		}

	}

	/**
	 * 搜索功能
	 * 
	 * @param keyWord
	 */
	public void searchContacts(String keyWord) {
		// Clearing first means each keyword is matched against the full sortedPersons list, not
		// the previous result.
		searchPersons.clear();
		if (!TextUtils.isEmpty(keyWord)) {
			isSearch = true;
			for (int i = 0; i < sortedPersons.size(); i++) {
				String name = sortedPersons.get(i).getShowname();
				String pinyin = SpellHelper.getSpell(name);
				// A match is a case-insensitive substring of the show name or of its spelling. For
				// example, keyword "li" matches "Liming" and any Chinese name whose spelling
				// contains "li".
				if (name.toUpperCase().indexOf(keyWord.toString().toUpperCase()) != -1
						|| pinyin.toUpperCase().indexOf(
								keyWord.toString().toUpperCase()) != -1) {
					searchPersons.add(sortedPersons.get(i));
				}
			}
			if (searchPersons.size() > 0) {
				// sortIndex 会清空 searchPersons，所以传入副本
				setConstactsData(new ArrayList<Person>(searchPersons));
			} else {
				// With no match, an empty list still goes through setConstactsData. In UI mode
				// that empties tempPersons and sends "ok", so the view shows nothing.
				List<Person> persons = new ArrayList<Person>();
				setConstactsData(persons);
			}
		} else {
			// An empty keyword leaves search mode and sends the full list again.
			isSearch = false;
			if (null != tempPersons) {
				tempPersons.clear();
			}
			tempPersons.addAll(sortedPersons);
			sendContastMessage("ok");

		}

	}

	/**
	 * 取消搜索
	 */
	public void cancelSearch() {
		// Shows the full list again but leaves isSearch unchanged; only searchContacts with an
		// empty keyword clears it.
		if (null != tempPersons) {
			tempPersons.clear();
		}
		tempPersons.addAll(sortedPersons);
		sendContastMessage("ok");
	}

	/**
	 * 根据uid查询对应人的相关信息
	 * 
	 * @param uid
	 * @param mode
	 *            1：显示名，2：备注名，3：昵称，4：账号，5：查询生日，6：查询生日显示文字，7：电话
	 * @return
	 */
	public String getContastInfo(String uid, int mode) {
		// Returns "" when no cached row exists for uid under the current user or when any step
		// throws. An unknown mode returns the show name.
		String result = "";
		try {
			List<AddressContactsTable> contactList = new ArrayList<AddressContactsTable>();
			contactList = contactDb.getDBObj().findAllByWhere(
					AddressContactsTable.class,
					" uid = " + Utils.quote(uid) + uiccode);
			if (contactList != null && contactList.size() > 0) {
				switch (mode) {
				case 1:
					result = contactList.get(0).getShowname();
					break;
				case 2:
					result = contactList.get(0).getFnotename();
					break;
				case 3:
					result = contactList.get(0).getNickname();
					break;
				case 4:
					result = contactList.get(0).getUsername();
					break;
				case 5:
					String islunar = contactList.get(0).getIslunar();
					String times = contactList.get(0).getBirthtime();
					// Lunar birthdays are stored as a lunar yyyy-MM-dd. The three parts are read
					// back with Utils.formatTime and converted by ChinaDate.getSolarDate, whose
					// array is read as year, month, day.
					if ("1".equals(islunar)) {
						// 将阴历转成阳历
						ChinaDate chinaDate = new ChinaDate();
						int lyear = Integer.parseInt(Utils.formatTime(times,
								"yyyy"));
						int lmonth = Integer.parseInt(Utils.formatTime(times,
								"MM"));
						int lday = Integer.parseInt(Utils.formatTime(times,
								"dd"));
						int[] sloar = chinaDate.getSolarDate(lyear, lmonth,
								lday);
						String solar = sloar[0] + "-" + sloar[1] + "-"
								+ sloar[2];
						result = Utils.dateToS(solar, "yyyy-MM-dd");
					} else {
						result = times;
					}
					break;

				case 6:
					String lunar = contactList.get(0).getIslunar();
					String birthTime = contactList.get(0).getBirthtime();
					ChinaDate chinaDate = new ChinaDate();
					// Lunar text joins the lunar year with month and day text from
					// getLunarChainDate, called with 1 for the month and 2 for the day. A solar
					// date is formatted with a year-month-day pattern.
					if ("1".equals(lunar)) {
						int lyears = Integer.parseInt(Utils.formatTime(
								birthTime, "yyyy"));
						int lmonths = Integer.parseInt(Utils.formatTime(
								birthTime, "MM"));
						int ldays = Integer.parseInt(Utils.formatTime(
								birthTime, "dd"));
						String clmonth = chinaDate.getLunarChainDate(lmonths, 1);
						String clday = chinaDate.getLunarChainDate(ldays, 2);
						result = "农历" + lyears + "年" + clmonth + clday;
					} else {
						result = Utils.formatTime(birthTime, "yyyy年MM月dd日");
					}
					break;

				case 7:
					result = contactList.get(0).getTelephone();
					break;

				default:
					result = contactList.get(0).getShowname();
					break;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * There is no online check here. The uid goes into the URL query, and a failed request is
	 * ignored.
	 */
	public void getNewContacts(final String uid) {
		AjaxParams params = new AjaxParams();
		params.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.HEADQUARTERS_INTERFACE
				+ Constant.FAMILY_GET_UNKNOWN_CONTACTS + "uid=" + uid;
		xinerHttp.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				releaseUnKnownJons(t, uid);
			}
		});
	}

	/**
	 * Only status "1" is handled. It builds one Person and caches it through writeToContact when
	 * it has a username. Nothing is shown or sent to the handler, and the uid argument, not the
	 * response, keys the row.
	 */
	protected void releaseUnKnownJons(String unknownJson, String uid) {
		try {
			Gson gson = new Gson();
			UnKnownContactBean contactsBean = gson.fromJson(unknownJson,
					UnKnownContactBean.class);

			if (!"101".equals(contactsBean.getStatus())
					&& "1".equals(contactsBean.getStatus())) {
				UnKnownContactBean.UnKnownContactDataBean contactsDataBean = contactsBean
						.getData();
				List<Person> unSortPersons = new ArrayList<Person>();
				String username = contactsDataBean.getUsername();
				String nickname = contactsDataBean.getNickname();
				String notename = contactsDataBean.getFnotename();

				String year = contactsDataBean.getYear();
				String month = contactsDataBean.getMonth();
				String day = contactsDataBean.getDay();
				String telephone = contactsDataBean.getTelephone();

				String showname = "";
				// Priority is note name, then nickname, then username, with no special case for
				// the signed-in user.
				if (TextUtils.isEmpty(notename)) {
					if (TextUtils.isEmpty(nickname)) {
						showname = username;
					} else {
						showname = nickname;
					}
				} else {
					showname = notename;
				}
				// 将中文转化为拼音
				Person p = new Person();

				// 在这里对生日处理
				if (TextUtils.isEmpty(year) || TextUtils.isEmpty(month)
						|| TextUtils.isEmpty(day)) {
					p.setBirthtime("");
				} else {
					if ("0".equals(year) || "0".equals(month)
							|| "0".equals(day)) {
						p.setBirthtime("");
					} else {
						// 有数字就是阳历
						try {
							// 如果是农历，这里将不执行
							int m = Integer.parseInt(month);
							// Reached only when the month parsed as a number. The same solar/lunar
							// rule as releaseAddressBookJson applies.
							p.setIslunartime("0");
							String birthday = year + "-" + month + "-" + day;
							birthday = Utils.dateToS(birthday, "yyyy-MM-dd");
							p.setBirthtime(birthday);
						} catch (Exception e) {
							p.setIslunartime("1");
							// 在进行农历转换操作
							ChinaDate chinaDate = new ChinaDate();
							int lyear = chinaDate.getLunarNum(month, 1);
							int lmonth = chinaDate.getLunarNum(day, 1);
							String lBirthday = year + "-" + lyear + "-"
									+ lmonth;
							lBirthday = Utils.dateToS(lBirthday, "yyyy-MM-dd");
							p.setBirthtime(lBirthday);

							e.printStackTrace();

						}

					}
				}
				// Applies the same one-letter rule as the other builders before caching.
				if (!TextUtils.isEmpty(showname) && showname.length() == 1) {
					if (((byte) showname.charAt(0)) > 64
							&& ((byte) showname.charAt(0)) < 91) {
						showname = showname + "_";
						p.setShowname(showname);
						p.setIsIndexName("1");
					} else {
						p.setShowname(showname);
					}
				} else {
					p.setShowname(showname);
				}
				p.setUid(uid);
				p.setNickname(nickname);
				p.setFnotename(notename);
				p.setUsername(username);
				p.setTelephone(telephone);
				if (!TextUtils.isEmpty(username)) {
					unSortPersons.add(p);
					// 缓存到本地
					writeToContact(p);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 根据GID获取群相关信息
	 * 
	 * @param gid
	 * @return
	 */

	public FamilyGroupTable getGroupInfo(String gid) {
		// Returns the first cached group row for gid under the current user, or null when none
		// exists or the query throws.
		FamilyGroupTable groupTab = new FamilyGroupTable();
		List<FamilyGroupTable> groupList = new ArrayList<FamilyGroupTable>();
		try {
			groupList = contactDb.getDBObj().findAllByWhere(
					FamilyGroupTable.class,
					"gid = " + Utils.quote(gid) + uiccode);
			if (groupList != null && groupList.size() > 0) {
				groupTab = groupList.get(0);
			} else {
				groupTab = null;
			}
		} catch (Exception e) {
			groupTab = null;
			e.printStackTrace();
		}
		return groupTab;
	}
}
