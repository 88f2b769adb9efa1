/*
 * Holds a nick and a password; the setters store an empty string as null.
 */
package app.ignore;

public class LabelPair {

  public String password;

  public String nick;

  public void setPassword(String password) {
    this.password = "".equals(password) ? null : password;
  }

  public void setNick(String nick) {
    this.nick = "".equals(nick) ? null : nick;
  }

}
