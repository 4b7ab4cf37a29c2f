/*
 * Callback that receives the definition string the user picked.
 */
package cn.com.evrilor.in;

public interface SelectDefinitionListener {
	public void selectDefinition(String clickDefinition);
}
