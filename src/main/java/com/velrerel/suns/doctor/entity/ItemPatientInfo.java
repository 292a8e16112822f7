/*
 * Represents one patient row in a list as nine text fields. It can be built from the raw values,
 * or from a JSONObject, in which case each field is looked up through JsonUtils by its snake_case
 * key and passed on to the value constructor. After construction the fields are plain mutable
 * state, reached through the getters and setters.
 */
package com.velrerel.suns.doctor.entity;

import com.velrerel.suns.doctor.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ItemPatientInfo implements Serializable {
	private static final long serialVersionUID = -551212349813321L;
	private String user_name;// 家长联系人
    private String id;// 患者id
	private String nickname;// 患者昵称
	private String illness_type;// 患者疾病产品
	private String user_img;// 患者头像
	private String city_name;// 患者所在城市
	private String user_sex;// 患者性别
	private String age;// 患者年龄
	/**
	 * Only the constructors and its own setter write this value, and nothing in this class
	 * interprets it.
	 */
	private String complete_status;

    /**
     * Stores each argument directly without checks. Because there are nine String parameters in a
     * row, a misordered call still compiles, so the JSON constructor below must keep this same
     * order.
     */
    public ItemPatientInfo(String user_name, String id,String nickname,
                           String illness_type, String user_img, String city_name, String user_sex,
                           String age,String complete_status) {
        this.user_name = user_name;
		this.id = id;
		this.nickname = nickname;
		this.illness_type = illness_type;
		this.user_img = user_img;
		this.city_name = city_name;
		this.user_sex = user_sex;
		this.age = age;
		this.complete_status = complete_status;
	}

	public ItemPatientInfo(JSONObject jSObject) {
        // Each key lookup feeds the parameter at the same position, from user_name through
        // complete_status, and each key name matches its field name exactly.
        this(JsonUtils.getValueForKey(jSObject, "user_name"), JsonUtils.getValueForKey(jSObject, "id"),
                JsonUtils.getValueForKey(jSObject, "nickname"), JsonUtils.getValueForKey(jSObject, "illness_type"),
                JsonUtils.getValueForKey(jSObject, "user_img"), JsonUtils.getValueForKey(jSObject, "city_name"),
                JsonUtils.getValueForKey(jSObject, "user_sex"), JsonUtils.getValueForKey(jSObject, "age"),
                JsonUtils.getValueForKey(jSObject, "complete_status"));
	}

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIllness_type() {
		return illness_type;
	}

	public void setIllness_type(String illness_type) {
		this.illness_type = illness_type;
	}

	public String getUser_img() {
		return user_img;
	}

	public void setUser_img(String user_img) {
		this.user_img = user_img;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getUser_sex() {
		return user_sex;
	}

	public void setUser_sex(String user_sex) {
		this.user_sex = user_sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getComplete_status() {
		return complete_status;
	}

	public void setComplete_status(String complete_status) {
		this.complete_status = complete_status;
	}


}
