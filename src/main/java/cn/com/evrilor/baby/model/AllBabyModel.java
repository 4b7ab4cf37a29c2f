/*
 * Loads a paged feed into FusionListTable rows that are kept both in a public list and in a local
 * cache scoped to the current UID. loadData first reads the cache; if any rows exist it reports
 * success at once, and otherwise it calls StartRequest. StartRequest posts the paging cursor
 * (startID, startTime) and op. releaseJson turns each returned item into a row, saves it to the
 * cache, appends it to the list, and then advances the cursor and nextDataList. Callers read the
 * public fields list, startID, startTime, nextDataList and isHaveCache between calls. getCache
 * also toggles AllBabyActivity's load view through a static call.
 */
package cn.com.evrilor.baby.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.baby.activity.AllBabyActivity;
import cn.com.evrilor.baby.protocol.FusionBean;
import cn.com.evrilor.data_base.FusionListTable;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.CacheUtil;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 全宇宙家长交流
 */
public class AllBabyModel extends BaseModel implements DataParseInterface {

    private String op = "";
    /**
     * Set to "1" after a cache load, to the server's value after a page with items, and to "0"
     * after an empty page.
     */
    public String nextDataList;
     private Context context;
    private XinerHttp xinerHttp;
    /**
     * 分页起始ID和时间
     */
    public String startID = "",startTime = "";
     /**
     * 是否有缓存
      */
    public boolean isHaveCache;
    public List<FusionListTable> list;
    private List<FusionBean.FusionDateListBean> datalist;

    private FusionBean resultBean;

