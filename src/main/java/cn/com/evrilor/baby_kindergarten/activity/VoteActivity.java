/*
 * Shows one nursery's name, address and vote count, and lets the user vote for it once. onCreate
 * injects the views, initView reads the launch parameters into fields and sets up the title and
 * vote button, and initData registers this activity as the listener for the VoteModel's responses.
 * A vote tap sends the nursery id through VoteModel, and one of the two response callbacks then
 * updates the button. The back button and the back key both go through justBack, which returns
 * whether a vote was made, the list position and the new count to the opening window.
 */
package cn.com.evrilor.baby_kindergarten.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.model.VoteModel;
import cn.com.evrilor.in.ActivityInterface;
import cn.com.evrilor.in.ServerResponse;
import cn.com.evrilor.utils.MyProgressDialog;
import cn.com.evrilor.utils.MyTextView;
import cn.com.evrilor.utils.Utils;

import com.minerix.xiner.uibind.ViewInject;
import com.minerix.xiner.uibind.XinerActivity;
import com.minerix.xiner.window.XinerWindowManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class VoteActivity extends Activity implements ActivityInterface,ServerResponse{

	@ViewInject(click="VoteClick",id = R.id.title_left_imageButton)
	private ImageButton title_left_imageButton;	
	@ViewInject(id = R.id.title_main_textView)
	private MyTextView title_main_textView;
	@ViewInject(id = R.id.not_open_address)
	private MyTextView not_open_address;
	@ViewInject(click="VoteClick",id = R.id.not_open_vote_btn)
	private MyTextView not_open_vote_btn;
	
	private XinerWindowManager xinerWindowManager;
	private MyProgressDialog myProgressDialog;
	/**
	 * isVoted holds the prior vote state passed in, where "1" means already voted; it is not
	 * changed after a vote here.
	 */
	private String nid,voteNum,address,nname,isVoted;
	private VoteModel voteModel;
	/**
	 * voteNums is set only in OnSuccessResponse, so it stays 0 unless a vote succeeds on this
	 * screen.
	 */
	private int mPosition,voteNums;
	/**
	 * Set true only after a successful vote; justBack turns it into the "ok" flag for the caller.
	 */
	private boolean isVote=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote);
		XinerActivity.initInjectedView(this);
		xinerWindowManager=XinerWindowManager.create(this);
		initView();
		initData();
	}

	@Override
	public void initView() {
		Map<String, Object> map=xinerWindowManager.getIntentParam(this);
		// A missing or empty parameter becomes "", except voteNum, which becomes "0" so that
		// Integer.parseInt in OnSuccessResponse gets a number.
		if(!TextUtils.isEmpty((String) map.get("nid"))){
			nid=(String) map.get("nid");
		}else{
			nid="";
		}
		if(!TextUtils.isEmpty((String) map.get("voteNum"))){
			voteNum=(String) map.get("voteNum");
		}else{
			voteNum="0";
		}
		if(!TextUtils.isEmpty((String) map.get("address"))){
			address=(String) map.get("address");
		}else{
			address="";
		}
		if(!TextUtils.isEmpty((String) map.get("nname"))){
			nname=(String) map.get("nname");
		}else{
			nname="";
		}
		if(!TextUtils.isEmpty((String) map.get("nid"))){
			nid=(String) map.get("nid");
		}else{
			nid="";
		}
		if(!TextUtils.isEmpty((String) map.get("isVoted"))){
			isVoted=(String) map.get("isVoted");
		}else{
			isVoted="";
		}
		// mPosition must be passed as an Integer; if it is absent, unboxing the null throws a
		// NullPointerException.
		mPosition=(Integer) map.get("mPosition");
		
		title_main_textView.setVisibility(View.VISIBLE);
		title_main_textView.setText(nname);
		not_open_address.setText(address);
		if("1".equals(isVoted)){
			not_open_vote_btn.setClickable(false);
			not_open_vote_btn.setBackgroundResource(R.drawable.vote_btn_on);
		}else{
			not_open_vote_btn.setClickable(true);
			not_open_vote_btn.setBackgroundResource(R.drawable.vote_btn_off);
		}
		not_open_vote_btn.setText(voteNum);
		title_left_imageButton.setVisibility(View.VISIBLE);
		title_left_imageButton.setBackgroundResource(R.drawable.back_xiner_click_file);

	}

	@Override
	public void initData() {
		voteModel=new VoteModel(this);
		voteModel.addResponseListener(this);
		
	}

	public void VoteClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_imageButton:		
			justBack();
			break;
		case R.id.not_open_vote_btn:
			if("1".equals(isVoted)){
				Utils.showToast(this, R.string.already_voted_Str);
			}else{
				applyForAttention();
			}
			break;
		default:
			break;
		}		
	}

	// Returns the vote result and the updated count to the calling window
	private void justBack() {
		Map<String,Object> map=new HashMap<String, Object>();
		if(isVote){
			map.put("ok","ok");
		}else{
			map.put("ok","not");
		}
		map.put("mPosition", mPosition);	
		map.put("voteNums", voteNums+"");
		xinerWindowManager.WindowBackResult(this, XinerWindowManager.ANIMATION_PUSH_RIGHT_IN, XinerWindowManager.ANIMATION_PUSH_RIGHT_OUT, true, map);
	
	}
	
	/**
	 * The request sends only the nursery id, and the progress dialog stays up until one of the
	 * response callbacks dismisses it.
	 */
	private void applyForAttention(){
		showDialog();
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("nurseryId", nid);
		voteModel.StartRequest(map);
	}
	
	private void showDialog(){
		// The dialog is created on first use and reused for later requests.
		if(myProgressDialog==null){
			myProgressDialog=new MyProgressDialog(this, true);
		}
		myProgressDialog.show();
	}
	
	private void finishDialog(){
		if(myProgressDialog!=null&&myProgressDialog.isShowing()){
			myProgressDialog.dismiss();
		}
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // Handling back here and returning true stops the default finish, so the caller always
        // gets the result map.
        if(keyCode== KeyEvent.KEYCODE_BACK){
        	justBack();
            return true;  
        }  
        return super.onKeyDown(keyCode, event); 
      	
    }

	@Override
	public void OnFailedResponse(int errorNo, String strMsg, String code)
			throws JSONException {
		// For the "NetworkNotConnect" message a separate toast helper is used and the button's
		// clickable state is left as it is.
		if("NetworkNotConnect".equals(strMsg)){
			Utils.requestFailedToast(this, strMsg);		
		}else{
			Utils.showToast(this, strMsg);
			not_open_vote_btn.setClickable(true);
		}
		finishDialog();
	}

	@Override
	public void OnSuccessResponse(String code) throws JSONException {
		finishDialog();
		Utils.showToast(this, "投票成功");
		not_open_vote_btn.setClickable(false);
		// The new count comes from the count passed in, so voteNum "12" gives 13 on the button and
		// "13" in the result map.
		voteNums=Integer.parseInt(voteNum)+1;
		not_open_vote_btn.setText(voteNums+"");
		isVote=true;
		not_open_vote_btn.setBackgroundResource(R.drawable.vote_btn_on);
		
	}
}
