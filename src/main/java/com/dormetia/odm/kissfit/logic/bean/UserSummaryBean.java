package com.dormetia.odm.kissfit.logic.bean;

/**
 * Every value, ids and sex included, is held as a String, unlike the int and short fields of
 * UserBase. Compare with equals; a missing value is null rather than 0.
 */
public class UserSummaryBean {
    // 用户id
    private String userId;

    // 真实姓名
    private String realName;

    // 关系人
    private String relevanceName;

    // puId 主账号的userId
    private String puId;

    // 用户性别 1男 2女
    private String sex;

    // 用户头像地址
    private String avatarUrl;

    private String relevanceNameStr;

    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    /**
     * @return the puId
     */
    public String getPuId() {
        return puId;
    }

    /**
     * @return the realName
     */
    public String getRealName() {
        return realName;
    }

    /**
     * @return the relevanceName
     */
    public String getRelevanceName() {
        return relevanceName;
    }

    /**
     * @return the relevanceNameStr
     */
    public String getRelevanceNameStr() {
        return relevanceNameStr;
    }

    /**
     * @return the sex
     */
    public String getSex() {
        return sex;
    }

    /**
     * @return the userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @param avatarUrl
     */
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * @param puId the puId to set
     */
    public void setPuId(String puId) {
        this.puId = puId;
    }

    /**
     * @param realName the realName to set
     */
    public void setRealName(String realName) {
        this.realName = realName;
    }

    /**
     * @param relevanceName the relevanceName to set
     */
    public void setRelevanceName(String relevanceName) {
        this.relevanceName = relevanceName;
    }

    /**
     * @param relevanceNameStr the relevanceNameStr to set
     */
    public void setRelevanceNameStr(String relevanceNameStr) {
        this.relevanceNameStr = relevanceNameStr;
    }

    /**
     * @param sex the sex to set
     */
    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

}
