/*
 * Plain data holder for a nested message: top-level notify, uid, rid and mod strings plus a data
 * object, which holds an identy string and a body, which in turn holds two lists of entry objects.
 * Each level has only getters and setters, with no validation or defaults, so every field stays
 * null until set. All nested classes are non-static inner classes, so each instance keeps a
 * reference to its enclosing instance and has to be created through one.
 */
package cn.com.evrilor.protocol;

import java.util.List;

public class CenterPromptBean {
	private String notify;
	private String uid;
	private String rid;
	private String mod;
	private CenterPromptDataBean data;
	public String getNotify() {
		return notify;
	}
	public void setNotify(String notify) {
		this.notify = notify;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getRid() {
		return rid;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}
	public String getMod() {
		return mod;
	}
	public void setMod(String mod) {
		this.mod = mod;
	}
	public CenterPromptDataBean getData() {
		return data;
	}
	public void setData(CenterPromptDataBean data) {
		this.data = data;
	}
	/**
	 * Non-static inner class: outside code must create it as bean.new CenterPromptDataBean(),
	 * given an existing CenterPromptBean.
	 */
	public class CenterPromptDataBean{
		private String identy;
		private CenterPromptDataBodyBean body;
		public String getIdenty() {
			return identy;
		}
		public void setIdenty(String identy) {
			this.identy = identy;
		}
		public CenterPromptDataBodyBean getBody() {
			return body;
		}
		public void setBody(CenterPromptDataBodyBean body) {
			this.body = body;
		}
		/**
		 * Also non-static and nested two levels deep, so constructing it needs a
		 * CenterPromptDataBean instance first.
		 */
		public class CenterPromptDataBodyBean{
			/**
			 * These two fields are package-private, unlike the others; both lists are null until
			 * set, so callers must check before iterating.
			 */
			List<BodyBabyBean> b;
			List<BodyFamilyBean> f;
			public List<BodyBabyBean> getB() {
				return b;
			}
			public void setB(List<BodyBabyBean> b) {
				this.b = b;
			}
			public List<BodyFamilyBean> getF() {
				return f;
			}
			public void setF(List<BodyFamilyBean> f) {
				this.f = f;
			}
			/**
			 * Entries held in list b; every field is a plain string passed through unchanged.
			 */
			public class BodyBabyBean{
				private String id;
				private String le;
				private String mm;
				public String getLe() {
					return le;
				}
				public void setLe(String le) {
					this.le = le;
				}
				public String getId() {
					return id;
				}
				public void setId(String id) {
					this.id = id;
				}
				public String getMm() {
					return mm;
				}
				public void setMm(String mm) {
					this.mm = mm;
				}
			}
			/**
			 * Entries held in list f; like BodyBabyBean it is an inner class of the body, so it
			 * needs a body instance to be created.
			 */
			public class BodyFamilyBean{
				private String id;
				private String fm;
				private String su;
				private String ac;
				private String fp;
				private String fd;
				public String getId() {
					return id;
				}
				public void setId(String id) {
					this.id = id;
				}
				public String getFm() {
					return fm;
				}
				public void setFm(String fm) {
					this.fm = fm;
				}
				public String getSu() {
					return su;
				}
				public void setSu(String su) {
					this.su = su;
				}
				public String getAc() {
					return ac;
				}
				public void setAc(String ac) {
					this.ac = ac;
				}
				public String getFp() {
					return fp;
				}
				public void setFp(String fp) {
					this.fp = fp;
				}
				public String getFd() {
					return fd;
				}
				public void setFd(String fd) {
					this.fd = fd;
				}
			}
		}
	}
	
}