    private CacheUtil cacheUtil;
    /**
     * When this equals Constant.isClear, the list and the cached rows are wiped before the new
     * page is appended.
     */
    private String isClear;
    public AllBabyModel(Context context) {
    	super(context);
    	this.context = context;
        // 初始化xinerhttp
        xinerHttp = new XinerHttp(context);
        cacheUtil = new CacheUtil(0, 1, context);
        list = new ArrayList<FusionListTable>();
        resultBean = new FusionBean();
	}
    /**
     * 加载全宇宙资讯消息
     * @param param
     */
    public void loadData(Map<String, Object> param){
    	// getCache replaces the list and the cursor before the cache-or-network decision is made.
    	getCache();
    	if(isHaveCache){
    		try {
    			// The cached path reports success with an empty tag, the same tag the network path
    			// uses.
    			OnSuccessResponse("");
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}else{
    		// param is only used on the network path.
    		StartRequest(param);
    	}
    }
 	private void getCache(){
     		if (list != null) {
     			list.clear();
     		}
     		String where = "code=" + Utils.quote(Constant.UID);
     		FusionListTable fusionListTable = new FusionListTable();
     		// The where clause limits rows to the current UID; the same clause is used when the
     		// cache is deleted.
     		list = (List<FusionListTable>) cacheUtil.getCacheForWhere(FusionListTable.class,
     				fusionListTable, where);
     		if (list != null && list.size() > 0) {
     			isHaveCache = true;
     			// The cursor comes from the last cached row; with 20 cached rows, index 19
     			// supplies startID and startTime.
     			startID = list.get(list.size()-1).getFid();
     			startTime = list.get(list.size()-1).getTime();
     			nextDataList = "1";
     			AllBabyActivity.showLoadView(true);
     		} else {
     			isHaveCache = false;
     			// An empty list replaces a null or empty result so that later add calls work.
     			list = new ArrayList<FusionListTable>();
     			AllBabyActivity.showLoadView(false);
     		}
     	}


	@Override
	public void StartRequest(Map<String, Object> param) {
		// A null param keeps the current op, cursor and isClear, for example the cursor set from
		// the cache.
		if(param!=null){
     		op = (String)param.get("op");
     		startID = (String)param.get("startID");
     		startTime = (String)param.get("startTime");
     		isClear = (String)param.get("isClear");
     	}
         AjaxParams params = new AjaxParams();
         params.put(Constant.ACCESSTOKEN, Constant.KEY);
         // The paging values go into the URL query, not the posted params; only the token is in
         // the body.
         String url = Constant.HEADQUARTERS_INTERFACE + Constant.FUSION+"&bid="+Constant.BID+"&startID="+startID+"&startTime="+startTime+"&op="+op;
         xinerHttp.post(url, params, new AjaxCallBack<String>() {
 			@Override
 			public void onFailure(Throwable t, int errorNo,String strMsg) {
 				super.onFailure(t, errorNo, strMsg);
 				try {
 					OnFailedResponse(errorNo, strMsg,"");
 				} catch (JSONException e) {
 					e.printStackTrace();
 				}
 			}
 			@Override
 			public void onSuccess(String json) {
 				super.onSuccess(json);
 				releaseJson(json);
 			}
 		});
	}
	@Override
	public void releaseJson(String json) {
		try {
			Gson gson = new Gson();
			resultBean = gson.fromJson(json,FusionBean.class);
			// A null parse result, such as one from an empty body, is reported as failure with an
			// empty message.
			if(resultBean == null){
				OnFailedResponse(0, "","");
			} else {
				boolean filterResult = filterStatus(resultBean.getStatus(), resultBean.getMsg());
				if(!filterResult){
					if ("1".equals(resultBean.getStatus())) {
						// The list and cache are cleared before appending, so this request
						// replaces the feed instead of extending it.
						if(Constant.isClear.equals(isClear))
		     	   		{
							if (list != null) 
							 {list.clear();}
							 if(cacheUtil!=null){
								 String where = "code=" + Utils.quote(Constant.UID);
								 cacheUtil.dalateCacheForWhere(FusionListTable.class, where);
							 }
		     	   		}
						datalist = resultBean.getData().getDatalist();
						if (datalist != null && datalist.size() > 0) {
							for (int i = 0; i < datalist.size(); i++) {
								FusionListTable fusionListTable = new FusionListTable();
										// Setting code to the current UID is what lets getCache
										// and the delete find this row.
										fusionListTable.setCode(Constant.UID);
										fusionListTable.setFid(datalist.get(i)
												.getId());
										fusionListTable.setPid(datalist.get(i)
												.getPid());
										fusionListTable.setBid(datalist.get(i)
												.getBid());
										fusionListTable.setUid(datalist.get(i)
												.getUid());
										fusionListTable.setUname(datalist.get(i)
												.getUname());
										fusionListTable.setModule(datalist.get(i)
												.getModule());
										fusionListTable.setContent(datalist.get(i)
												.getContent());
										fusionListTable.setTime(datalist.get(i)
												.getTime());
										fusionListTable.setExplain(datalist.get(i)
												.getExplain());
										String picUrl;
										// With no attachment, module "5" uses the bid's avatar as
										// its picture and every other module gets an empty URL. An
										// attachment is resolved through getWholeResourcePath at
										// Constant.WIDTH.
										if(TextUtils.isEmpty(datalist.get(i)
												.getAttachment()))
										{
											// 无附件时，模块5用宝宝头像作图片
											if("5".equals(datalist.get(i).getModule())){
												picUrl = Utils.getAvatarUrl(context, datalist.get(i).getBid(),
														Constant.WIDTH, Constant.WIDTH);
											}else{
												picUrl = "";
											}
										}else{
											picUrl = Utils.getWholeResourcePath(context,
													datalist.get(i).getAttachment(),
													Constant.WIDTH, Constant.WIDTH);
										}
										// The aspect ratio is computed from whichever picUrl was
										// chosen, including the empty one.
										Double aspectRatio = Utils.CaptureImageAspectRatio(picUrl);
										fusionListTable.setAspectRatio(aspectRatio);
										fusionListTable.setPic(picUrl);
										fusionListTable.setSource(datalist.get(i)
												.getSource());
										String headimg = Utils.getAvatarUrl(context, datalist.get(i).getBid(),
												120, 120);
										fusionListTable.setHeadimg(headimg);
										String myTime = Utils.formatTime(datalist.get(i).getTime(),"MM月dd日"); 
										fusionListTable.setMyTime(myTime);
										fusionListTable.setBname(datalist.get(i)
												.getBname());
										// Each row is cached with Constant.EXPIRATION_TIME and
										// appended in server order, so the list and the cache hold
										// rows in the same order.
										cacheUtil.saveCache(fusionListTable,Constant.EXPIRATION_TIME);
										list.add(fusionListTable);
							}
							// The cursor moves to the last row of the whole list, which is the
							// last new item just appended.
							startID = list.get(list.size()-1).getFid();
							startTime = list.get(list.size()-1).getTime();
							nextDataList = resultBean.getData().getNextDataList();
						}else {
							// An empty page leaves startID and startTime unchanged.
							nextDataList = "0";
						}
						OnSuccessResponse("");
		
				} else {
					// A status other than "1" reports the server message.
					OnFailedResponse(0, resultBean.getMsg(),"");
				}
			}
				
			}
			
		} catch (Exception e) {
			e.fillInStackTrace();
			// The failure uses the message of whatever resultBean holds at this point.
			try {
				OnFailedResponse(0, resultBean.getMsg(),"");
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
	}
}
