/*
 * Builds a string by copying a literal character by character, then appending ".@", its first ten
 * characters and "=wht".
 */
package cn.com.evrilor.utils;

public class EncryptKey {
	
	public String getEncryptKey(){
		
		char[] padsfle = "YOUR_ENCRYPT_KEY_PLACEHOLDER".toCharArray();
		String resultString = "";
		for (int l = 0; l < padsfle.length; l++) {
			resultString += String.valueOf(padsfle[l]);
		}
		resultString += (".@" + resultString.substring(0,10) + "=wht");
		return resultString;
	}
	

}
