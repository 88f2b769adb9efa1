/*
 * Pairs two strings; second is fixed, while first can be reassigned.
 */
package app.ignore;

public class TextPair {

  public String first;
  public final String second;

  public TextPair(String l, String r) {
    this.first = l;
    this.second = r;
  }

}
