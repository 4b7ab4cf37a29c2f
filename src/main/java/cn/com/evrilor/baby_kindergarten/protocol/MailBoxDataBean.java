package cn.com.evrilor.baby_kindergarten.protocol;

import java.io.Serializable;

/**
 * 邮局下的一个邮箱
 */
public class MailBoxDataBean implements Serializable {

}
