/*
 * One category of the classified ad wall: id, name, description, status, title background colour
 * and its ads. getListAd returns the live list, which starts as an empty ArrayList, so adding to
 * the returned list changes the entity; setListAd replaces the list and can store null.
 */
package com.lanveria.boyaaad.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类墙的一个分类及其广告。
 */
public class ClassifyAdEntity {
	private int id;
	private String name = "";
	private String description = "";
	/** 标题背景色，如 "#RRGGBB" */
	private String bgcolor = "";
	private int status;
	private List<AdEntity> listAd = new ArrayList<AdEntity>();

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBgcolor() {
		return bgcolor;
	}

	public void setBgcolor(String bgcolor) {
		this.bgcolor = bgcolor;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<AdEntity> getListAd() {
		return listAd;
	}

	public void setListAd(List<AdEntity> listAd) {
		this.listAd = listAd;
	}
}
