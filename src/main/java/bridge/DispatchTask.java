/*
 * Runs one request through the bridge on the thread it is posted to. When handling reports an
 * error, it sends that error code straight back to the request's client id.
 */
package bridge;

import org.json.JSONException;

class DispatchTask implements Runnable {

	final JsBridge bridge;
	final JsMessage message;

	DispatchTask(JsBridge bridge, JsMessage message) {
		this.bridge = bridge;
		this.message = message;
	}

	@Override
	public void run() {
		JsMessage.ErrorCode errCode = bridge.handleRequest(message);
		if (errCode != JsMessage.ErrorCode.NONE_ERROR) {
			try {
				bridge.sendCallback(message.getClientId(), errCode, true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
