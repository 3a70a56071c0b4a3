package ixrenix.quarora.workreports.recipient.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 接收人：人员（type "1"）或组织
 */
public class RecipientBean implements Serializable {
    private String name;
    private String userid;
    private String organId;
    private String parentOrganId;
    private String organName;
    private String positionID;
    private String station;
    private String avator;
    private String fullName;
    private String pinyin;
    private String type;
    private boolean selectStatus;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getOrganId() { return organId; }
    public void setOrganId(String organId) { this.organId = organId; }
    public String getParentOrganId() { return parentOrganId; }
    public void setParentOrganId(String parentOrganId) { this.parentOrganId = parentOrganId; }
    public String getOrganName() { return organName; }
    public void setOrganName(String organName) { this.organName = organName; }
    public String getPositionID() { return positionID; }
    public void setPositionID(String positionID) { this.positionID = positionID; }
    public String getStation() { return station; }
    public void setStation(String station) { this.station = station; }
    public String getAvator() { return avator; }
    public void setAvator(String avator) { this.avator = avator; }
    public String getFullName() { return fullName; }
    public void setFullName(String fullName) { this.fullName = fullName; }
    public String getPinyin() { return pinyin == null ? "" : pinyin; }
    public void setPinyin(String pinyin) { this.pinyin = pinyin; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public boolean isSelectStatus() { return selectStatus; }
    public void setSelectStatus(boolean selectStatus) { this.selectStatus = selectStatus; }

    /** 拼音首字母（大写），非字母为 "#" */
    public String getFirstApha() {
        if (!TextUtils.isEmpty(pinyin) && Character.isLetter(pinyin.charAt(0))) {
            return pinyin.substring(0, 1).toUpperCase();
        }
        return "#";
    }
}
