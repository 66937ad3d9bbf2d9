/*
 * Serializable message record with an id, sender name, title, contents, creation time, company id
 * and message type, plus two independent flags, read and checked, both starting false. Accessors
 * store and return fields without checks or copying, and CreationTime is held as text.
 */
package tj.proj.org.aprojectemployee.model;

import java.io.Serializable;

/**
 * 会话对象
 * 
 * 
 */
public class InboxMessage implements Serializable {
	// 消息ID
	private int Id;
	// 来源名称
	private String FromName;
	// 标题
	private String Title;
	// 内容
	private String Contents;
	// 创获时间
	private String CreationTime;
	private int CompanyId;
	private String MessageType;
	public int getId() {
		return Id;
	}
	/**
	 * 是否已读
	 */
	private boolean IsRead=false;

	public void setId(int id) {
		Id = id;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public boolean isRead() {
		return IsRead;
	}

	public void setRead(boolean isRead) {
		IsRead = isRead;
	}
	public String getTitle() {
		return Title;
	}

	public void setCompanyId(int companyId) {
		CompanyId = companyId;
	}
	public void setContents(String contents) {
		Contents = contents;
	}

	public void setChecked(boolean isChecked) {
		IsChecked = isChecked;
	}
	public String getContents() {
		return Contents;
	}

	public void setFromName(String fromName) {
		FromName = fromName;
	}
	public String getFromName() {
		return FromName;
	}

	public void setCreationTime(String creationTime) {
		CreationTime = creationTime;
	}

	public int getCompanyId() {
		return CompanyId;
	}

	public void setMessageType(String messageType) {
		MessageType = messageType;
	}
	public String getCreationTime() {
		return CreationTime;
	}

	public String getMessageType() {
		return MessageType;
	}

	/**
	 * Kept apart from IsRead: setChecked and setRead each change only their own flag, so a message
	 * can be checked while unread, or read while unchecked.
	 */
	private boolean IsChecked = false;
	public boolean isChecked() {
		return IsChecked;
	}
}
