/*
 * Wraps the TestLink XML-RPC calls that create a requirement specification, update one, and set a
 * custom field on one of its revisions. Each method builds a parameter map and sends it through
 * the inherited executeXmlRpcCall, which uses the client and developer key handed to the base
 * class. It then reads the first element of the reply and rethrows any XmlRpcException as a
 * TestLinkAPIException. Creation returns the model with its server-assigned id and revision id,
 * and the custom field update takes both of those ids as arguments.
 */
package com.galdavex.testlink.ModifiedTestLinkJavaApi;

import br.eti.kinoshita.testlinkjavaapi.constants.ActionOnDuplicate;
import br.eti.kinoshita.testlinkjavaapi.constants.TestLinkParams;
import br.eti.kinoshita.testlinkjavaapi.constants.TestLinkResponseParams;
import br.eti.kinoshita.testlinkjavaapi.util.TestLinkAPIException;
import br.eti.kinoshita.testlinkjavaapi.util.Util;

import com.galdavex.testlink.ModifiedTestLinkJavaApi.constant.RequirementSpecificationType;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.constant.TLMethods;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.constant.TLParams;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.constant.TLResponseParam;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.map.Mapping;
import com.galdavex.testlink.ModifiedTestLinkJavaApi.model.RequirementSpecification;

import java.util.HashMap;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;

/**
 * Requirement Specification RPC
 */
class RequirementSpecificationService extends BaseService {
	/**
	 * The client and developer key are stored by BaseService and used by every executeXmlRpcCall
	 * below.
	 */
	public RequirementSpecificationService(XmlRpcClient xmlRpcClient, String devKey) {
        super(xmlRpcClient, devKey);
    }
    
    
    
   /**
    * Create and add requirement specification
    * @param testProjectId
    * @param parentId
    * @param documentId
    * @param title
    * @param scope
    * @param countReq
    * @param userId
    * @param type
    * @param checkDuplicateName
    * @param actionOnDuplicate
    * @return Created Requirement Specification with its Id and RevisionId set
    * @throws TestLinkAPIException 
    */
    
	protected RequirementSpecification createRequirementSpecification(Integer testProjectId, Integer parentId, String documentId, String title, 
    		 String scope, Integer countReq, String userId, RequirementSpecificationType type,boolean checkDuplicateName, ActionOnDuplicate actionOnDuplicate) throws TestLinkAPIException {
    	 
    	// The id is null because the server assigns it. The same object supplies the request
    	// parameters and is returned as the result.
    	RequirementSpecification requirmentSpecification = new RequirementSpecification(null, testProjectId, parentId, documentId,  title, scope, countReq, userId, type, checkDuplicateName, actionOnDuplicate);
    	
     	Integer id = null;
     	Integer revisionId = null;
     	
        try {
        	// Mapping turns the model's fields into the named parameters of the create call.
        	Map<String, Object> executionData = Mapping.getRequirementSpecificationMap(requirmentSpecification);
            Object response = executeXmlRpcCall(TLMethods.CREATE_REQUIREMENT_SPECIFICATION.toString(), executionData);
 
            
            // The reply is read as an array whose first element is a map holding the new id and
            // the revision id.
            Object[] responseArray = Util.castToArray(response);
            Map<String, Object> responseMap = (Map<String, Object>) responseArray[0];
            id = Util.getInteger(responseMap, TestLinkResponseParams.ID.toString());
            revisionId = Util.getInteger(responseMap, TLResponseParam.REVISION_ID.toString());
            // With both ids set on the returned object, the caller can pass them on to later calls
            // such as updateReqSpecCustomFieldDesigneValue.
            requirmentSpecification.setId(id);
            requirmentSpecification.setRevisionId(revisionId);
            return requirmentSpecification;
        } catch (XmlRpcException xmlrpcex) {
            throw new TestLinkAPIException("Error creating requirement spec: " + xmlrpcex.getMessage(), xmlrpcex);
    	}

    }
    
    
    
