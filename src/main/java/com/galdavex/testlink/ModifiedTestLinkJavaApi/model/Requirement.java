/*
 * Mutable, serializable holder for one requirement's fields, read by Mapping.getRequirementMap to
 * build request parameters. The constructor fills every field except versionID, which stays null
 * until setVersionID is called. The accessors are plain get/set pairs with no validation.
 */
package com.galdavex.testlink.ModifiedTestLinkJavaApi.model;

import com.galdavex.testlink.ModifiedTestLinkJavaApi.constant.RequirementStatus;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.constant.RequirementType;

import java.io.Serializable;

public class Requirement implements Serializable {

	/**
	 * Fixed serial version, so serialized instances keep matching this class as long as its field
	 * layout is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer reqSpecID;
	/**
	 * Not a constructor parameter; set separately through setVersionID.
	 */
	private Integer versionID;
	private String reqDocID;
	private String title;
	private String scope;
	/**
	 * Sent by Mapping under the author login key rather than a user id key.
	 */
	private String userID;
	private RequirementStatus status;
	private RequirementType type;
	private Integer tprojectID;

	/**
	 * Takes no version id; any argument may be null, since no checks are made.
	 */
	public Requirement(Integer id, Integer reqSpecID, String reqDocID, String title, String scope, String userID,
			RequirementStatus status, RequirementType type, Integer tprojectID) {

		this.id = id;
		this.reqSpecID = reqSpecID;
		this.reqDocID = reqDocID;
		this.title = title;
		this.scope = scope;
		this.userID = userID;
		this.status = status;
		this.type = type;
		this.tprojectID = tprojectID;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getVersionID() {
		return versionID;
	}

	public void setVersionID(Integer versionID) {
		this.versionID = versionID;
	}

	public Integer getReqSpecID() {
		return reqSpecID;
	}

	public void setReqSpecID(Integer reqSpecID) {
		this.reqSpecID = reqSpecID;
	}

	public String getReqDocID() {
		return reqDocID;
	}

	public void setReqDocID(String reqDocID) {
		this.reqDocID = reqDocID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public RequirementStatus getStatus() {
		return status;
	}

	public void setStatus(RequirementStatus status) {
		this.status = status;
	}

	public RequirementType getType() {
		return type;
	}

	public void setType(RequirementType type) {
		this.type = type;
	}

	public Integer getTprojectID() {
		return tprojectID;
	}

	public void setTprojectID(Integer tprojectID) {
		this.tprojectID = tprojectID;
	}
}
