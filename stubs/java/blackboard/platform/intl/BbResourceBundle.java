// Stand-in of the LMS host's resource bundle (stubs/, not in the war).
package blackboard.platform.intl;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

public class BbResourceBundle {
  private final Properties strings = new Properties();
  private final BbLocale locale;

  BbResourceBundle(String name, BbLocale locale) throws IOException {
    this.locale = locale;
    File file = new File("stubs/" + name + "_" + locale.getLocale().split("_")[0] + ".properties");
    if (!file.exists()) {
      file = new File("stubs/" + name + "_en.properties");
    }
    try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
      strings.load(reader);
    }
  }

  public String getString(String key) {
    return strings.getProperty(key);
  }

  public BbLocale getLocale() {
    return locale;
  }
}
