/*
 * Carries one shared post as a serializable value: its text, poster name and avatar, comment and
 * forward data with the original sender's name and text, a like flag, a collect value, a single
 * file name and GUID, a list of attachments, and group and cId identifiers. The fields are
 * package-private, so other classes in com.norvelia.bean can read and write them directly without
 * the accessors.
 */
package com.norvelia.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ShareItem implements Serializable {
    /**
     * Fixed at -1; changing it makes instances serialized before the change fail to deserialize
     * with InvalidClassException.
     */
    static final long serialVersionUID=-1;
    String id;// 发文id
    String text_group;// 动态内容
    String iconUrl;// 头像
    String comment;// 评论
    String transpond;// 转发
    String transpond_name;//原发件人名称
    String transpond_text;//原发件人文本
    /**
     * A primitive boolean, so it defaults to false and cannot express an unknown state, unlike
     * collect, which is a String.
     */
    boolean favor;// 点赞
    String collect;// 收藏
    String fileName;// 附件名
    String fileGUID;// 附件guid
    String name;// 姓名
    String public_text;// 评论
    String createTime;// 创建时间
    /**
     * Starts as an empty list, so getAttachments returns a non-null list until setAttachments
     * replaces it; the setter stores the passed reference itself, which may be null.
     */
    ArrayList<Attachment_share> attachments = new ArrayList<Attachment_share>();
    String grouupId;
    String cId;

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    /**
     * Static accessor for the serialization constant; it reads the class field, not any instance
     * state.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getTranspond_name() {
        return transpond_name;
    }

    public void setTranspond_name(String transpond_name) {
        this.transpond_name = transpond_name;
    }

    public String getTranspond_text() {
        return transpond_text;
    }

    public void setTranspond_text(String transpond_text) {
        this.transpond_text = transpond_text;
    }

    public String getGrouupId() {
        return grouupId;
    }

    public void setGrouupId(String grouupId) {
        this.grouupId = grouupId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileGUID() {
        return fileGUID;
    }

    public void setFileGUID(String fileGUID) {
        this.fileGUID = fileGUID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getText_group() {
        return text_group;
    }

    public void setText_group(String text_group) {
        this.text_group = text_group;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPublic_text() {
        return public_text;
    }

    public void setPublic_text(String public_text) {
        this.public_text = public_text;
    }

    public String getTranspond() {
        return transpond;
    }

    public void setTranspond(String transpond) {
        this.transpond = transpond;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isFavor() {
        return favor;
    }

    public void setFavor(boolean favor) {
        this.favor = favor;
    }

    public String getCollect() {
        return collect;
    }

    public void setCollect(String collect) {
        this.collect = collect;
    }

    /**
     * Returns the live list, so adding to it changes this item directly.
     */
    public ArrayList<Attachment_share> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<Attachment_share> attachments) {
        this.attachments = attachments;
    }
}
