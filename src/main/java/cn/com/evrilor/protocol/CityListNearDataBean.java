/*
 * Holds one cityDataBean and one provinceDataBean with plain getters and setters; both stay null
 * until set.
 */
package cn.com.evrilor.protocol;

public class CityListNearDataBean {
	private cityDataBean city;
	private provinceDataBean province;
	public cityDataBean getCity() {
		return city;
	}
	public void setCity(cityDataBean city) {
		this.city = city;
	}
	public provinceDataBean getProvince() {
		return province;
	}
	public void setProvince(provinceDataBean province) {
		this.province = province;
	}
	
}
