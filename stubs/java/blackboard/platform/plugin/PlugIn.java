// Stand-in of the LMS host's plug-in record (stubs/, not in the war).
package blackboard.platform.plugin;

public class PlugIn {
  private String vendorId;
  private String handle;
  private String version;

  public PlugIn(String vendorId, String handle, String version) {
    this.vendorId = vendorId;
    this.handle = handle;
    this.version = version;
  }

  public String getVendorId() {
    return vendorId;
  }

  public String getHandle() {
    return handle;
  }

  public String getVersion() {
    return version;
  }
}
