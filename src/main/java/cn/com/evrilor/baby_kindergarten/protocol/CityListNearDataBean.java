/*
 * Holds a province bean and a city bean as a pair through plain getters and setters, with no
 * checks or logic of its own.
 */
package cn.com.evrilor.baby_kindergarten.protocol;

public class CityListNearDataBean {
    private provinceDataBean province;
    private cityDataBean city;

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
