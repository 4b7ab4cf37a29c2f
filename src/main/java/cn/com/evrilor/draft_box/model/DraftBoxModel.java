/*
 * Loads or deletes the current user's local diary drafts, depending on the "code" entry passed to
 * StartRequest. The outcome goes back through the inherited OnSuccessResponse or OnFailedResponse,
 * tagged with that same code. After a successful load, callers read the drafts through getList.
 */
package cn.com.evrilor.draft_box.model;

import android.content.Context;

import cn.com.evrilor.R;
import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.data_base.DiaryDraftTable;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class DraftBoxModel extends BaseModel implements DataParseInterface{

	//数据保存 List
	private List<DiaryDraftTable> draftList = new ArrayList<DiaryDraftTable>();
	//请求数据code
	private String code = "";
	//请求Context
	private Context context;
	private CacheUtil cacheUtil;

	public DraftBoxModel(Context context) {
		super(context);
		this.context = context;
		cacheUtil = new CacheUtil(0, 0, context);
	}

	// 查询或删除本地草稿
	@Override
	public void StartRequest(Map<String, Object> param) {
		String cateid = (String) param.get("cateid");
		code = (String) param.get("code");
		
		// Only this exact string selects the query branch. Any other code, including null, takes
		// the delete branch.
		if("darftBoxList".equals(code)){
			try {
					// Matches only drafts of the logged-in user in the requested category, with
					// both values quoted for SQL.
					String where = " uid = "+Utils.quote(Constant.UID)+" and cateid = "+Utils.quote(cateid);
					DiaryDraftTable diaryDraft = new DiaryDraftTable();
					// Replaces the previous list, newest first by time, so getList reflects only
					// the latest query.
					draftList = (List<DiaryDraftTable>) cacheUtil.getForWhereOrder(DiaryDraftTable.class, diaryDraft, where, " time desc");
					successResponse();
			} catch (Exception e) {
				failedResponse(0, context.getString(R.string.data_load_failed_warning));
				e.printStackTrace();
			}
		}else{
			// The "itemId" entry is cast and unboxed before the try, so it must be an Integer
			// here.
			int itemId = (Integer) param.get("itemId");
			try {
				DatabaseManager draftDb = new DatabaseManager(context);
				draftDb.getDBObj().deleteById(DiaryDraftTable.class, itemId);
				successResponse();
			} catch (Exception e) {
				failedResponse(0, "删除失败");
				e.printStackTrace();
			}
		}
	}


	// 数据解析
	@Override
	public void releaseJson(String response) {

	}

	// 请求失败
	private void failedResponse(int errorNo, String errorStrMsg) {
		try {
			OnFailedResponse(errorNo, errorStrMsg, code);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 请求成功
	private void successResponse() {
		try {
			OnSuccessResponse(code);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 对外提供get方法
	public List<DiaryDraftTable> getList() {
		return draftList;
	}

}
