// Stand-in of the LMS host's bundle manager (stubs/, not in the war).
package blackboard.platform.intl;

import static blackboard.platform.config.ConfigurationService.setting;

import java.io.IOException;

public class BundleManager {
  /** The bundle stubs/NAME_LANGUAGE.properties in the host's locale, English where there is none. */
  public BbResourceBundle getBundle(String name) throws IOException {
    return new BbResourceBundle(name, new BbLocale(setting("host.locale")));
  }
}
