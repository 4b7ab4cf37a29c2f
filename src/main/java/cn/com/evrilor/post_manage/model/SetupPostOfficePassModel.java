/*
 * Registers a new baby mailbox. StartRequest sends the name, sex, birth year, month and day, city
 * id, relation and mailbox password to the add-baby endpoint, keeping name and relationStr in
 * fields. When the reply has status "1", releaseJson takes the new bid and box number from it and
 * writes the box number into the shared static Constant.BOXNUMBER. It then saves a
 * BabyListDataBaseBean through CacheUtil that combines these with the stored name and relation and
 * the uid from the "user_data" preferences. Only after that save does it report success; every
 * reported outcome uses code "1".
 */
package cn.com.evrilor.post_manage.model;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.evrilor.baby.protocol.CreatePostOfficeBean;
import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.Map;

import org.json.JSONException;

/**
 * 注册 设置邮箱密码model
 * 
 * 
 */
public class SetupPostOfficePassModel extends BaseModel implements DataParseInterface{
	
	private Context context;
	private CacheUtil cacheUtil;
	private XinerHttp xinerHttp;
	/**
	 * bid holds the new mailbox id after a successful reply. name and relationStr hold the values
	 * from the most recent StartRequest and are copied into the cached record.
	 */
	public String bid = "";
	public String relationStr = "";
	public String name = "";
	
	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public SetupPostOfficePassModel(Context context) {
		super(context);
		this.context = context;
		cacheUtil = new CacheUtil(0, 0, this.context);
		xinerHttp = new XinerHttp(context);
	}
	

	@Override
	public void StartRequest(Map<String, Object> params) {

		if (params == null) {
			failedResponse();
		} else {

			// name is kept in a field, not a local, because releaseJson needs it when the reply
			// arrives.
			name = String.valueOf(params.get("name"));
			String sex = String.valueOf(params.get("sex"));
			String outyearStr = String.valueOf(params.get("outyearStr"));
			String outMonthStr = String.valueOf(params.get("outMonthStr"));
			String outDayStr = String.valueOf(params.get("outDayStr"));
			String cityid = String.valueOf(params.get("cityid"));
			// relationStr is stored in a field for the same reason: it is both sent to the server
			// and later cached.
			relationStr = String.valueOf(params.get("relationStr"));
			String password = String.valueOf(params.get("password"));

			AjaxParams paramss = new AjaxParams();

			paramss.put("babyname", name);
			paramss.put("sex", sex);
			paramss.put("year", outyearStr);
			paramss.put("month", outMonthStr);
			paramss.put("day", outDayStr);
			paramss.put("cityid", cityid);
			paramss.put("relation", relationStr);
			// The mailbox password is sent as the form field mailpwd, in the same request as the
			// profile fields.
			paramss.put("mailpwd", password);
			paramss.put(Constant.ACCESSTOKEN, Constant.KEY);

			String url = Constant.HEADQUARTERS_INTERFACE
					+ Constant.ADD_BABY_DETAILED_DATA;

			xinerHttp.post(url, paramss, new AjaxCallBack<String>() {
				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(String t) {
					releaseJson(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					try {
						OnFailedResponse(errorNo, strMsg, "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	
	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			CreatePostOfficeBean resultBean = gson.fromJson(json,
					CreatePostOfficeBean.class);

			boolean filterResult = filterStatus(resultBean.getStatus(),
					resultBean.getMsg());
			if (!filterResult) {
				if ("1".equals(resultBean.getStatus())) {
					SharedPreferences userInfoShare = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
					// This is an empty string when no uid is saved. The value is used as both the
					// cid and the uid of the cached record.
					String user_uid = userInfoShare.getString("uid", "");
					
					bid = resultBean.getData().getBid();
					// Constant.BOXNUMBER is static, so this write replaces any earlier value and
					// is seen by every reader of that field.
					Constant.BOXNUMBER = resultBean.getData().getBoxnum();
					// Fixed values for the newly created record: status "1", admin "0", nursery id
					// "0", nursery status "0", and an empty nursery name and URL.
					String status = "1";
					String nurseryid = "0";
					String nurseryurl = "";
					String relation = relationStr;
					String nurserystatus = "0";
					String nurseryname = "";
					String admin = "0";
					String cid = user_uid;
					
					BabyListDataBaseBean babylistBean = new BabyListDataBaseBean();
					babylistBean.setBid(bid);
					babylistBean.setCid(cid);
					babylistBean.setAdmin(admin);
					babylistBean.setBname(name);
					babylistBean.setBoxnum(Constant.BOXNUMBER);
					babylistBean.setNurseryid(nurseryid);
					babylistBean.setNurseryname(nurseryname);
					babylistBean.setNurserystatus(nurserystatus);
					babylistBean.setNurseryurl(nurseryurl);
					babylistBean.setRelation(relation);
					babylistBean.setStatus(status);
					babylistBean.setUid(user_uid);
					// The save happens before OnSuccessResponse. If it, or getData on a reply
					// without data, throws, the outer catch reports failure instead of success.
					cacheUtil.saveCache(babylistBean, 0);

					try {
						OnSuccessResponse("1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						String msg = resultBean.getMsg();
						OnFailedResponse(0, msg, "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			// Covers parse errors and any exception thrown while building or saving the cached
			// record.
			failedResponse();
		}
	}

	private void failedResponse() {
		try {
			OnFailedResponse(0, "数据加载失败", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
