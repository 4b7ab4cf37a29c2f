/*
 * Loads the user's comments page by page and collects them as row maps. StartRequest posts op and
 * startID. On success the callback empties playEvaluationList when isClean is set, and releaseJson
 * appends one map per comment. It then stores the last row's comment id in allCommentCacheIdLast
 * and the server's next-page marker in allCommentNextDataList. The list and both fields persist
 * across calls and can be read through getters once OnSuccessResponse fires with
 * evaluationContent.
 */
package cn.com.evrilor.myorder.model;

import android.content.Context;

import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.loveplay.protocol.MyEvaluationBean;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 评论内容
 */
public class EvaluationContentModel extends BaseModel implements DataParseInterface {

	private XinerHttp xinerHttp;
	
	private List<Map<String, Object>> playEvaluationList = new ArrayList<Map<String, Object>>();

	/**
	 * Row keys by position: image, title, attribute, content, time, rating, comment id and goods
	 * id; index 6 is also read back to set allCommentCacheIdLast.
	 */
	public String[] playEvaluationKey = new String[] { "img", "title","attribute","content","time","heartNum","id","goodsId" };
	
	/**
	 * 全部评价的缓存标言ID
	 */
	private String allCommentCacheIdLast="";
	
	
	/**
	 * 全部评价的下拉标示
	 */
	private String allCommentNextDataList;

	
	public EvaluationContentModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
	}
	
	public List<Map<String, Object>> getPlayEvaluationList() {
		return playEvaluationList;
	}

	public void setPlayEvaluationList(List<Map<String, Object>> playEvaluationList) {
		this.playEvaluationList = playEvaluationList;
	}
	
	public String getAllCommentCacheIdLast() {
		return allCommentCacheIdLast;
	}

	public void setAllCommentCacheIdLast(String allCommentCacheIdLast) {
		this.allCommentCacheIdLast = allCommentCacheIdLast;
	}
	
	public String getAllCommentNextDataList() {
		return allCommentNextDataList;
	}

	public void setAllCommentNextDataList(String allCommentNextDataList) {
		this.allCommentNextDataList = allCommentNextDataList;
	}

	@Override
	public void StartRequest(Map<String, Object> dataMap) {
		String op=(String)dataMap.get("op");
		// op and startID are appended to the URL unchanged; a missing entry is sent as the text
		// null.
		String startID=(String)dataMap.get("startID");
		// dataMap must hold a Boolean under isClean; a missing value throws on unboxing.
		final boolean isClean=(Boolean) dataMap.get("isClean");
		
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);

		String url = Constant.SUPERIORPRODUCT_HOSTADDRESS + "ctl=comes&act=showlist" 
			  + "&op="+op
			  + "&startID="+startID;
		xinerHttp.post(url, ajaxParams, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					OnFailedResponse(errorNo, strMsg, "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(String t) {
				
				// Clearing runs before parsing, so with isClean set the old rows are dropped even
				// if the new body then fails to parse.
				if(isClean){
					if(null!=playEvaluationList){
						playEvaluationList.clear();
					}
				}
				
				releaseJson(t);
			}
		});
	}

	@Override
	public void releaseJson(String t) {
		try {
			Gson gSon = new Gson();
			Type type = new TypeToken<MyEvaluationBean>() {
			}.getType();

			MyEvaluationBean myEvaluationBean = gSon.fromJson(t, type);

			boolean filterResult =filterStatus(myEvaluationBean.getStatus(), myEvaluationBean.getMsg());//公共处理类
			
			if(!filterResult){
				// 查询成功
				if ("1".equals(myEvaluationBean.getStatus())) {
					
					MyEvaluationBean.MyEvaluationDataBean dataBean=myEvaluationBean.getData();
					if(null==dataBean){
						// A reply without a data object is reported as a failure, and both cursor
						// fields keep their previous values.
						OnFailedResponse(0, "", "");
						return;
					}
					
					List<MyEvaluationBean.MyEvaluationDataBean.MyEvaluationListBean> listBean=dataBean.getDatalist();
					
					if(null== listBean || 0==listBean.size()){
						// An empty page clears the cursor id and sets the next-page marker to 0,
						// and success is still reported.
						allCommentCacheIdLast="";
						allCommentNextDataList="0";
					}else{
						Map<String, Object> evaluationMap;
						for (int i = 0; i < listBean.size(); i++) {
							evaluationMap = new HashMap<String, Object>();

							evaluationMap.put(playEvaluationKey[0],listBean.get(i).getCmt_thumb());	
							evaluationMap.put(playEvaluationKey[1],listBean.get(i).getCmt_name());	
							evaluationMap.put(playEvaluationKey[2],listBean.get(i).getGoods_attr());	
							evaluationMap.put(playEvaluationKey[3],listBean.get(i).getContent());	
							evaluationMap.put(playEvaluationKey[4],listBean.get(i).getAdd_time());	
							evaluationMap.put(playEvaluationKey[5],listBean.get(i).getComment_rank());	
							evaluationMap.put(playEvaluationKey[6],listBean.get(i).getComment_id());	
							evaluationMap.put(playEvaluationKey[7],listBean.get(i).getId_value());	
							
							playEvaluationList.add(evaluationMap);
						}
						
						// The cursor is read from the whole accumulated list, whose last row after
						// the append belongs to this page: with 10 old rows and 5 new ones it
						// reads index 14.
						allCommentCacheIdLast=(String)playEvaluationList.get(playEvaluationList.size()-1).get(playEvaluationKey[6]);
						allCommentNextDataList=dataBean.getNextDataList();
					}
					
					OnSuccessResponse("evaluationContent");
				} else {
					OnFailedResponse(0, "", "");
				}
			}
		} catch (Exception e) {
			try {
				OnFailedResponse(0, "", "");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

}
