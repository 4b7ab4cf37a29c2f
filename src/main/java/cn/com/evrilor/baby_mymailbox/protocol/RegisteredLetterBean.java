/*
 * Models the registered-letter list reply: a status and a message around a page that holds
 * letters, a next-page flag and a servertime. Each letter carries several ids, names (uname,
 * sname), a class id, a module, a showindextype, content, a time and a read flag, all as Strings
 * with getters only.
 */
package cn.com.evrilor.baby_mymailbox.protocol;

import java.util.List;

/** 挂号信列表返回数据 */
public class RegisteredLetterBean {
	private String status;
	private String msg;
	private RegisteredLetterDataBean data;

	public String getStatus() {
		return status;
	}
	public String getMsg() {
		return msg;
	}
	public RegisteredLetterDataBean getData() {
		return data;
	}

	/** 挂号信分页数据 */
	public static class RegisteredLetterDataBean {
		private List<RegisteredLetterDataListBean> datalist;
		private String nextDataList;
		/**
		 * servertime sits on the page, not on each letter, so one value covers every letter in
		 * that page.
		 */
		private String servertime;

		public List<RegisteredLetterDataListBean> getDatalist() {
			return datalist;
		}
		public String getNextDataList() {
			return nextDataList;
		}
		public String getServertime() {
			return servertime;
		}

		/** 单封挂号信 */
		public static class RegisteredLetterDataListBean {
			private String id;
			private String pid;
			private String sid;
			private String uid;
			private String cuid;
			private String groupid;
			private String uname;
			private String sname;
			private String classid;
			/**
			 * module and showindextype are free text, compared as Strings, and null when absent.
			 */
			private String module;
			private String showindextype;
			private String content;
			/**
			 * time is text; parse it before ordering letters, since "99" sorts after "100" as
			 * text.
			 */
			private String time;
			private String readstatus;

			public String getId() {
				return id;
			}
			public String getPid() {
				return pid;
			}
			public String getSid() {
				return sid;
			}
			public String getUid() {
				return uid;
			}
			public String getCuid() {
				return cuid;
			}
			public String getGroupid() {
				return groupid;
			}
			public String getUname() {
				return uname;
			}
			public String getSname() {
				return sname;
			}
			public String getClassid() {
				return classid;
			}
			public String getModule() {
				return module;
			}
			public String getShowindextype() {
				return showindextype;
			}
			public String getContent() {
				return content;
			}
			public String getTime() {
				return time;
			}
			public String getReadstatus() {
				return readstatus;
			}
		}
	}
}
