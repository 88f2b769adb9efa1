/*
 * Immutable snapshot of a member's nick, account and display text, as built by
 * Channel.getUserInfos.
 */
package app.irc;

public class UserInfo {

	public final String account;
	public final String display;
	public final String nick;
	
	public UserInfo(final String nick, final String account, final String display) {
		this.nick = nick;
		this.account = account;
		this.display = display;
	}

	@Override
	public String toString() {
		// Produces UserInfo{nick='a', account='b', display='c'}; null fields print as null.
		return new StringBuilder().append("UserInfo{" +
				"nick='").append(this.nick).append('\'') +
				", account='" + this.account + '\'' +
				", display='" + this.display + '\'' +
				'}';
	}
}
