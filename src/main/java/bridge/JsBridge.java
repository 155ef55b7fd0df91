/*
 * Turns JSON strings from the script side into messages, runs them on the main thread and reports
 * results through a sender as callback messages keyed by client id. handleMessage parses the
 * string and builds a call message. dispatch rejects messages without a function name and posts
 * the rest. handleRequest acts on the function name, showing a toast for "toast".
 */
package bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {

	private Context context;

	MessageSender sender;

	public JsBridge(Context inContext, MessageSender inSender) {
		context = inContext;
		sender = inSender;
	}

	/**
	 * Runs the runnable directly when called on the main thread, otherwise
	 * posts it to the main looper.
	 * */
	private static void runOnMainThread(Runnable runnable) {
		if (runnable != null) {
			boolean isOnMainThread = Looper.getMainLooper() == Looper.myLooper();
			if (isOnMainThread) {
				runnable.run();
			} else {
				new Handler(Looper.getMainLooper()).post(runnable);
			}
		}
	}

	final void sendCallback(String jsCallback, JsMessage.ErrorCode errCode,
			boolean syncCall) throws JSONException {
		// Does nothing for an empty callback id.
		if (!TextUtils.isEmpty(jsCallback)) {
			JSONObject resultAndParam = new JSONObject();
			// The error field holds the enum's ordinal, so reordering ErrorCode changes the number
			// the script receives.
			resultAndParam.put("error", errCode.ordinal());
			JsMessage msg = new JsMessage("callback");
			msg.setParams(resultAndParam);
			msg.setClientId(jsCallback);
			if (syncCall)
				sender.send(msg);
			else
				dispatch(msg);
		}
	}

	final JsMessage.ErrorCode handleRequest(JsMessage msg) {
		if (msg != null) {
			if ("toast".equals(msg.getFunc()))
				showToast(msg);
		}
		return JsMessage.ErrorCode.NONE_ERROR;
	}

	private void showToast(JsMessage msg) {
		JSONObject jsParams = msg.getParams();
		String content = jsParams.optString("content");
		int duration = jsParams.optInt("duration");
		// Durations under 2500 choose the short toast, and so does a missing value, which reads as
		// 0.
		final int LENGTH = (duration < 2500) ? Toast.LENGTH_SHORT
				: Toast.LENGTH_LONG;
		Toast.makeText(context, content, LENGTH).show();

		Timer timer = new Timer();
		// The delay in milliseconds follows the chosen toast length: 3500 for long, 2000 for
		// short.
		timer.schedule(new ToastTimerTask(this, msg),
				(LENGTH == Toast.LENGTH_LONG) ? 3500 : 2000);
	}

	public void dispatch(JsMessage msg) throws JSONException {

		if (msg != null) {
			if (TextUtils.isEmpty(msg.getFunc())) {
				// A message without a function name is answered at once with INVALID_PARAMETER
				// instead of being posted.
				sendCallback(msg.getClientId(), JsMessage.ErrorCode.INVALID_PARAMETER, true);
			} else {
				runOnMainThread(new DispatchTask(this, msg));
			}
		}
	}

	public void handleMessage(String messageString) {
		String clientId = null;
		try {
			JSONObject rootObject = new JSONObject(messageString);
			// getString and getJSONObject throw when a key is missing. The catch below then
			// answers with RUNTIME_ERROR, but only if clientId has already been read.
			clientId = rootObject.getString("clientId");
			if (!TextUtils.isEmpty(clientId)) {
				JSONObject param = rootObject.getJSONObject("param");
				JSONObject jsParam = param instanceof JSONObject ? param : null;

				String func = rootObject.getString("func");
				String bundleName = rootObject.getString("bundleName");

				JsMessage msg = new JsMessage("call");
				msg.setBundleName(bundleName);
				msg.setFunc(func);
				msg.setParams(jsParam);
				msg.setClientId(clientId);

				dispatch(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!TextUtils.isEmpty(clientId)) {
				try {
					sendCallback(clientId, JsMessage.ErrorCode.RUNTIME_ERROR, true);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
}
