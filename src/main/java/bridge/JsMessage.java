/*
 * Holds one bridge message as a mutable object. The type is fixed when it is constructed, and the
 * bundle name, function, parameters and client id are filled in through setters and stay null
 * until set. ToastTimerTask reads the client id back to address its callback.
 */
package bridge;

import org.json.JSONObject;

/**
 * One message between a page's script and the bridge: a "call" from the page or a "callback" back
 * to it, addressed by the client id.
 */
public class JsMessage {

	/**
	 * Sent to scripts as the ordinal, so the order is part of the protocol.
	 */
	public enum ErrorCode {
		/**
		 * The ordinals are 0, 1 and 2 in declaration order, so inserting a constant here would
		 * change the numbers scripts receive.
		 */
		NONE_ERROR,
		INVALID_PARAMETER,
		RUNTIME_ERROR
	}

	private final String type;
	private String bundleName;
	private String func;
	private JSONObject params;
	private String clientId;

	public JsMessage(String type) {
		this.type = type;
	}

	public void setBundleName(String bundleName) {
		this.bundleName = bundleName;
	}

	public String getFunc() {
		return func;
	}

	public void setFunc(String func) {
		this.func = func;
	}

	public JSONObject getParams() {
		return params;
	}

	public void setParams(JSONObject params) {
		this.params = params;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
}
