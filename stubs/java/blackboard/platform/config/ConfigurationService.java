// Stand-in of the LMS host's configuration service (stubs/, not in the war):
// reads stubs/host.properties, each key overridable by a system property.
package blackboard.platform.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class ConfigurationService {
  private static final Properties SETTINGS = new Properties();

  static {
    try (InputStream in = new FileInputStream("stubs/host.properties")) {
      SETTINGS.load(in);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public String getBbProperty(String key) {
    return setting(key);
  }

  /** The host's setting of that name: the system property first, then stubs/host.properties. */
  public static String setting(String key) {
    return System.getProperty(key, SETTINGS.getProperty(key));
  }
}
