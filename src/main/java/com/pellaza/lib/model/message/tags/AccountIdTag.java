/*
 * Handles the com.pellaza/aid message tag by copying its value into the message's userName field
 * on dispatch.
 */
package com.pellaza.lib.model.message.tags;

import app.message.Message;
import app.irc.message.MessageHandler;

public class AccountIdTag extends MessageHandler<String> {
	public AccountIdTag(
		final String rawKey,
		final String rawValue ) {
		super("com.pellaza/aid", rawKey, rawValue);
	}

	@Override
	public void dispatch(
		final Message message ) {
		message.userName = this.value;
	}
}
