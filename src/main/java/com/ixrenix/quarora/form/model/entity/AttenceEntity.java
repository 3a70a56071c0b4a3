/*
 * Plain data holders for attendance sign-ins. The outer class carries one sign-in's settings and
 * position: attendance type, address groups, time-segment limits, current and configured
 * coordinates, allowed deviation and the photo setting. Inner classes model grouped record lists,
 * per-period results, a displayable sign-in and list records. Every inner class is non-static, so
 * creating one needs an enclosing AttenceEntity instance. Nothing here parses or checks values;
 * callers set each string and must interpret it themselves.
 */
package com.ixrenix.quarora.form.model.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 分装打卡记录的实体类
 * 
 */
public class AttenceEntity implements Serializable {
	/**
	 * 考勤类型 
	 */
	private String attendancetype;

	public String getAttendancetype() {
		return attendancetype;
	}

	public void setAttendancetype(String attendancetype) {
		this.attendancetype = attendancetype;
	}
	/**
	 * 所有的地址组id
	 */
	private String addressgroupids;
	/**
	 * 选中的地址组id
	 */
	private AddressGrounp addressGrounp;

	/**
	 * The full id string and the chosen group are set independently, so nothing keeps the chosen
	 * group among the ids.
	 */
	public void setAddressgroupids(String addressgroupids) {
		this.addressgroupids = addressgroupids;
	}

	public String getAddressgroupids() {
		return addressgroupids;
	}

	public AddressGrounp getAddressGrounp() {
		return addressGrounp;
	}

	public void setAddressGrounp(AddressGrounp addressGrounp) {
		this.addressGrounp = addressGrounp;
	}
	
	//所有单点地址标志0：不允许填写任意地址 1：允许填写地址组以外的地址  2：允许填写所有地址 默认为0
	private String addresstypeflags;
	/**
	 * Returns null until set. The flag stays a string and is not checked against the three values
	 * listed above.
	 */
	public String getAddresstypeflags() {
		return addresstypeflags;
	}

	public void setAddresstypeflags(String addresstypeflags) {
		this.addresstypeflags = addresstypeflags;
	}
	/**
	 * This getter and the sign-out limit getter below return raw time strings; comparing them is
	 * left to callers.
	 */
	public String getTimesegmentidSignonetime() {
		return timesegmentidSignonetime;
	}

	public void setTimesegmentidSignonetime(String timesegmentidSignonetime) {
		this.timesegmentidSignonetime = timesegmentidSignonetime;
	}

	/*** 统计的时间段上班签到时间*/
	private String timesegmentidSignonetime;
	/*** 当前日期是否在人员考勤范围内*/
	private String isworkdate;
	/*** 当前经度 */
	private String curLongitude;
	/*** 当前纬度 */
	private String curLatitude;
	/*** 周末 */
	private String weekendonoff;
	/*** 统计下班签出的上限时间*/
	private String timesegmentidSignoutlimittime;
	/** 打卡记录 */
	private String recordDate;
	/*** 选中的班次ID */
	private String timeArrangeID;
	/*** 工作计划ID */
	private String workplanid;

	public String getIsworkdate() {
		return isworkdate;
	}

	public void setIsworkdate(String isworkdate) {
		this.isworkdate = isworkdate;
	}

	/**
	 * The current coordinates are kept apart from the configured longitude and latitude further
	 * down. Any distance check against deviation must parse both pairs itself.
	 */
	public String getCurLongitude() {
		return curLongitude;
	}

	public void setCurLongitude(String curLongitude) {
		this.curLongitude = curLongitude;
	}

	public String getCurLatitude() {
		return curLatitude;
	}

	public void setCurLatitude(String curLatitude) {
		this.curLatitude = curLatitude;
	}

	public String getWeekendonoff() {
		return weekendonoff;
	}

	public void setWeekendonoff(String weekendonoff) {
		this.weekendonoff = weekendonoff;
	}

	public String getTimesegmentidSignoutlimittime() {
		return timesegmentidSignoutlimittime;
	}

	public void setTimesegmentidSignoutlimittime(
			String timesegmentidSignoutlimittime) {
		this.timesegmentidSignoutlimittime = timesegmentidSignoutlimittime;
	}

	public String getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(String recordDate) {
		this.recordDate = recordDate;
	}

	public String getTimeArrangeID() {
		return timeArrangeID;
	}

	public void setTimeArrangeID(String timeArrangeID) {
		this.timeArrangeID = timeArrangeID;
	}

	public String getWorkplanid() {
		return workplanid;
	}

	public void setWorkplanid(String workplanid) {
		this.workplanid = workplanid;
	}

	/** 打卡方是否跨天（0:不跨天，1:跨天） */
	private String iscross;

	/**
	 * Holds the "0" or "1" string as given; no other value is rejected.
	 */
	public String getIscross() {
		return iscross;
	}

