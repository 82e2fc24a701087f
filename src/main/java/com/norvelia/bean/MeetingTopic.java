/*
 * Holds one agenda topic of a meeting as plain strings: its position, label number, name, GUID,
 * creator and creation time. It is filled either through the four-argument constructor or field by
 * field through the setters.
 */
package com.norvelia.bean;

/**
 * 会议议程
 * 
 */
public class MeetingTopic {
	/**
	 * Kept as a String, so any ordering by this value compares text, where "10" sorts before "9".
	 */
	private String tabIndex;// 序号
	private String indexNumber;// 议题标号
	private String topicName;// 名称
	private String topicGuid;
	private String topicCreater;//议题创建者
	private String topicCreateTime;//议题创建时间

	
	
	
	public String getTopicCreater() {
		return topicCreater;
	}

	public void setTopicCreater(String topicCreater) {
		this.topicCreater = topicCreater;
	}

	public String getTopicCreateTime() {
		return topicCreateTime;
	}

	public void setTopicCreateTime(String topicCreateTime) {
		this.topicCreateTime = topicCreateTime;
	}

	public MeetingTopic() {
		super();
	}

	/**
	 * Leaves topicCreater and topicCreateTime null; set them afterwards through their setters if
	 * needed.
	 */
	public MeetingTopic(String tabIndex, String indexNumber, String topicName,
			String topicGuid) {
		super();
		this.tabIndex = tabIndex;
		this.indexNumber = indexNumber;
		this.topicName = topicName;
		this.topicGuid = topicGuid;
	}

	public String getTabIndex() {
		return tabIndex;
	}

	public void setTabIndex(String tabIndex) {
		this.tabIndex = tabIndex;
	}

	public String getIndexNumber() {
		return indexNumber;
	}

	public void setIndexNumber(String indexNumber) {
		this.indexNumber = indexNumber;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public String getTopicGuid() {
		return topicGuid;
	}

	public void setTopicGuid(String topicGuid) {
		this.topicGuid = topicGuid;
	}

	/**
	 * Lists only the four constructor fields, leaving out the creator and the creation time.
	 */
	@Override
	public String toString() {
		return "MeetingTopic [tabIndex=" + tabIndex + ", indexNumber="
				+ indexNumber + ", topicName=" + topicName + ", topicGuid="
				+ topicGuid + "]";
	}

}
