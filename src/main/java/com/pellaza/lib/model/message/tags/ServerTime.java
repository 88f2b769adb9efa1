/*
 * Handles the time tag, parsing its value as an ISO zoned date-time, shifting it to the device's
 * default zone, and storing it as the message timestamp on dispatch.
 */
package com.pellaza.lib.model.message.tags;

import app.message.Message;
import app.irc.message.MessageHandler;

import java.time.ZoneId;
import java.time.ZonedDateTime;

public class ServerTime extends MessageHandler<ZonedDateTime> {

	public ZonedDateTime time;

	public ServerTime(
		final String rawKey,
		final String rawValue
	) {
		super("time", rawKey, rawValue);

		// On a null, empty or unparsable value, time stays null, and dispatch then writes null.
		if (rawValue != null && !rawValue.isEmpty()) {
			try {
				this.time = ZonedDateTime.parse(rawValue)
					.withZoneSameInstant(ZoneId.systemDefault());
			}
			catch (final Exception exception) {
			}
		}
	}

	@Override
	public void dispatch(
		final Message message
	) {
		message.timestamp = this.time;
	}
}
