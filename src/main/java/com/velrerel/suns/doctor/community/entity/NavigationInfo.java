/*
 * Holds one navigation category's id and title, plus the id of the first advert whose cat_id
 * matches that id. An instance is built either directly from three strings or from a category JSON
 * object and the list of known adverts.
 */
package com.velrerel.suns.doctor.community.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** 导航信息 */
public class NavigationInfo implements Serializable{
	private static final long serialVersionUID = 3543943380093230478L;
	
	private String id;       // 分类id
	private String title;    // 类别标题
	private String advert_id;// 分类对应的广告id，没有对应广告时为空
	
	
	public NavigationInfo(){
		
	}
	
	/**
	 * A null jsonObject yields an instance with every field null. A missing "id" or "title" key
	 * throws a JSONException, which is printed and swallowed, and the fields not yet set stay
	 * null.
	 */
	public NavigationInfo(JSONObject jsonObject,ArrayList<AdvertInfo> advertInfo){
		
		try{
			if(jsonObject != null){
				String id = jsonObject.getString("id");
				this.id = jsonObject.getString("id");
				this.title = jsonObject.getString("title");
				if(advertInfo != null && advertInfo.size() > 0){
					// The scan stops at the first match. For example, with ads whose cat_id values
					// are 3, 5 and 5 and a category id of 5, the second ad's id is kept. A null or
					// empty list, or no match, leaves advert_id null.
					for (int i = 0; i < advertInfo.size(); i++) {
						String adCatID = advertInfo.get(i).getCat_id();
						if(adCatID != null && adCatID.equals(id)){
							// 广告的分类id与本分类id相同时，记录该广告id
							this.advert_id = advertInfo.get(i).getId();
							break;
						}
					}
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	public NavigationInfo(String id, String title, String advert_id) {
		super();
		this.id = id;
		this.title = title;
		this.advert_id = advert_id;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAdvert_id() {
		return advert_id;
	}
	public void setAdvert_id(String cat_id) {
		this.advert_id = cat_id;
	}
	
	
}
