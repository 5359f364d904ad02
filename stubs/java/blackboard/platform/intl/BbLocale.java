// Stand-in of the LMS host's locale (stubs/, not in the war).
package blackboard.platform.intl;

public class BbLocale {
  private final String locale;

  public BbLocale(String locale) {
    this.locale = locale;
  }

  /** The locale's name, such as en_US or es_ES. */
  public String getLocale() {
    return locale;
  }
}
