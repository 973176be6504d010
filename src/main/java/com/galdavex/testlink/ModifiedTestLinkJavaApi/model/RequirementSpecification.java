/*
 * Holds one requirement specification: its place (project and parent), document id, title, scope,
 * requirement count, user, type and how a duplicate name is handled. The constructor sets every
 * field but the revision id. Afterwards only id and revisionId can change, through their setters,
 * so both can be filled in once a server has assigned them.
 */
package com.galdavex.testlink.ModifiedTestLinkJavaApi.model;

import br.eti.kinoshita.testlinkjavaapi.constants.ActionOnDuplicate;

import com.galdavex.testlink.ModifiedTestLinkJavaApi.constant.RequirementSpecificationType;

import java.io.Serializable;

public class RequirementSpecification implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	/**
	 * The constructor does not take this value, so it stays null until setRevisionId is called.
	 */
	private Integer revisionId;
	private Integer testProjectId;
	private Integer parentId;
	private String documentId;
	private String title;
	private String scope;
	private Integer countReq;
	private String userId;
	private RequirementSpecificationType type;
	/**
	 * This is a primitive, so it defaults to false and can never be null, unlike the wrapper-typed
	 * fields.
	 */
	private boolean checkDuplicateName;
	private ActionOnDuplicate actionOnDuplicate;

	public RequirementSpecification(Integer id, Integer testProjectId, Integer parentId, String documentId,
			String title, String scope, Integer countReq, String userId, RequirementSpecificationType type,
			boolean checkDuplicateName, ActionOnDuplicate actionOnDuplicate) {

		this.id = id;
		this.testProjectId = testProjectId;
		this.parentId = parentId;
		this.documentId = documentId;
		this.title = title;
		this.scope = scope;
		this.countReq = countReq;
		this.userId = userId;
		this.type = type;
		this.checkDuplicateName = checkDuplicateName;
		this.actionOnDuplicate = actionOnDuplicate;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getRevisionId() {
		return revisionId;
	}

	public void setRevisionId(Integer revisionId) {
		this.revisionId = revisionId;
	}

	public Integer gettestProjectId() {
		return testProjectId;
	}

	public Integer getparentId() {
		return parentId;
	}

	public String getDocumentId() {
		return documentId;
	}

	public String getTitle() {
		return title;
	}

	public String getScope() {
		return scope;
	}

	public Integer getcountReq() {
		return countReq;
	}

	public String getuserId() {
		return userId;
	}

	public RequirementSpecificationType getType() {
		return type;
	}

	public boolean isCheckDuplicateName() {
		return checkDuplicateName;
	}

	public ActionOnDuplicate getActionOnDuplicate() {
		return actionOnDuplicate;
	}
}