    /**
    * Update requirement specification
    * @param Id
    * @param title
    * @param documentId
    * @param scope
    * @param userId
    * @param createRevision
    * @param logmessage
    * @return Updated Requirement Specification with its RevisionId set
    * @throws TestLinkAPIException 
    */
	protected RequirementSpecification updateRequirementSpecification(Integer Id, String title, String documentId, String scope, 
			String userId, boolean createRevision, String logmessage) throws TestLinkAPIException {
		
		// Project, parent, count, type and duplicate handling are left null or false. Only Id,
		// document id, title, scope and user are supplied for the update.
		RequirementSpecification requirementSpecification = new RequirementSpecification(Id, null, null, documentId, title, scope, 	null, userId, null, false, null);
		
		Map<String, Object> responseMap = null;
		
		Integer revisionId =  null;
		
		try {
			Map<String, Object> executionData = Mapping.getRequirementSpecificationMap(requirementSpecification);
			// createRevision and logmessage are not fields of the model, so they are added to the
			// map after Mapping builds it.
			executionData.put(TLParams.CREATE_REVISION.toString(), createRevision);
			executionData.put(TLParams.LOG_MESSAGE.toString(), logmessage);
			
			Object response =  executeXmlRpcCall(TLMethods.UPDATE_REQUIREMENT_SPECIFICATION.toString(), executionData);
			
			// The reply may be a single map, an array whose first element is the map, or a plain
			// string. Only the first two forms fill responseMap; a string leaves it null.
			if(response instanceof Map<?,?>){
				responseMap = Util.castToMap(response);
			} else if(!(response instanceof String)) {
				responseMap = Util.castToMap(((Object[]) response)[0]);
			}
			
			// Only the revision id is read back, because the spec's id was given by the caller.
			revisionId = Util.getInteger(responseMap, TLResponseParam.REVISION_ID.toString());
			requirementSpecification.setRevisionId(revisionId);
			return requirementSpecification;
		}catch (XmlRpcException xmlrpcex) {
			throw new TestLinkAPIException("Error creating requirement spec: " + xmlrpcex.getMessage(), xmlrpcex);
		}
		
	}
    
    
	
	
	
	
    /**
    * Update requirement specification custom field value
    * @param testProjectId test project id
    * @param reqSpecID requirement specification id
    * @param reqSpecRevisionID requirement specification revision id
    * @param customFieldName custom field name
    * @param CustomFieldValue custom field value
    * @return response map, or null when the server answered with a string
    * @throws TestLinkAPIException
    */
    protected Map<String, Object> updateReqSpecCustomFieldDesigneValue(Integer testProjectId, Integer reqSpecID, Integer reqSpecRevisionID, String customFieldName,String CustomFieldValue) throws TestLinkAPIException {

    	Map<String, Object> responseMap = null;

    	try {
    		
    		Map<String, Object> executionData = new HashMap<String, Object>();
    		// Only one custom field is sent per call: cfMap holds a single name-to-value entry and
    		// is nested under the custom fields parameter.
    		Map<String, String> cfMap = new HashMap<String, String>();
    		cfMap.put(customFieldName, CustomFieldValue);
    		
    		executionData.put(TestLinkParams.TEST_PROJECT_ID.toString(), testProjectId);
    		executionData.put(TestLinkParams.REQUIREMENT_SPECIFICATION_ID.toString(), reqSpecID);
    		// The revision id, for example the one set by createRequirementSpecification, is sent
    		// alongside the spec id and project id.
    		executionData.put(TLParams.REQ_SPEC_REVISION_ID.toString(), reqSpecRevisionID);
    		executionData.put(TestLinkParams.CUSTOM_FIELDS.toString(), cfMap);
    		
    		
    		Object response =  executeXmlRpcCall(TLMethods.UPDATE_REQ_SPEC_CUSTOM_FIELD_VALUE.toString(), executionData);
    		
    		// Same reply handling as in the update above, except that the map itself is returned
    		// instead of being read for an id.
    		if(response instanceof Map<?,?>){
    			responseMap = Util.castToMap(response);
    		} else if(!(response instanceof String)) {
    			responseMap = Util.castToMap(((Object[]) response)[0]);
    		}
    		
    		return responseMap;
    	}catch (XmlRpcException xmlrpcex) {
    		throw new TestLinkAPIException("Error Update requirement spec: " + xmlrpcex.getMessage(), xmlrpcex);
    	}
    }

}
