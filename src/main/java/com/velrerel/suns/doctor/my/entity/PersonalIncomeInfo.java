/*
 * Serializable holder for one personal income entry, with each field a String and a plain getter
 * and setter for each field. Amounts, times, types and states are all kept as text, so callers
 * must parse them before any arithmetic, ordering or comparison by value.
 */
package com.velrerel.suns.doctor.my.entity;

import java.io.Serializable;

public class PersonalIncomeInfo implements Serializable{

    /**
     * Changing the field set without changing this number can stop instances serialized earlier
     * from being read back.
     */
    private static final long serialVersionUID = -8986697557694376338L;

    private String id; //id
    
    private String assgin_type; //类型
    
    private String boos_id; // 工单ID
    
    private String user_id; //医生ID
 
    private String assgin_time; //时间
    
    private String order_sn; //工单号
    
    private String state; //状态
    
    private String assgin_money; //金额
    
    private String assgin_desc; //描述
    
    /**
     * PersonalIncomeDetailInfo redeclares team_name and overrides both of its accessors, so in
     * those instances this field is never set through them and stays null.
     */
    private String team_name; //所属班车

    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }


    public String getAssgin_type() {
        return assgin_type;
    }


    public void setAssgin_type(String assgin_type) {
        this.assgin_type = assgin_type;
    }


    public String getBoos_id() {
        return boos_id;
    }


    public void setBoos_id(String boos_id) {
        this.boos_id = boos_id;
    }


    public String getUser_id() {
        return user_id;
    }


    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }


    public String getAssgin_time() {
        return assgin_time;
    }


    public void setAssgin_time(String assgin_time) {
        this.assgin_time = assgin_time;
    }


    public String getOrder_sn() {
        return order_sn;
    }


    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }


    public String getState() {
        return state;
    }


    public void setState(String state) {
        this.state = state;
    }


    public String getAssgin_money() {
        return assgin_money;
    }


    public void setAssgin_money(String assgin_money) {
        this.assgin_money = assgin_money;
    }


    public String getAssgin_desc() {
        return assgin_desc;
    }


    public void setAssgin_desc(String assgin_desc) {
        this.assgin_desc = assgin_desc;
    }


    public String getTeam_name() {
        return team_name;
    }


    public void setTeam_name(String team_name) {
        this.team_name = team_name;
    }
    
}
