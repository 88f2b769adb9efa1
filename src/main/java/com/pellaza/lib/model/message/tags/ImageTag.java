/*
 * Handles the +image tag: the unescaped value is kept as a URI string, used to build an
 * ImageMessage from an incoming IRC message's prefix and tags, and copied as the caption when
 * dispatched onto an ImageMessage.
 */
package com.pellaza.lib.model.message.tags;

import android.net.Uri;

import app.irc.IrcMessage;
import app.message.Message;
import app.irc.message.MessageHandler;
import app.irc.message.MessageTagRegistry;

public class ImageTag extends MessageHandler<String> {

	public final String imageUri;

	public ImageTag(
		final String rawKey,
		final String rawValue ) {
		super("+image", rawKey, rawValue);

		this.imageUri = MessageTagRegistry.unescapeTagValue(rawValue);
	}

	@Override
	public Message.LabelledMessage buildRequest(
		final IrcMessage message ) {
		return new Message.ImageMessage(
			message.prefix.nick,
			message.prefix.target,
			Uri.parse(this.imageUri),
			message.tags);
	}

	@Override
	public void dispatch(
		final Message message ) {
		// Other message types are left unchanged.
		if (message instanceof Message.ImageMessage) {
			((Message.ImageMessage)message).caption = this.imageUri;
		}
	}
}
