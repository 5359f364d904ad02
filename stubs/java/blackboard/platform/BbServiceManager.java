// Stand-in of the LMS host's service registry (stubs/, not in the war).
package blackboard.platform;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.context.ContextManager;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.plugin.PlugInManager;
import java.util.Map;

public class BbServiceManager {
  private static final Map<Class<?>, Object> SERVICES = Map.of(
      ContextManager.class, new ContextManager(),
      PlugInManager.class, new PlugInManager(),
      ConfigurationService.class, new ConfigurationService());

  public static Object lookupService(Class<?> type) {
    return SERVICES.get(type);
  }

  public static BundleManager getBundleManager() {
    return new BundleManager();
  }
}
