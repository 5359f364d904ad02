// Stand-in of the LMS host's plug-in manager (stubs/, not in the war):
// the plug-ins that the host installed from their manifests.
package blackboard.platform.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlugInManager {
  private static final Map<String, PlugIn> INSTALLED = new ConcurrentHashMap<>();

  /** Called by the host (host.Launcher) when it installs a plug-in. */
  public static void install(PlugIn plugIn) {
    INSTALLED.put(plugIn.getVendorId() + "-" + plugIn.getHandle(), plugIn);
  }

  public PlugIn getPlugIn(String vendorId, String handle) {
    return INSTALLED.get(vendorId + "-" + handle);
  }
}
