/*
 * Serializable income detail record that redeclares team_name, so its overridden accessors use
 * this class's own field, not the parent's.
 */
package com.velrerel.suns.doctor.my.entity;

import java.io.Serializable;

public class PersonalIncomeDetailInfo extends PersonalIncomeInfo implements Serializable{


    private static final long serialVersionUID = -7942727722766562460L;
    
    private String team_name; //所属班车

 
    @Override
    public String getTeam_name() {
        return team_name;
    }


    @Override
    public void setTeam_name(String team_name) {
        this.team_name = team_name;
    }
}
