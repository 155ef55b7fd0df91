/*
 * A single method that the bridge hands each outgoing JsMessage to.
 */
package bridge;

/**
 * Delivers a message from the bridge to the page's script.
 */
public interface MessageSender {

	void send(JsMessage msg);
}
