/*
 * Handles the msgid tag by copying its value into the message's messageId field on dispatch.
 */
package com.pellaza.lib.model.message.tags;

import app.message.Message;
import app.irc.message.MessageHandler;

public class MessageId extends MessageHandler<String> {
	public MessageId(
		final String rawKey,
		final String rawValue ) {

		super("msgid", rawKey, rawValue);
	}

	@Override
	public void dispatch(
		final Message message ) {
		message.messageId = this.value;
	}
}
