/*
 * Handles the com.pellaza/display tag, unescaping its raw value once at construction and writing
 * it into the message's hostName on dispatch.
 */
package com.pellaza.lib.model.message.tags;

import app.message.Message;
import app.irc.message.MessageHandler;
import app.irc.message.MessageTagRegistry;

public class DisplayName extends MessageHandler<String> {

	public final String displayName;

	public DisplayName(
		final String rawKey,
		final String rawValue ) {
		super("com.pellaza/display", rawKey, rawValue);

		// A null or empty raw value becomes an empty string, so dispatch never writes null into
		// hostName.
		this.displayName = rawValue != null && !rawValue.isEmpty()
			? MessageTagRegistry.unescapeTagValue(rawValue)
			:"";
	}

	@Override
	public void dispatch(
		final Message message ) {
		message.hostName = this.displayName;
	}
}
