/*
 * A serializable holder for one forum post's detail data. It keeps sixteen String values: the
 * post's id, title, text, status and add time, the poster's uid, name and image, an fimgs value,
 * and several counters and flags. All of them are filled at once by the positional constructor and
 * then read or replaced through plain getters and setters. There is no validation and no derived
 * state, so whatever strings the caller passes, including null, are stored and returned unchanged.
 */
package com.velrerel.suns.doctor.community.entity;

import java.io.Serializable;

public class ForumDetailInfo implements Serializable {
	/**
	 * The fixed serialVersionUID keeps serialized instances readable after compatible field
	 * changes. Changing it makes previously serialized objects fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -8640748448470986751L;
	private String id;
	private String forum_title;
	private String uid;
	private String uname;
	private String fimgs;
	private String forum_status;
	private String uimg;
	private String forum_text;
	private String add_time;
	/**
	 * zan_num through unread_count are counters kept as Strings, so callers must parse them before
	 * doing arithmetic. An empty or non-numeric value is stored without complaint.
	 */
	private String zan_num;
	private String status;
	private String collect_count;
	private String reply_count;
	private String unread_count;
	private String is_keep;
	private String check_zan;

	/**
	 * There is no no-argument constructor, so every instance needs all sixteen values in this
	 * exact order. Because every parameter is a String, swapping two arguments still compiles and
	 * silently puts values in the wrong fields.
	 */
	public ForumDetailInfo(String id, String forum_title, String uid, String uname, String fimgs, String forum_status,
			String uimg, String forum_text, String add_time, String is_zan, String status, String collect_count,
			String reply_count, String unread_count, String is_keep, String check_zan) {
		super();
		this.id = id;
		this.forum_title = forum_title;
		this.uid = uid;
		this.uname = uname;
		this.fimgs = fimgs;
		this.forum_status = forum_status;
		this.uimg = uimg;
		this.forum_text = forum_text;
		this.add_time = add_time;
		// The tenth argument, named is_zan, is stored in zan_num and read back through getZan_num.
		// No member keeps the is_zan name.
		this.zan_num = is_zan;
		this.status = status;
		this.collect_count = collect_count;
		this.reply_count = reply_count;
		this.unread_count = unread_count;
		this.is_keep = is_keep;
		this.check_zan = check_zan;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getForum_title() {
		return forum_title;
	}

	public void setForum_title(String forum_title) {
		this.forum_title = forum_title;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getFimgs() {
		return fimgs;
	}

	public void setFimgs(String fimgs) {
		this.fimgs = fimgs;
	}

	public String getForum_status() {
		return forum_status;
	}

	public void setForum_status(String forum_status) {
		this.forum_status = forum_status;
	}

	public String getUimg() {
		return uimg;
	}

	public void setUimg(String uimg) {
		this.uimg = uimg;
	}

	public String getForum_text() {
		return forum_text;
	}

	public void setForum_text(String forum_text) {
		this.forum_text = forum_text;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getZan_num() {
		return zan_num;
	}

	public void setZan_num(String zan_num) {
		this.zan_num = zan_num;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCollect_count() {
		return collect_count;
	}

	public void setCollect_count(String collect_count) {
		this.collect_count = collect_count;
	}

	public String getReply_count() {
		return reply_count;
	}

	public void setReply_count(String reply_count) {
		this.reply_count = reply_count;
	}

	public String getUnread_count() {
		return unread_count;
	}

	public void setUnread_count(String unread_count) {
		this.unread_count = unread_count;
	}

	public String getIs_keep() {
		return is_keep;
	}

	public void setIs_keep(String is_keep) {
		this.is_keep = is_keep;
	}

	public String getCheck_zan() {
		return check_zan;
	}

	public void setCheck_zan(String check_zan) {
		this.check_zan = check_zan;
	}

}
