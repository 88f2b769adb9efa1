/*
 * Handles the inspircd.org/service tag; its value is ignored, and dispatch sets isNotified to true
 * on the message.
 */
package com.pellaza.lib.model.message.tags;

import app.message.Message;
import app.irc.message.MessageHandler;

public class ServiceTag extends MessageHandler<Object> {

	public ServiceTag(
		final String rawKey,
		final String rawValue ) {
		super("inspircd.org/service", rawKey, rawValue);
	}

	@Override
	public void dispatch(
		final Message message ) {
		message.isNotified = true;
	}
}
