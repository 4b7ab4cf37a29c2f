/*
 * Fetches one user's profile archive from the server and turns it into label and value rows for
 * display, which callers read through getList. The constructor fills recordMap with a Chinese
 * label for each field key. releaseJson adds missing units to height, weight and shoe size, adds a
 * row for each non-empty field in a fixed order, then appends birthday and mobile number from
 * ContastUtil. Success and failure are reported with the tag "informArchives". Rows accumulate in
 * one list for the life of the instance.
 */
package cn.com.evrilor.family.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.evrilor.baby.protocol.MyRecordBean;
import cn.com.evrilor.family.protocol.InformArchivesAdapterBean;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;

import com.google.gson.Gson;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class InformArchivesModel extends BaseModel implements DataParseInterface
{
	
	private String uid = "";
	private Context context;
	private XinerHttp http;     //自定义http  
	/**
	 * Filled by releaseJson and returned by getList as the same object. Nothing here clears it, so
	 * each successful request on one instance appends its rows after the earlier ones.
	 */
	private List<InformArchivesAdapterBean> recordList = new ArrayList<InformArchivesAdapterBean>();
	private ContastUtil contastUtil;//查询联系人
	/**
	 * Maps each field key to its display label. A key passed to initReocrdList that is missing
	 * here gives a row whose name is null.
	 */
	private Map<String, Object> recordMap = new HashMap<String, Object>();
	
	public InformArchivesModel(Context context)
	{
		super(context);
		this.context = context;
		http = new XinerHttp(context);
		contastUtil = new ContastUtil(context);
		recordChinaMap();
	}
	@Override
	public void StartRequest(Map<String, Object> param)
	{
		// The online check runs before param is read, so an offline device fails with message
		// "NetworkNotConnect" even when param is null.
		if (!http.isOnline(context)) {
			failedResponse(0,"NetworkNotConnect");  
			return;
		}
		// uid is kept in a field because getRecordBirthTele reads it later, inside the callback.
		// It goes into the URL query string, while the post body carries only the access token.
		uid = (String) param.get("uid");
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put(Constant.ACCESSTOKEN, Constant.KEY);
		String url = Constant.HEADQUARTERS_INTERFACE + "m=users&a=archives&"+"uid="+uid;
		http.post(url, ajaxParams, new AjaxCallBack<String>() {
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				failedResponse(errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				   releaseJson(t);
			}
		});
	}

	@Override
	public void releaseJson(String json)
	{
		try{
			Gson gson = new Gson();
			MyRecordBean recordBean = gson.fromJson(json, MyRecordBean.class);
			boolean status = filterStatus(recordBean.getStatus(), recordBean.getMsg());
			// When filterStatus returns true, neither callback is fired for this reply.
			if (status) return;
			if ("1".equals(recordBean.getStatus())){
				MyRecordBean.MyRecordDataBean dataBean = recordBean.getData();
				// A status "1" reply without data still reports success, leaving the list
				// unchanged.
				if (dataBean != null) {
					
					dataBean.getUid();
					
					String height = dataBean.getHeight();
					String weight = dataBean.getWeight();
					String occupation = dataBean.getOccupation();
					String company = dataBean.getCompany();
					String constellation = dataBean.getConstellation();
					String zodiac = dataBean.getZodiac();
					String homeadress = dataBean.getHomeadress();
					String homephone = dataBean.getHomephone();
					String favorite = dataBean.getFavorite();
					String bloodtype = dataBean.getBloodtype();
					String disease = dataBean.getDisease();
					String allergic = dataBean.getAllergic();
					String dresscode = dataBean.getDresscode();
					String shoescode = dataBean.getShoescode();
					String specialty = dataBean.getSpecialty();
					String motto = dataBean.getMotto();
					String memorial = dataBean.getMemorial();
					
					// A unit is appended only when it is absent: "170" becomes "170cm", and
					// "170cm" stays as it is. Null or empty becomes "", so no row is added later.
					// Weight gets "kg" and shoe size gets "码" the same way.
					if(TextUtils.isEmpty(height)){ 
						height = ""; 
					}else if(height.contains("cm")){
						
					}else{
						height = height+"cm";
					}
					
					if(TextUtils.isEmpty(weight)){
						weight = ""; 
					}else if(weight.contains("kg")){
						
					}else{
						weight = weight+"kg";
					}
					
					if(TextUtils.isEmpty(shoescode)){
						shoescode = ""; 
					}else if(shoescode.contains("码")){
						
					}else{
						shoescode = shoescode+"码";
					}
					
					
					// The order of these calls sets the display order of the rows, and fields with
					// empty content are skipped.
					initReocrdList("height",height);
					initReocrdList("weight",weight);
					initReocrdList("occupation",occupation);
					initReocrdList("company",company);
					initReocrdList("constellation",constellation);
					initReocrdList("zodiac",zodiac);
					initReocrdList("homeadress",homeadress);
					initReocrdList("homephone",homephone);
					initReocrdList("favorite",favorite);
					initReocrdList("bloodtype",bloodtype);
					initReocrdList("disease",disease);
					initReocrdList("allergic",allergic);
					initReocrdList("dresscode",dresscode);
					initReocrdList("shoescode",shoescode);
					initReocrdList("specialty",specialty);
					initReocrdList("motto",motto);
					initReocrdList("memorial",memorial);
					
					// Birthday and mobile rows always come after the archive fields and depend
					// only on uid, not on the reply.
					getRecordBirthTele();
					
				}
				successResponse();	
			}else{
				// Any status other than "1" fails with error number 0 and an empty message.
				failedResponse(0,"");  
			}
		
		}catch(Exception e){
			failedResponse(0,"");  
			e.printStackTrace();
		}
		
	}
	
	private void initReocrdList(String reocrdName,String recordContent){
		// Null or empty content adds no row.
		if (TextUtils.isEmpty(recordContent)) {return;}
		    InformArchivesAdapterBean informArchivesAdapterBean = new InformArchivesAdapterBean();
		    informArchivesAdapterBean.setName((String)recordMap.get(reocrdName));
		    informArchivesAdapterBean.setContent(recordContent);
		    informArchivesAdapterBean.setNamecode(reocrdName);
		    recordList.add(informArchivesAdapterBean);
	}
	
	//获取生日手机号
	private void getRecordBirthTele(){
		// Both values come from ContastUtil lookups for uid. A value that is empty or exactly "0"
		// adds no row.
		String birthday = contastUtil.getContastInfo(uid,6);//生日
		String telephone = contastUtil.getContastInfo(uid, 7);//手机号
		if (!TextUtils.isEmpty(birthday) && !"0".equals(birthday)) {
		    InformArchivesAdapterBean informArchivesAdapterBean = new InformArchivesAdapterBean();
		    informArchivesAdapterBean.setName((String)recordMap.get("birthday"));
		    informArchivesAdapterBean.setContent(birthday);
		    informArchivesAdapterBean.setNamecode("birthday");
			recordList.add(informArchivesAdapterBean);
		}
		
		if (!TextUtils.isEmpty(telephone) && !"0".equals(telephone)) {
			InformArchivesAdapterBean informArchivesAdapterBean = new InformArchivesAdapterBean();
			informArchivesAdapterBean.setName((String)recordMap.get("telephone"));
			informArchivesAdapterBean.setContent(telephone);
			informArchivesAdapterBean.setNamecode("telephone");
		    recordList.add(informArchivesAdapterBean);
		}
		
	}
	private void recordChinaMap(){
		recordMap.put("height","身高：");
		recordMap.put("weight", "体重：");
		recordMap.put("occupation", "职业：");
		recordMap.put("company", "单位：");
		recordMap.put("constellation", "星座：");
		recordMap.put("zodiac", "生肖：");
		recordMap.put("homeadress", "家庭住址：");
		recordMap.put("homephone", "家庭电话：");
		recordMap.put("favorite", "兴趣爱好：");
		recordMap.put("bloodtype", "血型：");
		recordMap.put("disease", "慢性病：");
		recordMap.put("allergic", "过敏史：");
		recordMap.put("dresscode", "衣码：");
		recordMap.put("shoescode", "鞋码：");
		recordMap.put("specialty", "特长：");
		recordMap.put("motto", "座右铭：");
		recordMap.put("memorial", "纪念日：");
		recordMap.put("telephone", "手机：");
		recordMap.put("birthday", "生日：");
		
	}
	
	private void failedResponse(int errorNo,String msg){
		try
		{
			OnFailedResponse(errorNo, msg, "informArchives");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	private void successResponse(){
		try
		{
			OnSuccessResponse("informArchives");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the live list rather than a copy, so it only holds rows once the success callback
	 * has fired.
	 */
	public List<InformArchivesAdapterBean> getList(){
		return recordList;
	}
	
}
