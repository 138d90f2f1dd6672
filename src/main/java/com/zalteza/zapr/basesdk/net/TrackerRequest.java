/*
 * A request type whose only addition is a constructor setting the base URL.
 */
package com.zalteza.zapr.basesdk.net;

public class TrackerRequest extends GenericHttpRequest {

	public TrackerRequest(String requestBaseUrl) {
		this.requestBaseUrl = requestBaseUrl;
	}

}
