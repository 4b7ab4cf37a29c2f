/*
 * Loads a paged list of open-day announcements for a kindergarten and converts each entry into a
 * map keyed by openDayKey, with picture and voice attachments expanded into lists of maps.
 * StartRequest builds the query from the caller's paging values and remembers its "isClear" value
 * until the reply arrives. releaseJson then appends the new rows to openDayList, first replacing
 * the old rows when that value is "1". nextDataList holds the server's paging value and is set to
 * "0" when the data block is missing and on every failure path. Success and failure are reported
 * to BaseModel with an empty tag.
 */
package cn.com.evrilor.baby_kindergarten.model;

import android.content.Context;

import cn.com.evrilor.baby_kindergarten.protocol.YellowPagesAnnouncementBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.protocol.AttachBean;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.XinerHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/*
 * 黄页开放日
 */
public class YellowPageOpenDayModel extends BaseModel implements DataParseInterface{
	private XinerHttp xinerHttp;
	private Context context;
	public YellowPageOpenDayModel(Context context) {
		super(context);
		this.xinerHttp=new XinerHttp(context);
		this.context=context;
	}
	// 开放日
	public String nextDataList;
	/**
	 * Public and kept across requests; an adapter holding this instance sees appended pages
	 * without getting a new reference.
	 */
	public List<Map<String, Object>> openDayList = new ArrayList<Map<String, Object>>();
	/**
	 * Indexes 4 and 10 both name "type" and receive the same value, so each map has a single
	 * "type" entry.
	 */
	public String[] openDayKey = { "id", "uid", "title", "content", "type", "time", "readstatus", "pic", "voice", "video","type","applynum","category" };
	
	/**
	 * Text form of the caller's "isClear" entry; only the exact string "1" clears the list when
	 * the reply arrives.
	 */
	private String isClear;
	
	@Override
	public void StartRequest(Map<String, Object> param) {
		if(param==null){
			failedResponse();
		}else{
			// Each value goes through String.valueOf, so a missing key is sent as the text "null"
			// in the URL.
			String nid=String.valueOf(param.get("nid"));
			String op=String.valueOf(param.get("op"));
			String startID=String.valueOf(param.get("startID"));
			String startTime=String.valueOf(param.get("startTime"));
			isClear=String.valueOf(param.get("isClear"));
			
			String url=Utils.YellowPagesgetActualUrl(Constant.YELLOW_PAGES_ANNOUNCEMENT)+"&nurseryid="+nid+
					"&getOpenDay=1"+"&op="+op+"&startID="+startID+"&startTime="+startTime;

			
			// The request goes out with no body; all parameters are in the URL built above.
			xinerHttp.post(url, new AjaxCallBack<String>() {
				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				};

				@Override
				public void onSuccess(String t) {
				
					releaseJson(t);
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
			});
		}

	}

	@Override
	public void releaseJson(String json) {
		try {

			Gson gson = new Gson();
			YellowPagesAnnouncementBean announcementBean = gson.fromJson(json, YellowPagesAnnouncementBean.class);
			
			boolean filterResult = filterStatus(announcementBean.getStatus(), announcementBean.getMsg());

			if (!filterResult) {
				if ("1".equals(announcementBean.getStatus())) {
					
					YellowPagesAnnouncementBean.YellowPagesAnnouncementDataBean data = announcementBean.getData();
					// A missing data block still counts as success: paging is set to "0" and the
					// list is left as it was.
					if (data == null) {
						nextDataList="0";
						try {
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						
						nextDataList=announcementBean.getData().getNextDataList();
						
						List<YellowPagesAnnouncementBean.YellowPagesAnnouncementListBean> dataList = announcementBean.getData().getDatalist();
						
						// Clearing happens inside this check, so the old rows are replaced only
						// when the new page actually has rows.
						if(dataList!=null && dataList.size()>0){
							if(isClear.equals("1")){
								openDayList.clear();
							}
							for(int i=0;i<dataList.size();i++){
								Map<String, Object> map=new HashMap<String, Object>();
								map.put(openDayKey[0],dataList.get(i).getId());
								map.put(openDayKey[1],dataList.get(i).getUid());
								map.put(openDayKey[2],dataList.get(i).getTitle());
								map.put(openDayKey[3],dataList.get(i).getContent());
								map.put(openDayKey[4],dataList.get(i).getType());
								map.put(openDayKey[5],dataList.get(i).getTime());
								map.put(openDayKey[6],dataList.get(i).getReadstatus());
								//图片信息
								List<AttachBean> pic=dataList.get(i).getPic();
								
								List<Map<String, Object>> picList=new ArrayList<Map<String,Object>>();
								//获取展示图片
								picList = Utils.getAttachList(context,pic,200,150);
					
								map.put(openDayKey[7],picList);
								
								List<AttachBean> voice=dataList.get(i).getVoice();
								List<Map<String, Object>> voiceList=new ArrayList<Map<String,Object>>();
								
								voiceList=Utils.getAttachList(context, voice, 0, 0);
								map.put(openDayKey[8],voiceList);
								map.put(openDayKey[10],dataList.get(i).getType());
								map.put(openDayKey[11],dataList.get(i).getApplynum());
								map.put(openDayKey[12],dataList.get(i).getCategory());
								
								openDayList.add(map);
							}
							
						}
						// Reported even when the page brought no rows; callers use nextDataList to
						// tell whether more pages follow.
						try {
							OnSuccessResponse("");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {

					try {
						// A non-"1" status sets paging to "0" and passes on the server's message
						// as it is.
						nextDataList="0";
						String msg=announcementBean.getMsg();
						OnFailedResponse(0,msg, "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		} catch (Exception e) {
			// Any parse or null-access error ends here, which also sets paging to "0".
			failedResponse();
		}

	}

	/**
	 * Also sets nextDataList to "0", so it reads "0" after any failure reported through here.
	 */
	private void failedResponse() {
		try {
			nextDataList="0";
			OnFailedResponse(0, "数据加载失败", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
