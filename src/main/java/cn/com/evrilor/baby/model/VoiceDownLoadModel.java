/*
 * StartRequest pulls the address and path from param and hands the transfer to XinerHttp, then
 * returns at once. The outcome arrives later in the AjaxCallBack, which reports through two
 * private helpers that print any listener exception instead of letting it escape.
 */
package cn.com.evrilor.baby.model;

import android.content.Context;

import cn.com.evrilor.R;
import cn.com.evrilor.in.DataParseInterface;
import cn.com.evrilor.model.BaseModel;

import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.XinerHttp;

import java.io.File;
import java.util.Map;

import org.json.JSONException;

/**
 * Downloads a voice file from inVoiceAddress to voiceAbsolutePath, under a temporary name until the
 * download is complete. Results use the tag
 * "voiceDownLoad". releaseJson is empty because no JSON is involved.
 */
public class VoiceDownLoadModel extends BaseModel  implements DataParseInterface{
	private XinerHttp xinerHttp;
	private Context context;
	
	public VoiceDownLoadModel(Context context) {
		super(context);
		xinerHttp = new XinerHttp(context);
		this.context = context;
	}

	@Override
	public void StartRequest(Map<String, Object> param) {
		
		String inVoiceAddress = (String)param.get("inVoiceAddress");
		// Declared final so the anonymous callback can still use it after StartRequest has
		// returned.
		final String voiceAbsolutePath = (String)param.get("voiceAbsolutePath");
		
		xinerHttp.download(inVoiceAddress, voiceAbsolutePath + ".tmp",new AjaxCallBack<File>(){
			
			
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The library's errorNo is kept, but strMsg is replaced by the fixed
				// record-download resource text.
				failedResponse(errorNo, context.getString(R.string.record_down_lode_not));
			}

			@Override
			public void onSuccess(File t) {
				// The rename runs before super.onSuccess and successResponse, so the file is moved
				// to its final name first.
				t.renameTo(new File(voiceAbsolutePath));
				super.onSuccess(t);
				successResponse();
			}

		});
	}

	@Override
	public void releaseJson(String json) {
	}
	
	private void failedResponse(int errorNo, String msg){
		try {
			OnFailedResponse(errorNo, msg, "voiceDownLoad");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void successResponse(){
		try {
			OnSuccessResponse("voiceDownLoad");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
