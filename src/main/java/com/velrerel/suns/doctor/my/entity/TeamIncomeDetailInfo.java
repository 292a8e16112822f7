/*
 * Serializable team income detail record that adds team, service and cost fields to
 * TeamIncomeInfo, each a String with a plain getter and setter. The road, eat, stay and signature
 * costs sit beside sum_money, which is stored as given and not computed from them, so nothing in
 * this class keeps the total in step with its parts.
 */
package com.velrerel.suns.doctor.my.entity;

import java.io.Serializable;

public class TeamIncomeDetailInfo extends TeamIncomeInfo implements Serializable{

    /**
     * Changing the fields without changing this number can stop earlier serialized instances from
     * being read back.
     */
    private static final long serialVersionUID = 8394526485506815646L;
    
    private String team_name; //所属班车
    
    private String service_time;//服务时间
    
    /**
     * The service kind is stored as text; this class does not interpret its values.
     */
    private String serves;//服务类型(是否加急)
    
    private String serves_name;//服务的医生名字
   
    private String signature_money;//签约费用
    
    private String road_money; //交通费
    
    private String eat_money;//餐饮费

    private String stay_money;//住宿费
    
    /**
     * Kept as text like the other amounts, so any check against the separate costs needs parsing
     * first.
     */
    private String sum_money;//总计

    public String getTeam_name() {
        return team_name;
    }

    public void setTeam_name(String team_name) {
        this.team_name = team_name;
    }

    public String getService_time() {
        return service_time;
    }

    public void setService_time(String service_time) {
        this.service_time = service_time;
    }

    public String getServes() {
        return serves;
    }

    public void setServes(String serves) {
        this.serves = serves;
    }

    public String getServes_name() {
        return serves_name;
    }

    public void setServes_name(String serves_name) {
        this.serves_name = serves_name;
    }

    public String getSignature_money() {
        return signature_money;
    }

    public void setSignature_money(String signature_money) {
        this.signature_money = signature_money;
    }

    public String getRoad_money() {
        return road_money;
    }

    public void setRoad_money(String road_money) {
        this.road_money = road_money;
    }


    public String getEat_money() {
        return eat_money;
    }

    public void setEat_money(String eat_money) {
        this.eat_money = eat_money;
    }

    public String getStay_money() {
        return stay_money;
    }

    public void setStay_money(String stay_money) {
        this.stay_money = stay_money;
    }

    public String getSum_money() {
        return sum_money;
    }

    public void setSum_money(String sum_money) {
        this.sum_money = sum_money;
    }


}
