/*
 * Implemented by callers of AsyncWebServiceAdapter; requestCode comes back unchanged, so one
 * listener can tell its calls apart.
 */
package com.zallator.meddocket.cms.ws;

/**
 * Callback of AsyncWebServiceAdapter; both methods are called on the main thread.
 */
public interface WebServiceCallCompleteListener {

	/**
	 * The parsed response, or null when the server answered with a non-2xx status.
	 */
	void onCallComplete(Object response, int requestCode);

	void onError(String exception);
}
