/*
 * Holds one record of string fields read from a JSON object, as a serializable bean with a getter
 * and setter for each field. The JSON constructor reads each field by key through
 * JsonUtils.getString and passes the values to the field-by-field constructor. Every field
 * therefore stays a String as received, including fields that look like flags, dates or ids.
 */
package com.velrerel.suns.doctor.my.entity;

import com.velrerel.suns.doctor.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class OrderNumberInfo  implements Serializable {
	/**
	 * This is the fixed serialization version, so changing it makes instances serialized earlier
	 * unreadable by this class.
	 */
	private static final long serialVersionUID = -4051520650202542529L;
	private String id;
	private String check_group;
	private String chk_type_id;
	private String chk_date;
	private String hospital_add;
	private String hospital_name;
	private String tname;
	private String type;
	private String position;
	private String cid;
	/**
	 * It is stored as a String rather than a boolean, and no parsing happens here.
	 */
	private String isLast;
	private String status;




	/**
	 * The parameter order differs from the field order, because tname comes last after status.
	 * Callers passing positional arguments must follow this signature, not the field list.
	 */
	public OrderNumberInfo(String id, String check_group, String chk_type_id,
			String chk_date, String hospital_add, String hospital_name,
			String type, String position, String cid, String isLast,
			String status, String tname) {
		super();
		this.id = id;
		this.check_group = check_group;
		this.chk_type_id = chk_type_id;
		this.chk_date = chk_date;
		this.hospital_add = hospital_add;
		this.hospital_name = hospital_name;
		this.tname = tname;
		this.type = type;
		this.position = position;
		this.cid = cid;
		this.isLast = isLast;
		this.status = status;
	}

	/**
	 * Each value is read from the JSON key with the same name as its field. What a missing key
	 * produces is decided by JsonUtils.getString, and that result is stored unchanged.
	 */
	public OrderNumberInfo(JSONObject rst) {
		this(JsonUtils.getString(rst, "id"),
				JsonUtils.getString(rst, "check_group"),
				JsonUtils.getString(rst, "chk_type_id"),
				JsonUtils.getString(rst, "chk_date"),
				JsonUtils.getString(rst, "hospital_add"),
				JsonUtils.getString(rst, "hospital_name"),
				JsonUtils.getString(rst, "type"),
				JsonUtils.getString(rst, "position"),
				JsonUtils.getString(rst, "cid"),
				JsonUtils.getString(rst, "isLast"),
				JsonUtils.getString(rst, "status"),
				JsonUtils.getString(rst, "tname"));
	}

	public String getCheck_group() {
		return check_group;
	}

	public String getChk_date() {
		return chk_date;
	}

	public String getChk_type_id() {
		return chk_type_id;
	}

	public String getCid() {
		return cid;
	}

	public String getHospital_add() {
		return hospital_add;
	}

	public String getHospital_name() {
		return hospital_name;
	}

	public String getId() {
		return id;
	}

	public String getIsLast() {
		return isLast;
	}

	public String getPosition() {
		return position;
	}

	public String getStatus() {
		return status;
	}

	public String getTname() {
		return tname;
	}

	public String getType() {
		return type;
	}

	public void setCheck_group(String check_group) {
		this.check_group = check_group;
	}

	public void setChk_date(String chk_date) {
		this.chk_date = chk_date;
	}

	public void setChk_type_id(String chk_type_id) {
		this.chk_type_id = chk_type_id;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setHospital_add(String hospital_add) {
		this.hospital_add = hospital_add;
	}

	public void setHospital_name(String hospital_name) {
		this.hospital_name = hospital_name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsLast(String isLast) {
		this.isLast = isLast;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public void setType(String type) {
		this.type = type;
	}
}
