/*
 * Reads the HTTP entity body once as UTF-8 in the constructor and offers it as a JSON array.
 */
package com.jalveza.yiqisi2107.net;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

/** 服务器应答的正文 */
public class ServerResponse {

	private String body;

	public ServerResponse(HttpResponse response) {
		try {
			body = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			body = "";
		}
	}

	public JSONArray asJSONArray() throws ServerResponseException {
		try {
			return new JSONArray(body);
		} catch (JSONException e) {
			// Parse errors are rethrown as ServerResponseException with the same message.
			throw new ServerResponseException(e.getMessage());
		}
	}
}