	public void setIscross(String iscross) {
		this.iscross = iscross;
	}

	/** 最晚签到时间,需要计算的参数 */
	private String signonlimittime;

	/**
	 * The class only stores this value; whoever calculates the latest sign-in time must set it.
	 */
	public String getSignonlimittime() {
		return signonlimittime;
	}

	public void setSignonlimittime(String signonlimittime) {
		this.signonlimittime = signonlimittime;
	}

	/** 跨天班次的上班时间 */
	private String timearrangement;

	public String getTimearrangement() {
		return timearrangement;
	}

	public void setTimearrangement(String timearrangement) {
		this.timearrangement = timearrangement;
	}

	/** 工作设置ID */
	private String worksetid;

	public String getWorksetid() {
		return worksetid;
	}

	public void setWorksetid(String worksetid) {
		this.worksetid = worksetid;
	}
	/*** 中文地址 */
	private String adress;
	/**
	 * 经度
	 */
	private String longitude;
	/**
	 * 纬度
	 */
	private String latitude;
	/**
	 *  有效距离
	 */
	private String deviation;
	/**  是否拍照  */
	private String takephotoset;

	/**
	 * The accessor names keep the field's spelling "adress".
	 */
	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * Deviation is a string; code comparing it with a computed distance has to parse it first.
	 */
	public String getDeviation() {
		return deviation;
	}

	public void setDeviation(String deviation) {
		this.deviation = deviation;
	}

	/**
	 * This holds the photo setting; the photo taken for a sign-in is kept separately, in
	 * AttenceBean.takephoto.
	 */
	public String getTakephotoset() {
		return takephotoset;
	}

	public void setTakephotoset(String takephotoset) {
		this.takephotoset = takephotoset;
	}

	/**
	 * Groups one's own records and subordinates' records as lists of lists. The two-argument
	 * constructor stores the given lists directly, so later changes to them show through. The
	 * no-argument constructor leaves both null.
	 */
	public class AttenceContentBean {
		/** 个人打卡记录 */
		public List<List<SignRecord>> recordsSelf;
		/** 我下属的打卡记录 */
		public List<List<SignRecord>> recordsBranch;

		public AttenceContentBean() {
		}

		public AttenceContentBean(List<List<SignRecord>> selfList,
								  List<List<SignRecord>> branchList) {
			this.recordsSelf = selfList;
			this.recordsBranch = branchList;
		}

	}

	/**
	 * One period's sign result; every field is a string set by the caller.
	 */
	public class PeriodRecord {
		private String signDateTime;// 打卡时间（onduty_signtime|offduty_signtime）
		private String signType;// 打卡类型（onduty | offduty）
		private String signStatus;// 打卡时间点信息（正常|甩单|补签）
		/** 签到类型名称 */
		private String signlocstatusname;
		/*** 是否外勤签到功能 1: 定位成功，0：定位失败*/
		private String recordtype;
		/** 是否外勤拜访1，0 */
		private String visittag;

		public String getVisittag() {
			return visittag;
		}

		public void setVisittag(String visittag) {
			this.visittag = visittag;
		}

		public String getRecordtype() {
			return recordtype;
		}

		public void setRecordtype(String recordtype) {
			this.recordtype = recordtype;
		}

		public String getSignlocstatusname() {
			return signlocstatusname;
		}

		public void setSignlocstatusname(String signlocstatusname) {
			this.signlocstatusname = signlocstatusname;
		}

		public String getSignDateTime() {
			return signDateTime;
		}

		public void setSignDateTime(String signDateTime) {
			this.signDateTime = signDateTime;
		}

		public String getSignType() {
			return signType;
		}

		public void setSignType(String signType) {
			this.signType = signType;
		}

		public String getSignStatus() {
			return signStatus;
		}

		public void setSignStatus(String signStatus) {
			this.signStatus = signStatus;
		}

	}

