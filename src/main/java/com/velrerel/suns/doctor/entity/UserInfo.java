/*
 * Builds a doctor's profile from a server JSON string and keeps it as a serializable bean. The
 * parsing constructor reads each flat field by key and builds the advert list from the nested
 * "advs" array. It also turns six id fields into id/name objects by looking each name up through
 * the DataBaseDao passed in. Several fields take their value from a JSON key with a different
 * name, so the key, not the field name, decides what lands where. After construction the object is
 * a plain holder: every setter assigns one field, and nothing is recomputed.
 */
package com.velrerel.suns.doctor.entity;

import com.velrerel.suns.doctor.community.entity.AdvertInfo;
import com.velrerel.suns.doctor.regist.entity.CollegeInfo;
import com.velrerel.suns.doctor.regist.entity.DegreeInfo;
import com.velrerel.suns.doctor.regist.entity.DepartmentInfo;
import com.velrerel.suns.doctor.regist.entity.HospitalInfo;
import com.velrerel.suns.doctor.regist.entity.PositionInfo;
import com.velrerel.suns.doctor.regist.entity.ProfessinalInfo;
import com.velrerel.suns.doctor.regist.helper.DataBaseDao;
import com.velrerel.suns.doctor.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable {
	/**
	 * Fixed serial version: serialized instances stay readable only while this value is unchanged,
	 * so adding fields is fine but changing the number breaks earlier copies.
	 */
	private static final long serialVersionUID = -4732605556203142850L;
	private String id;
	private String telphone;
	private String d_email;
	private String bir_time;
	private String age;
	private String password;
	private String d_user_img;
	private String d_user_sex;
	private String d_question;
	private String d_answer;
	private String d_nickname;
	private String user_name;
	private String department_phone;
	private String introduction;
	private String cart_id;
	private String title_prove;
	private String chengjiu;
	private String add_time;
	private String last_login;
	private String last_time;
	private String last_ip;
	private String rank_id;
	private String status;
	private String team_status;
	private String user_money;
	private String bank_card;
	private String country;
	private String province;
	private String city;
	private String district;
	private String community;
	private String address;
	private String perfect;
	private String groupid;
	private String illness_type;
	private String type;// 1 专业医师, 2 医疗机构, 3 科研机构, 4 医学生, 8 志愿者
	/**
	 * Null when built by the no-arg constructor or from a null or empty string. Otherwise it holds
	 * the list returned by setAdvertList, which may be empty.
	 */
	private ArrayList<AdvertInfo> advertInfoList;// 广告列表
	private String years;// 年限
	private String direction;// 擅长领域
	private String paper;// 论文
	/**
	 * Each of these six objects pairs an id read from the JSON with the name that
	 * dataBaseDao.getNameById returns for it. The name is looked up once, at construction.
	 */
	private HospitalInfo hospitalInfo;// 所属医院
	private DepartmentInfo departmentInfo;// 所属科室
	private PositionInfo positionInfo;// 职务
	private CollegeInfo collegeInfo;// 毕业学校
	private ProfessinalInfo professinalInfo;// 毕业专业
	private DegreeInfo degreeInfo;// 学位
	/**
	 * Read from the same "title_prove" key as title_prove, so both start equal but are changed
	 * independently through their own setters.
	 */
	private String position_img;// 职称证片
	private String identity_img;// 身份证照片
	private String workcard_img;// 执业证照片
	private String license_img;// 执照照片
	private String degree_img;// 学位照片
	private String practice_img;// 聘用合同照片
	/**
	 * Leaves every field null, for callers that fill the object through setters.
	 */
	public UserInfo() {
		
	}
	public UserInfo(String stringValue,DataBaseDao dataBaseDao) {
		// A null or empty string returns at once, leaving all fields null, including the list and
		// the six id/name objects, and dataBaseDao is not touched.
		if (stringValue == null || stringValue.equals(""))
			return;
		// Each flat field is read by the same-named key through JsonUtils.getValueForKey, which
		// works on the raw string each time rather than on a shared parsed object.
		this.id = JsonUtils.getValueForKey(stringValue, "id");
		this.telphone = JsonUtils.getValueForKey(stringValue, "telphone");
		this.d_email = JsonUtils.getValueForKey(stringValue, "d_email");
		this.bir_time = JsonUtils.getValueForKey(stringValue, "bir_time");
		this.age = JsonUtils.getValueForKey(stringValue, "age");
		this.password = JsonUtils.getValueForKey(stringValue, "password");
		this.d_user_img = JsonUtils.getValueForKey(stringValue, "d_user_img");
		this.d_user_sex = JsonUtils.getValueForKey(stringValue, "d_user_sex");
		this.d_question = JsonUtils.getValueForKey(stringValue, "d_question");
		this.d_answer = JsonUtils.getValueForKey(stringValue, "d_answer");
		this.d_nickname = JsonUtils.getValueForKey(stringValue, "d_nickname");
		this.user_name = JsonUtils.getValueForKey(stringValue, "user_name");
		this.department_phone = JsonUtils.getValueForKey(stringValue,
				"department_phone");
		this.introduction = JsonUtils.getValueForKey(stringValue,
				"introduction");
		this.cart_id = JsonUtils.getValueForKey(stringValue, "cart_id");
		this.title_prove = JsonUtils.getValueForKey(stringValue, "title_prove");
		this.chengjiu = JsonUtils.getValueForKey(stringValue, "chengjiu");
		this.add_time = JsonUtils.getValueForKey(stringValue, "add_time");
		this.last_login = JsonUtils.getValueForKey(stringValue, "last_login");
		this.last_time = JsonUtils.getValueForKey(stringValue, "last_time");
		this.last_ip = JsonUtils.getValueForKey(stringValue, "last_ip");
		this.rank_id = JsonUtils.getValueForKey(stringValue, "rank_id");
		this.status = JsonUtils.getValueForKey(stringValue, "status");
		this.team_status = JsonUtils.getValueForKey(stringValue, "team_status");
		this.user_money = JsonUtils.getValueForKey(stringValue, "user_money");
		this.bank_card = JsonUtils.getValueForKey(stringValue, "bank_card");
		this.country = JsonUtils.getValueForKey(stringValue, "country");
		this.province = JsonUtils.getValueForKey(stringValue, "province");
		this.city = JsonUtils.getValueForKey(stringValue, "city");
		this.district = JsonUtils.getValueForKey(stringValue, "district");
		this.community = JsonUtils.getValueForKey(stringValue, "community");
		this.address = JsonUtils.getValueForKey(stringValue, "address");
		this.perfect = JsonUtils.getValueForKey(stringValue, "perfect");
		this.groupid = JsonUtils.getValueForKey(stringValue, "groupid");
		this.illness_type = JsonUtils.getValueForKey(stringValue, "illness_type");
		this.type = JsonUtils.getValueForKey(stringValue, "type");
		// The advert list comes from the nested "advs" array. Its position among these assignments
		// does not matter, because no later step reads it.
		this.advertInfoList = setAdvertList(stringValue);
		// The years field is filled from the "practitioners_year" key, not from a key named
		// "years".
		this.years = JsonUtils.getValueForKey(stringValue, "practitioners_year");
		this.direction = JsonUtils.getValueForKey(stringValue, "direction");
		this.paper = JsonUtils.getValueForKey(stringValue, "paper");
		// From here on, dataBaseDao must be non-null: a null DAO throws NullPointerException at
		// this first lookup. The second argument selects which kind of record the id is resolved
		// against.
		String hospitalId = JsonUtils.getValueForKey(stringValue, "hospital_add");
		this.hospitalInfo = new HospitalInfo(hospitalId,dataBaseDao.getNameById(hospitalId, "hospital"));
		String departId = JsonUtils.getValueForKey(stringValue, "department");
		this.departmentInfo = new DepartmentInfo(departId,dataBaseDao.getNameById(departId, "department"));
		// The position id comes from "staff_name", and its name is looked up as "position".
		String positionId = JsonUtils.getValueForKey(stringValue, "staff_name");
		this.positionInfo = new PositionInfo(positionId,dataBaseDao.getNameById(positionId, "position"));
		// The college id comes from "school" and the professinal id from "major", each resolved
		// under its own lookup name.
		String collegeId = JsonUtils.getValueForKey(stringValue, "school");
		this.collegeInfo = new CollegeInfo(collegeId,dataBaseDao.getNameById(collegeId, "college"));
		String professinalId = JsonUtils.getValueForKey(stringValue, "major");
		this.professinalInfo = new ProfessinalInfo(professinalId,dataBaseDao.getNameById(professinalId, "professinal"));
		// The degree id and its lookup name both use "degree", unlike the mismatched keys above.
		String degreeId = JsonUtils.getValueForKey(stringValue, "degree");
		this.degreeInfo = new DegreeInfo(degreeId,dataBaseDao.getNameById(degreeId, "degree"));
		this.position_img = JsonUtils.getValueForKey(stringValue, "title_prove");
		// Each image field reads a differently named key: identity from "carts_img", work card
		// from "total_card", license from "license" and practice from "contract_img".
		this.identity_img = JsonUtils.getValueForKey(stringValue, "carts_img");
		this.workcard_img = JsonUtils.getValueForKey(stringValue, "total_card");
		this.license_img = JsonUtils.getValueForKey(stringValue, "license");
		this.degree_img = JsonUtils.getValueForKey(stringValue, "degree_img");
		this.practice_img = JsonUtils.getValueForKey(stringValue, "contract_img");
	}
	/** 广告列表 **/
	private ArrayList<AdvertInfo> setAdvertList(String stringValue) {
		// Takes the "advs" value out of the profile string and splits it into JSON objects. Each
		// object produces exactly one AdvertInfo, so the result has as many entries as the array.
		ArrayList<JSONObject> jsonArray = JsonUtils.getStringFromJsonArray(JsonUtils.getValueForKey(stringValue, "advs"));
		ArrayList<AdvertInfo> list = new ArrayList<AdvertInfo>();
		for (int i = 0;i < jsonArray.size();i ++){
			AdvertInfo item = new AdvertInfo();
			// The fields are read in the order id, title, cat_id, and the first missing key aborts
			// the rest. An element with id and title but no cat_id keeps id and title set and
			// leaves cat_id at AdvertInfo's default.
			try {
				item.setId(jsonArray.get(i).getString("id"));
				item.setTitle(jsonArray.get(i).getString("title"));
				item.setCat_id(jsonArray.get(i).getString("cat_id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The item is added even after a JSONException, so a two-element array always gives a
			// two-entry list, one entry perhaps only partly filled.
			list.add(item);
		}
		return list;
	}

	/**
	 * There is no setter for type, so only the parsing constructor can set it, and a no-arg
	 * instance always returns null here.
	 */
	public String getType() {
		return type;
	}

	public String getIllness_type() {
		return illness_type;
	}

	public void setIllness_type(String illness_type) {
		this.illness_type = illness_type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getD_email() {
		return d_email;
	}

	public void setD_email(String d_email) {
		this.d_email = d_email;
	}

	public String getBir_time() {
		return bir_time;
	}

	public void setBir_time(String bir_time) {
		this.bir_time = bir_time;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getD_user_img() {
		return d_user_img;
	}

	public void setD_user_img(String d_user_img) {
		this.d_user_img = d_user_img;
	}

	public String getD_user_sex() {
		return d_user_sex;
	}

	public void setD_user_sex(String d_user_sex) {
		this.d_user_sex = d_user_sex;
	}

	public String getD_question() {
		return d_question;
	}

	public void setD_question(String d_question) {
		this.d_question = d_question;
	}

	public String getD_answer() {
		return d_answer;
	}

	public void setD_answer(String d_answer) {
		this.d_answer = d_answer;
	}

	public String getD_nickname() {
		return d_nickname;
	}

	public void setD_nickname(String d_nickname) {
		this.d_nickname = d_nickname;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getDepartment_phone() {
		return department_phone;
	}

	public void setDepartment_phone(String department_phone) {
		this.department_phone = department_phone;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getCart_id() {
		return cart_id;
	}

	public void setCart_id(String cart_id) {
		this.cart_id = cart_id;
	}

	public String getTitle_prove() {
		return title_prove;
	}

	public void setTitle_prove(String title_prove) {
		this.title_prove = title_prove;
	}

	public String getChengjiu() {
		return chengjiu;
	}

	public void setChengjiu(String chengjiu) {
		this.chengjiu = chengjiu;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getLast_login() {
		return last_login;
	}

	public void setLast_login(String last_login) {
		this.last_login = last_login;
	}

	public String getLast_time() {
		return last_time;
	}

	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}

	public String getLast_ip() {
		return last_ip;
	}

	public void setLast_ip(String last_ip) {
		this.last_ip = last_ip;
	}

	public String getRank_id() {
		return rank_id;
	}

	public void setRank_id(String rank_id) {
		this.rank_id = rank_id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTeam_status() {
		return team_status;
	}

	public void setTeam_status(String team_status) {
		this.team_status = team_status;
	}

	public String getUser_money() {
		return user_money;
	}

	public void setUser_money(String user_money) {
		this.user_money = user_money;
	}

	public String getBank_card() {
		return bank_card;
	}

	public void setBank_card(String bank_card) {
		this.bank_card = bank_card;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPerfect() {
		return perfect;
	}

	public void setPerfect(String perfect) {
		this.perfect = perfect;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	/**
	 * Returns the held list itself, so changes made by the caller are visible in this object.
	 */
	public ArrayList<AdvertInfo> getAdvertInfoList() {
		return advertInfoList;
	}

	public void setAdvertInfoList(ArrayList<AdvertInfo> advertInfoList) {
		this.advertInfoList = advertInfoList;
	}

	/**
	 * Holds the value read from "practitioners_year", as text.
	 */
	public String getYears() {
		return years;
	}

	public void setYears(String years) {
		this.years = years;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String dirction) {
		this.direction = dirction;
	}

	public String getPaper() {
		return paper;
	}

	public void setPaper(String paper) {
		this.paper = paper;
	}

	/**
	 * Returns the object built at construction or the one last passed to setHospitalInfo. Its name
	 * is not looked up again.
	 */
	public HospitalInfo getHospitalInfo() {
		return hospitalInfo;
	}

	public void setHospitalInfo(HospitalInfo hospitalInfo) {
		this.hospitalInfo = hospitalInfo;
	}

	public DepartmentInfo getDepartmentInfo() {
		return departmentInfo;
	}

	public void setDepartmentInfo(DepartmentInfo departmentInfo) {
		this.departmentInfo = departmentInfo;
	}

	public PositionInfo getPositionInfo() {
		return positionInfo;
	}

	public void setPositionInfo(PositionInfo positionInfo) {
		this.positionInfo = positionInfo;
	}

	public CollegeInfo getCollegeInfo() {
		return collegeInfo;
	}

	public void setCollegeInfo(CollegeInfo collegeInfo) {
		this.collegeInfo = collegeInfo;
	}

	public ProfessinalInfo getProfessinalInfo() {
		return professinalInfo;
	}

	public void setProfessinalInfo(ProfessinalInfo professinalInfo) {
		this.professinalInfo = professinalInfo;
	}

	public DegreeInfo getDegreeInfo() {
		return degreeInfo;
	}

	public void setDegreeInfo(DegreeInfo degreeInfo) {
		this.degreeInfo = degreeInfo;
	}

	/**
	 * Initially the same value as getTitle_prove, because both come from the "title_prove" key.
	 */
	public String getPosition_img() {
		return position_img;
	}

	public void setPosition_img(String position_img) {
		this.position_img = position_img;
	}

	/**
	 * Filled from the "carts_img" key at construction.
	 */
	public String getIdentity_img() {
		return identity_img;
	}

	public void setIdentity_img(String identity_img) {
		this.identity_img = identity_img;
	}

	public String getWorkcard_img() {
		return workcard_img;
	}

	public void setWorkcard_img(String workcard_img) {
		this.workcard_img = workcard_img;
	}

	public String getLicense_img() {
		return license_img;
	}

	public void setLicense_img(String license_img) {
		this.license_img = license_img;
	}

	public String getDegree_img() {
		return degree_img;
	}

	public void setDegree_img(String degree_img) {
		this.degree_img = degree_img;
	}

	/**
	 * Filled from the "contract_img" key at construction, or null if the profile string was empty.
	 */
	public String getPractice_img() {
		return practice_img;
	}

	public void setPractice_img(String practice_img) {
		this.practice_img = practice_img;
	}

}
