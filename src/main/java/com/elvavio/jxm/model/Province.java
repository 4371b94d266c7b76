package com.elvavio.jxm.model;

import java.util.List;

/**
 * A province of card/getProvinces, with its cities; field names are the server's keys.
 */
public class Province {

	private String provName;
	private String provCode;
	private List<City> cities;

	public Province() {
	}

	public String getProvName() {
		return provName;
	}

	public String getProvCode() {
		return provCode;
	}

	/**
	 * Null when the server's JSON carries no cities.
	 */
	public List<City> getCities() {
		return cities;
	}
}
