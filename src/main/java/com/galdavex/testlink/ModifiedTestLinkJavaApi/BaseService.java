package com.galdavex.testlink.ModifiedTestLinkJavaApi;

import br.eti.kinoshita.testlinkjavaapi.constants.TestLinkParams;
import br.eti.kinoshita.testlinkjavaapi.util.TestLinkAPIException;
import br.eti.kinoshita.testlinkjavaapi.util.Util;

import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;

/**
 * Base of the services of this package, as the library's own BaseService is package-private.
 */
abstract class BaseService {

	private XmlRpcClient xmlRpcClient;
	private String devKey;

	BaseService(XmlRpcClient xmlRpcClient, String devKey) {
		this.xmlRpcClient = xmlRpcClient;
		this.devKey = devKey;
	}

	/**
	 * Sends the execution data, with the dev key, to the method on the server.
	 * @param methodName
	 * @param executionData
	 * @return Server response
	 * @throws XmlRpcException
	 * @throws TestLinkAPIException when TestLink answers with an error code
	 */
	protected Object executeXmlRpcCall(String methodName, Map<String, Object> executionData)
			throws XmlRpcException, TestLinkAPIException {
		executionData.put(TestLinkParams.DEV_KEY.toString(), devKey);
		Object response = xmlRpcClient.execute(methodName, new Object[] { executionData });
		if (response instanceof Object[] && ((Object[]) response).length > 0
				&& ((Object[]) response)[0] instanceof Map<?, ?>) {
			Map<String, Object> errorMap = Util.castToMap(((Object[]) response)[0]);
			Integer code = Util.getInteger(errorMap, "code");
			if (code != null) {
				throw new TestLinkAPIException(code, Util.getString(errorMap, "message"));
			}
		}
		return response;
	}
}
