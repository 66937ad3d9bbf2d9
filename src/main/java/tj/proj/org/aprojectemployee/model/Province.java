/*
 * Province record with an id, a name and its Region2 city list; only the list can be replaced,
 * through setCityList, while id and name are read-only.
 */
package tj.proj.org.aprojectemployee.model;

import java.util.List;

/**
 * 地区信息
 * 
 * 
 */
public class Province {
	private int id;
	private String name;
	private List<Region2> cityList;

	public void setCityList(List<Region2> cityList) {
		this.cityList = cityList;
	}

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}

	public List<Region2> getCityList() {
		return cityList;
	}

}
