// Stand-in of the LMS host's plug-in helpers (stubs/, not in the war).
package blackboard.platform.plugin;

public class PlugInUtil {
  /** Where the host serves a plug-in. */
  public static String getUriStem(String vendorId, String handle) {
    return "/webapps/" + vendorId + "-" + handle + "/";
  }
}
