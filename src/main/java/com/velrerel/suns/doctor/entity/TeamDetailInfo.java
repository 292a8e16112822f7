/*
 * Describes one team with text fields and, when built from doctor JSON, a list of DoctorDetailInfo
 * members. The list-taking constructor walks the JSONObjects in order, wraps each one with the
 * team id, and takes the captain's picture from the entry whose id equals boss_id. The shorter
 * constructor leaves team_desc, the member list and the captain picture null, and the longer one
 * leaves users_info null.
 */
package com.velrerel.suns.doctor.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamDetailInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;// 团队id
    private String boss_id;// 团队队长
    private String team_name;// 团队名称
    private String team_member;// 团队成员
    private String team_star;// 团队星级
    private String team_score;// 团队评分
    private String team_address;// 团队所在的位置
    private String users_info;// 用户评价
    private String team_desc;// 团队介绍
    private ArrayList<DoctorDetailInfo> docInfoList;
    /**
     * Set only when a list entry's id matches boss_id. If several entries match, the last one
     * wins; if none match, it stays null.
     */
    private String boss_header;//队长头像

    /**
     * This constructor stores its eighth argument in users_info, while the other constructor
     * stores its eighth argument in team_desc.
     */
    public TeamDetailInfo(String id, String boss_id, String team_name,
                          String team_member, String team_star, String team_score,
                          String team_address, String users_info) {
        this.id = id;
        this.boss_id = boss_id;
        this.team_name = team_name;
        this.team_member = team_member;
        this.team_star = team_star;
        this.team_score = team_score;
        this.team_address = team_address;
        this.users_info = users_info;

    }

    /**
     * The list must not be null, and an empty list gives an empty member list. Throws
     * JSONException when an entry lacks id, or when the matching entry lacks d_user_img.
     */
    public TeamDetailInfo(String id, String boss_id, String team_name,
                          String team_member, String team_star, String team_score,
                          String team_address, String team_desc, ArrayList<JSONObject> list)
            throws JSONException {
        this.id = id;
        this.boss_id = boss_id;
        this.team_name = team_name;
        this.team_member = team_member;
        this.team_star = team_star;
        this.team_score = team_score;
        this.team_address = team_address;
        this.team_desc = team_desc;
        // This local list shadows the field, and the field is assigned only after every entry has
        // been processed.
        ArrayList<DoctorDetailInfo> docInfoList = new ArrayList<DoctorDetailInfo>();
        for (int i = 0; i < list.size(); i++) {
            // this.id is already set above, so each member receives the team id. Moving those
            // assignments below the loop would pass null.
            DoctorDetailInfo docInfo = new DoctorDetailInfo(list.get(i), this.id);
            // Compares the raw JSON value with Object.equals. A numeric id such as 7 never equals
            // the string "7", so boss_header stays null unless the id arrives as a string.
            if(list.get(i).get("id").equals(boss_id)){
                // The cast requires d_user_img to be a JSON string; any other type throws
                // ClassCastException.
                boss_header = (String) list.get(i).get("d_user_img");
            }
            docInfoList.add(docInfo);
        }
        this.docInfoList = docInfoList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBoss_id() {
        return boss_id;
    }

    public void setBoss_id(String boss_id) {
        this.boss_id = boss_id;
    }

    public String getTeam_name() {
        return team_name;
    }

    public void setTeam_name(String team_name) {
        this.team_name = team_name;
    }

    public String getTeam_member() {
        return team_member;
    }

    public void setTeam_member(String team_member) {
        this.team_member = team_member;
    }

    public String getTeam_star() {
        return team_star;
    }

    public void setTeam_star(String team_star) {
        this.team_star = team_star;
    }

    public String getTeam_score() {
        return team_score;
    }

    public void setTeam_score(String team_score) {
        this.team_score = team_score;
    }

    public String getTeam_address() {
        return team_address;
    }

    public void setTeam_address(String team_address) {
        this.team_address = team_address;
    }

    public String getUsers_info() {
        return users_info;
    }

    public void setUsers_info(String users_info) {
        this.users_info = users_info;
    }

    public String getTeam_desc() {
        return team_desc;
    }

    public void setTeam_desc(String team_desc) {
        this.team_desc = team_desc;
    }

    public ArrayList<DoctorDetailInfo> getDocInfoList() {
        return docInfoList;
    }

    public void setDocInfoList(ArrayList<DoctorDetailInfo> docInfoList) {
        this.docInfoList = docInfoList;
    }

    public String getBoss_header() {
        return boss_header;
    }

    public void setBoss_header(String boss_header) {
        this.boss_header = boss_header;
    }
}
