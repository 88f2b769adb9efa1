/*
 * Handles the account message tag; dispatch writes its value into the message's nickName field.
 */
package com.pellaza.lib.model.message.tags;

import app.message.Message;
import app.irc.message.MessageHandler;

public class AccountTag extends MessageHandler<String> {

	public AccountTag(
		final String rawKey,
		final String rawValue ) {
		super("account", rawKey, rawValue);
	}

	@Override
	public void dispatch(
		final Message message ) {
		message.nickName = this.value;
	}
}
