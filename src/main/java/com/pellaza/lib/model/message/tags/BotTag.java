/*
 * Handles the inspircd.org/bot tag; its value is ignored, and dispatch only sets isRead to true on
 * the message.
 */
package com.pellaza.lib.model.message.tags;

import app.message.Message;
import app.irc.message.MessageHandler;

public class BotTag extends MessageHandler<Object> {

	public BotTag(
		final String rawKey,
		final String rawValue ) {
		super("inspircd.org/bot", rawKey, rawValue);
	}

	@Override
	public void dispatch(
		final Message message ) {
		message.isRead = true;
	}
}
