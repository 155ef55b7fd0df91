/*
 * Runs on the Timer's thread once the scheduled delay has passed. It sends a NONE_ERROR callback
 * with the value true to the client id of the original call. A JSONException is printed and not
 * retried.
 */
package bridge;

import java.util.TimerTask;

import org.json.JSONException;

/**
 * Answers a toast call once the toast has been shown for its length.
 */
class ToastTimerTask extends TimerTask {

	final JsBridge bridge;
	final JsMessage message;

	ToastTimerTask(JsBridge bridge, JsMessage message) {
		this.bridge = bridge;
		this.message = message;
	}

	@Override
	public void run() {
		try {
			bridge.sendCallback(message.getClientId(), JsMessage.ErrorCode.NONE_ERROR, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
