package com.elvavio.jxm.model;

/**
 * A city inside a Province; field names are the server's keys.
 */
public class City {

	private String cityName;
	private String cityId;

	/**
	 * No setters exist; fields are filled only from the server's JSON.
	 */
	public City() {
	}

	public String getCityName() {
		return cityName;
	}

	public String getCityId() {
		return cityId;
	}
}
