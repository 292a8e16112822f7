/*
 * Builds a full patient profile from one JSON text by asking JsonUtils for each key in turn and
 * storing the answer in the matching field. Every value, numeric or not, is kept as a String, so
 * callers parse weights, counts, flags and money themselves. Three extra fields hold display text
 * read under their own keys, and one field is filled from a key whose name differs from the
 * field's. A null or empty input gives an object whose fields are all null, and after that the
 * getters and setters simply read and overwrite the fields.
 */
package com.velrerel.suns.doctor.entity;

import com.velrerel.suns.doctor.utils.JsonUtils;

import java.io.Serializable;

/**
 * 病人信息
 *
 */
public class PatientDetailInfo implements Serializable {

    /**
     * This fixed id stays the same when fields change, so older serialized copies still load, with
     * any newly added field left null.
     */
    private static final long serialVersionUID = 1L;
    private String id;// id
    /**
     * Filled from the key telphone, which has no capital P, so renaming this field does not change
     * the lookup.
     */
    private String telPhone;// 手机号
    private String email;// 邮箱
    private String password;// 密码
    /**
     * Read from the key user_img, not from a key matching the field's own name.
     */
    private String userImgUrl;// 用户图片
    private String userName;// 用户名
    private String birTime;// 生日
    private String userSex;// 性别,如：男，女（中文）
    /**
     * Read from the all-lowercase key nickname.
     */
    private String nickName;// 昵称
    private String illnessType;// 家庭病产品
    private String illnessTime;// 发病时间
    private String illnessDeep;// 病情深浅 如:慢性，急性
    /**
     * This flag is kept as text, so test it against the strings "0" and "1", not a boolean.
     */
    private String isOperation;// 是否做过手术 如：0=否，1=是
    private String operationTime;// 手术时间 如：2013-04-20
    private String usedDrugs;// 用药情况 0=中药 1=西药 2=中西药
    private String usedDrugsTime;// 服用时间
    private String isChemotherapy;// 是否化疗 0=否 1=是
    private String lastChemotherapy;// 上次化疗
    private String chemotherapyCount;// 化疗次数
    private String hobby;// 兴趣爱好：
    private String detailedAddress;// 详细地址
    private String province;// 省
    private String city;// 市
    private String district;// 区
    private String mentality;// 个人心情 如：抑郁
    /**
     * Weight and height arrive as strings, so convert them before any arithmetic. Expect null
     * whenever the constructor returned early.
     */
    private String weight;// 体重千克
    private String height;// 身高厘米
    private String addTime;// 添加时间
    private String lastTime;// 最后登入时间
    private String lastIp;// 最后登入ip
    private String modifyTime;// 更改时间
    private String status;// 用户逻辑状态 0：删除 1：正常 2已禁用 3注册未完成
    /**
     * Stored as a String even though its note calls it an integer, so a value such as 60 must be
     * parsed by the caller.
     */
    private String perfect;// 资料完善度，如：60% 此为int类型
    /**
     * The balance is held as text and has to be parsed before it is used in any calculation.
     */
    private String money;//余额单位为元

    //显示数据
    private String hobby_s;
    /**
     * Like hobby_s and address_s, this holds display text read from its own _s key. It is never
     * derived from mentality or the address parts, so changing one does not update the other.
     */
    private String mentality_s;
    private String address_s;

    /**
     * Filled from the key cat_id. The field name and the JSON key differ, so search for cat_id
     * when tracing where the value comes from.
     */
    private String sunlifeItemSelectedId;

    /**
     * This is the only constructor, so every instance starts from a JSON string. To build one
     * field by field, pass null or an empty string and then call the setters.
     */
    public PatientDetailInfo(String jsonString) {
        // On null or empty input it returns before any lookup, which leaves every field null
        // instead of throwing.
        if (jsonString == null || jsonString.equals(""))
            return;
        // Each line hands the same raw string and one key to JsonUtils. The order of these lookups
        // does not matter, because no field depends on another.
        this.id = JsonUtils.getValueForKey(jsonString, "id");
        this.telPhone = JsonUtils.getValueForKey(jsonString, "telphone");
        this.email = JsonUtils.getValueForKey(jsonString, "email");
        this.password = JsonUtils.getValueForKey(jsonString, "password");
        this.userImgUrl = JsonUtils.getValueForKey(jsonString, "user_img");
        this.userName = JsonUtils.getValueForKey(jsonString, "user_name");
        this.birTime = JsonUtils.getValueForKey(jsonString, "bir_time");
        this.userSex = JsonUtils.getValueForKey(jsonString, "user_sex");
        this.nickName = JsonUtils.getValueForKey(jsonString, "nickname");
        this.illnessType = JsonUtils.getValueForKey(jsonString, "illness_type");
        this.illnessTime = JsonUtils.getValueForKey(jsonString, "illness_time");
        this.illnessDeep = JsonUtils.getValueForKey(jsonString, "illness_deep");
        this.isOperation = JsonUtils.getValueForKey(jsonString, "is_operation");
        this.operationTime = JsonUtils.getValueForKey(jsonString, "operation_time");
        this.usedDrugs = JsonUtils.getValueForKey(jsonString, "used_drugs");
        this.usedDrugsTime = JsonUtils.getValueForKey(jsonString, "used_drugs_time");
        this.isChemotherapy = JsonUtils.getValueForKey(jsonString, "is_chemotherapy");
        this.lastChemotherapy = JsonUtils.getValueForKey(jsonString, "last_chemotherapy");
        this.chemotherapyCount = JsonUtils.getValueForKey(jsonString, "chemotherapy_count");
        this.hobby = JsonUtils.getValueForKey(jsonString, "hobby");
        this.detailedAddress = JsonUtils.getValueForKey(jsonString, "detailed_address");
        this.province = JsonUtils.getValueForKey(jsonString, "province");
        this.city = JsonUtils.getValueForKey(jsonString, "city");
        this.district = JsonUtils.getValueForKey(jsonString, "district");
        this.mentality = JsonUtils.getValueForKey(jsonString, "mentality");
        this.weight = JsonUtils.getValueForKey(jsonString, "weight");
        this.height = JsonUtils.getValueForKey(jsonString, "height");
        this.addTime = JsonUtils.getValueForKey(jsonString, "add_time");
        this.lastTime = JsonUtils.getValueForKey(jsonString, "last_time");
        this.lastIp = JsonUtils.getValueForKey(jsonString, "last_ip");
        this.modifyTime = JsonUtils.getValueForKey(jsonString, "modify_time");
        this.status = JsonUtils.getValueForKey(jsonString, "status");
        this.perfect = JsonUtils.getValueForKey(jsonString, "perfect");
        this.money = JsonUtils.getValueForKey(jsonString, "money");

        // The display copies use keys identical to their field names: hobby_s, mentality_s and
        // address_s.
        this.hobby_s = JsonUtils.getValueForKey(jsonString, "hobby_s");
        this.mentality_s = JsonUtils.getValueForKey(jsonString, "mentality_s");
        this.address_s = JsonUtils.getValueForKey(jsonString, "address_s");

        // This is the last lookup. Any new field needs its own line in this constructor, or it
        // stays null in every instance.
        this.sunlifeItemSelectedId = JsonUtils.getValueForKey(jsonString, "cat_id");
    }

