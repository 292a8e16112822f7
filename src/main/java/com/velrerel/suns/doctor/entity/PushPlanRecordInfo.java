/*
 * Represents one push-plan entry as eight text fields. The JSONObject constructor reads each field
 * under its own key through JsonUtils and forwards the values, in parameter order, to the plain
 * constructor, which stores them unchecked. After that, the fields are read and replaced only
 * through the getters and setters.
 */
package com.velrerel.suns.doctor.entity;

import com.velrerel.suns.doctor.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 推送计划记录
 *
 */
public class PushPlanRecordInfo implements Serializable {
    private static final long serialVersionUID = 71993887788557918L;
    private String id;// 编号
    private String title;// 标题
    private String push_time;// 推送时间
    /**
     * Kept as text, so match these codes as strings such as "1", not as numbers.
     */
    private String type;// 1、系列化疗 2、青春情绪3、脑瘤护理 4、术中疼痛 5、瘤友心曲
    private String duser_id;// 关联推送计划编号
    private String is_complete;// 0未完成 1已完成
    private String img;//图片地址
    private String chat;//聊天介绍


    /**
     * Delegates with this(...), so all field assignment happens in the eight-argument constructor.
     * Keys and argument positions line up one to one, from id through chat.
     */
    public PushPlanRecordInfo(JSONObject jsonObject) {
        this(JsonUtils.getValueForKey(jsonObject, "id"), JsonUtils.getValueForKey(jsonObject, "title"),
                JsonUtils.getValueForKey(jsonObject, "push_time"), JsonUtils.getValueForKey(jsonObject, "type"),
                JsonUtils.getValueForKey(jsonObject, "duser_id"), JsonUtils.getValueForKey(jsonObject, "is_complete"),
                JsonUtils.getValueForKey(jsonObject, "img"), JsonUtils.getValueForKey(jsonObject, "chat"));
    }

    /**
     * Assigns each argument unchanged. All eight are Strings, so the compiler cannot catch a
     * swapped pair such as type and duser_id.
     */
    public PushPlanRecordInfo(String id, String title, String push_time,
                              String type, String duser_id, String is_complete,
                              String img, String chat) {
        this.id = id;
        this.title = title;
        this.push_time = push_time;
        this.type = type;
        this.duser_id = duser_id;
        this.is_complete = is_complete;
        this.img = img;
        this.chat = chat;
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

    public String getPush_time() {
        return push_time;
    }

    public void setPush_time(String push_time) {
        this.push_time = push_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDuser_id() {
        return duser_id;
    }

    public void setDuser_id(String duser_id) {
        this.duser_id = duser_id;
    }

    /**
     * Returns the completion flag as text, so check it against "1", not a boolean.
     */
    public String getIs_complete() {
        return is_complete;
    }

    public void setIs_complete(String is_complete) {
        this.is_complete = is_complete;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getChat() {
        return chat;
    }

    public void setChat(String chat) {
        this.chat = chat;
    }

}