	/**
	 * 对应显示部分-- 单条打卡信息的Bean
	 */
	public class AttenceBean implements Serializable {
		/** 打卡日期 */
		public String recorddate;
		/** 打卡时间点信息（正常|甩单|补签） */
		public String signstatus;
		/** 备注信息 */
		public String remark;
		/** 打卡地址 */
		public String address;
		/** 打卡时间 */
		public String signdatetime;
		/** 签到类型（onduty | offduty） */
		public String signtype;
		/**时间安排*/
		public String timearrangement;
		/** 经纬度 */
		public String latlng;
		/** 时间段ID，只有在  （正常|甩单|补签） 状态下才会有值 */
		public String timesegmentid;
		/**
		 * AttenceBean's fields are public and mutable. distanceLeagle starts true,
		 * addresstypeflags and attendancetype start as "", and the rest start null or 0.0. Because
		 * AttenceBean is an inner class, serializing it also writes its enclosing AttenceEntity,
		 * and locationRawInfo's values must themselves be serializable for that to succeed.
		 */
		public AddressGrounp addressGrounp;
		/** 时间时间对应的经度 */
		public String originlongitude;
		/**  时间时间对应的纬度 */
		public String originLatitude;
		/**  实时经度 */
		public String nowlongitude;
		/**  实时纬度 */
		public String nowLatitude;
		/**  是否拍照 */
		public String takephotoset;
		/**  是否拍照 */
		public String takephoto;
		/**  有效距离 */
		public String deviation;
		/**  本地文件路径 */
		public String filePath;
		/**  当前位置距离差值 */
		public double distanceDegree;
		/**  工作计划编号 */
		public String workplanid;
		/** 迟到分钟数 */
		public String lateminutes;
		/** 早退分钟数 */
		public String earlyleaveminutes;
		/**  是否在距离范围内 */
		public boolean distanceLeagle=true;
		/** 所有单点地址标志0：不允许填写任意地址 1：允许填写地址组以外的地址  2：允许填写所有地址 默认为0 */
		public String addresstypeflags="";
		/**  考勤类型*/
		public String attendancetype="";
		/**  是否考勤作弊*/
		public String isTrick;
		/**  定位原始信息*/
		public Map<String,Object> locationRawInfo;
	}

	/**
	 * 考勤列表中的每一次打卡记录
	 * 
	 * 
	 */
	public class SignRecord  implements Comparable<SignRecord>  {
		/**
		 * Date and signDate both hold a date. compareTo orders records by signDate, while
		 * toString, and so equals, use Date instead.
		 */
		private String Date;// 打卡日期
		private String address;// 地址
		private String signDate;// 打卡日期
		private String name;// 打卡名字
		private String ext;// 打卡ext
		private String signDateTime;// 打卡时间（onduty_signtime|offduty_signtime）
		private String signType;// 打卡类型（onduty | offduty）
		private String signStatus;// 打卡时间点信息（正常|甩单|补签）
		private String remark;// 打卡备注
		private String takePhoto;// 图片路径
		/*** 时间安排*/
		private String timearrangement;
		/** 签到地址是否匹配 */
		private String locfailstatus;
		/*** 是否外勤,1:是*/
		private String recordtype;
		/** 考勤签到点名称 */
		private String customername;
		/** 是否外勤拜访(1:是，0:不是) */
		private String visittag;


		public String getCustomername() {
			return customername;
		}

		public void setCustomername(String customername) {
			this.customername = customername;
		}

		public void setVisittag(String visittag) {
			this.visittag = visittag;
		}

		public String getVisittag() {
			return visittag;
		}

		public String getRecordtype() {
			return recordtype;
		}

		public void setRecordtype(String recordtype) {
			this.recordtype = recordtype;
		}

		public String getLocfailstatus() {
			return locfailstatus;
		}

		public void setLocfailstatus(String locfailstatus) {
			this.locfailstatus = locfailstatus;
		}

		public String getSignDate() {
			return signDate;
		}

		public void setSignDate(String signDate) {
			this.signDate = signDate;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getExt() {
			return ext;
		}

		public void setExt(String ext) {
			this.ext = ext;
		}

		public String getDate() {
			return Date;
		}

		public void setDate(String date) {
			this.Date = date;
		}

		public String getSignType() {
			return signType;
		}

		public void setSignType(String signType) {
			this.signType = signType;
		}

		public String getSignDateTime() {
			return signDateTime;
		}

		public void setSignDateTime(String signDateTime) {
			this.signDateTime = signDateTime;
		}

		public String getSignStatus() {
			return signStatus;
		}

		public void setSignStatus(String signStatus) {
			this.signStatus = signStatus;
		}

		public String getTakePhoto() {
			return takePhoto;
		}

		public void setTakePhoto(String takePhoto) {
			this.takePhoto = takePhoto;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			// Trims on the way in, so passing null throws NullPointerException.
			this.remark = remark.trim();
		}
		public String getTimearrangement() {
			return timearrangement;
		}

		public void setTimearrangement(String timearrangement) {
			this.timearrangement = timearrangement;
		}

		@Override
		public boolean equals(Object o) {
			// A non-SignRecord argument throws ClassCastException, and null throws
			// NullPointerException, instead of returning false.
			SignRecord signRecord = (SignRecord)o;
			// Equal records are those whose toString results match, so all six fields, with null
			// printed as "null", must agree.
			return 	 signRecord.toString().equals(this.toString());
		}

		@Override
		public int compareTo(SignRecord o) {
			// Compares the signDate strings character by character, so "9" sorts after "10". A
			// null signDate on either record throws NullPointerException.
			return this.getSignDate().compareTo(o.getSignDate());
		}
		@Override
		public String toString() {
			// Fields are joined with no separator, and a null field contributes the text "null".
			return this.getSignDateTime()+this.getAddress()+this.getDate()+this.getRemark()+this.getSignStatus()+this.getTakePhoto();
		}
	}
}
