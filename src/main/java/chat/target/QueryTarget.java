/*
 * A private-chat target whose display name InputValidator capitalizes on the first request; later
 * calls reuse the cached result.
 */
package chat.target;

import app.irc.InputValidator;

public class QueryTarget extends ChatTarget {

	public String cachedKey = null;

	public QueryTarget(String displayName) {
		super(displayName);
	}

	@Override
	public String getDisplayName() {

		if(cachedKey == null) {
			cachedKey = InputValidator.capitalize(displayName);
		}

		return cachedKey;
	}
}
