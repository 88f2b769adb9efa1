/*
 * A ChatTarget for channels, and the only kind that ChatTargetRegistry.rename renames.
 */
package chat.target;

public class ChannelTarget extends ChatTarget {

	public ChannelTarget(String displayName) {
		super(displayName);
	}
}