    public String getHobby_s() {
        return hobby_s;
    }

    /**
     * These setters, like all the ones below, replace the stored value with no checks, so they
     * accept null and empty strings.
     */
    public void setHobby_s(String hobby_s) {
        this.hobby_s = hobby_s;
    }

    public String getMentality_s() {
        return mentality_s;
    }

    public void setMentality_s(String mentality_s) {
        this.mentality_s = mentality_s;
    }

    public String getAddress_s() {
        return address_s;
    }

    public void setAddress_s(String address_s) {
        this.address_s = address_s;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTelPhone() {
        return telPhone;
    }

    public void setTelPhone(String telPhone) {
        this.telPhone = telPhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserImgUrl() {
        return userImgUrl;
    }

    public void setUserImgUrl(String userImgUrl) {
        this.userImgUrl = userImgUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getBirTime() {
        return birTime;
    }

    public void setBirTime(String birTime) {
        this.birTime = birTime;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getIllnessType() {
        return illnessType;
    }

    public void setIllnessType(String illnessType) {
        this.illnessType = illnessType;
    }

    public String getIllnessTime() {
        return illnessTime;
    }

    public void setIllnessTime(String illnessTime) {
        this.illnessTime = illnessTime;
    }

    public String getIllnessDeep() {
        return illnessDeep;
    }

    public void setIllnessDeep(String illnessDeep) {
        this.illnessDeep = illnessDeep;
    }

    public String getIsOperation() {
        return isOperation;
    }

    public void setIsOperation(String isOperation) {
        this.isOperation = isOperation;
    }

    public String getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(String operationTime) {
        this.operationTime = operationTime;
    }

    public String getUsedDrugs() {
        return usedDrugs;
    }

    public void setUsedDrugs(String usedDrugs) {
        this.usedDrugs = usedDrugs;
    }

    public String getUsedDrugsTime() {
        return usedDrugsTime;
    }

    public void setUsedDrugsTime(String usedDrugsTime) {
        this.usedDrugsTime = usedDrugsTime;
    }

    public String getIsChemotherapy() {
        return isChemotherapy;
    }

    public void setIsChemotherapy(String isChemotherapy) {
        this.isChemotherapy = isChemotherapy;
    }

    public String getLastChemotherapy() {
        return lastChemotherapy;
    }

    public void setLastChemotherapy(String lastChemotherapy) {
        this.lastChemotherapy = lastChemotherapy;
    }

    public String getChemotherapyCount() {
        return chemotherapyCount;
    }

    public void setChemotherapyCount(String chemotherapyCount) {
        this.chemotherapyCount = chemotherapyCount;
    }

    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public String getDetailedAddress() {
        return detailedAddress;
    }

    public void setDetailedAddress(String detailedAddress) {
        this.detailedAddress = detailedAddress;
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

    public String getMentality() {
        return mentality;
    }

    public void setMentality(String mentality) {
        this.mentality = mentality;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public String getLastIp() {
        return lastIp;
    }

    public void setLastIp(String lastIp) {
        this.lastIp = lastIp;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Status is text too, so compare it with the code strings listed in its field note.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getPerfect() {
        return perfect;
    }

    public void setPerfect(String perfect) {
        this.perfect = perfect;
    }

    /**
     * Returns the value read from cat_id, or whatever a later setter stored.
     */
    public String getSunlifeItemSelectedId() {
        return sunlifeItemSelectedId;
    }

    public void setSunlifeItemSelectedId(String sunlifeItemSelectedId) {
        this.sunlifeItemSelectedId = sunlifeItemSelectedId;
    }


}
