package app.ignore;

public class LabelPair {

  public String realName;

  public String ident;

  /**
   * An empty string is stored as null, so readers only need to test for null.
   */
  public void setRealName(String s) {
    this.realName = "".equals(s) ? null : s;
  }

  public void setIdent(String s) {
    this.ident = "".equals(s) ? null : s;
  }

}
