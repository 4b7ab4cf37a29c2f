package cn.com.evrilor.data_base;

/**
 * Plain data object holding one integer id and many String fields, each with a getter and setter
 * and no other logic. Nothing is initialised, so each String stays null until its setter runs and
 * each getter returns whatever was last stored, unchanged. Every accessor pair uses its field's
 * name as it stands, odd spellings included, so callers must match those exact names.
 */
public class MessagePromptTable {

	/**
	 * The only numeric field; every other field is a String.
	 */
	private int id;
	private String express;
	private String noticeboard;
	private String classnotice;
	private String gardennotice;
	private String redfflower;
	/**
	 * The accessors follow a different order from these declarations, for example bfCurlist's pair
	 * comes after haveXiner's and bfManage's after registmail's, so look members up by name rather
	 * than position.
	 */
	private String btrends;
	private String bfCurlist;
	private String bfManage;
	private String ftrends;
	private String mybox;
	private String massage;
	private String classdriay;
	private String code;
	private String baby;
	private String family;
	private String fgoPlay;
	private String registmail;
	private String fmicroDiary;
	private String fphoto;
	private String fbirthday;
	private String fgoodArticle;
	private String subscibe;
	private String haveXiner;
	private String bfmode;
	private String bfid;
	private String happy;
	private String workshow;
	private String babydiary;
	private String funsion;
	private String actphoto;
	private String accompany;
	private String applyUid;
	
	
	public int getId() {
		return id;
	}

	/**
	 * Setters do no validation, trimming or copying; an empty or null value is stored as given.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getExpress() {
		return express;
	}
	
	public void setExpress(String express) {
		this.express = express;
	}
	
	public String getNoticeboard() {
		return noticeboard;
	}
	
	public void setNoticeboard(String noticeboard) {
		this.noticeboard = noticeboard;
	}
	
	public String getClassnotice() {
		return classnotice;
	}
	
	public void setClassnotice(String classnotice) {
		this.classnotice = classnotice;
	}
	
	public String getGardennotice() {
		return gardennotice;
	}

	public void setGardennotice(String gardennotice) {
		this.gardennotice = gardennotice;
	}

	public String getRedfflower() {
		return redfflower;
	}
	
	public void setRedfflower(String redfflower) {
		this.redfflower = redfflower;
	}
	
	public String getBtrends() {
		return btrends;
	}
	
	public void setBtrends(String btrends) {
		this.btrends = btrends;
	}
	
	public String getFtrends() {
		return ftrends;
	}
	
	public void setFtrends(String ftrends) {
		this.ftrends = ftrends;
	}
	
	public String getMybox() {
		return mybox;
	}
	
	public void setMybox(String mybox) {
		this.mybox = mybox;
	}
	
	public String getMassage() {
		return massage;
	}
	
	public void setMassage(String massage) {
		this.massage = massage;
	}
	
	public String getClassdriay() {
		return classdriay;
	}
	
	public void setClassdriay(String classdriay) {
		this.classdriay = classdriay;
	}
	
	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public String getBaby() {
		return baby;
	}
	
	public void setBaby(String baby) {
		this.baby = baby;
	}
	
	public String getFamily() {
		return family;
	}
	
	public void setFamily(String family) {
		this.family = family;
	}
	
	public String getRegistmail() {
		return registmail;
	}
	
	public void setRegistmail(String registmail) {
		this.registmail = registmail;
	}
	
	public String getBfManage() {
		return bfManage;
	}

	public void setBfManage(String bfManage) {
		this.bfManage = bfManage;
	}

	public String getFmicroDiary() {
		return fmicroDiary;
	}

	public void setFmicroDiary(String fmicroDiary) {
		this.fmicroDiary = fmicroDiary;
	}

	public String getFgoPlay() {
		return fgoPlay;
	}
	
	public void setFgoPlay(String fgoPlay) {
		this.fgoPlay = fgoPlay;
	}
	
	public String getFphoto() {
		return fphoto;
	}
	
	public void setFphoto(String fphoto) {
		this.fphoto = fphoto;
	}
	
	public String getFbirthday() {
		return fbirthday;
	}
	
	public void setFbirthday(String fbirthday) {
		this.fbirthday = fbirthday;
	}
	
	public String getSubscibe() {
		return subscibe;
	}
	
	public void setSubscibe(String subscibe) {
		this.subscibe = subscibe;
	}
	
	public String getHaveXiner() {
		return haveXiner;
	}
	
	public void setHaveXiner(String haveXiner) {
		this.haveXiner = haveXiner;
	}
	
	public String getBfCurlist() {
		return bfCurlist;
	}

	public void setBfCurlist(String bfCurlist) {
		this.bfCurlist = bfCurlist;
	}

	public String getBfmode() {
		return bfmode;
	}
	
	public void setBfmode(String bfmode) {
		this.bfmode = bfmode;
	}
	
	public String getBfid() {
		return bfid;
	}
	
	public void setBfid(String bfid) {
		this.bfid = bfid;
	}
	
	public String getFgoodArticle() {
		return fgoodArticle;
	}
	
	public void setFgoodArticle(String fgoodArticle) {
		this.fgoodArticle = fgoodArticle;
	}
	public String getHappy() {
		return happy;
	}

	public void setHappy(String happy) {
		this.happy = happy;
	}

	public String getBabydiary() {
		return babydiary;
	}

	public void setBabydiary(String babydiary) {
		this.babydiary = babydiary;
	}

	public String getWorkshow() {
		return workshow;
	}

	public void setWorkshow(String workshow) {
		this.workshow = workshow;
	}

	public String getFunsion() {
		return funsion;
	}

	public void setFunsion(String funsion) {
		this.funsion = funsion;
	}
	
	public String getActphoto() {
		return actphoto;
	}
	
	public void setActphoto(String actphoto) {
		this.actphoto = actphoto;
	}

	public String getAccompany() {
		return accompany;
	}

	public void setAccompany(String accompany) {
		this.accompany = accompany;
	}

	public String getApplyUid() {
		return applyUid;
	}

	public void setApplyUid(String applyUid) {
		this.applyUid = applyUid;
	}
}
