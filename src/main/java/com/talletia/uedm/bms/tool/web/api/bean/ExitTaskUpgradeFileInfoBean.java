/*
 * Holds the file information for an upgrade task. It includes the battery model, type and version,
 * the file id with the version of it in use, the update time, a description, the owning task id
 * and the file path. Every field is a String, and nothing here checks, trims or parses a value.
 * The update time is kept as text in whatever format the caller supplies. The path is stored
 * exactly as given and is not resolved or checked against the file system.
 */
package com.talletia.uedm.bms.tool.web.api.bean;

import lombok.ToString;

@ToString
public class ExitTaskUpgradeFileInfoBean {
	
	/**
     * id
     */
    private String id;
    /**
     * 电池型号
     */
    private String batteryModel;
    /**
     * 类型
     */
    private String type;
    /**
     * 版本
     */
    private String version;
    /**
     * 文件id
     */
    private String fileId;
    /**
     * 文件使用版本
     */
    private String fileUseVersion;
    /**
     * 更新时间
     */
    private String updateTime;
    /**
     * 描述
     */
    private String description;
    /**
     * 任务id
     */
    private String taskId;
    /**
     * 文件路径
     */
    private String filePath;
    
    
	public String getId() {
		return id;
	}
	public String getBatteryModel() {
		return batteryModel;
	}
	public String getType() {
		return type;
	}
	public String getVersion() {
		return version;
	}
	public String getFileId() {
		return fileId;
	}
	public String getFileUseVersion() {
		return fileUseVersion;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public String getDescription() {
		return description;
	}
	public String getTaskId() {
		return taskId;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setBatteryModel(String batteryModel) {
		this.batteryModel = batteryModel;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public void setFileUseVersion(String fileUseVersion) {
		this.fileUseVersion = fileUseVersion;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	} 
    
}
