// Stand-in of the LMS host's user (stubs/, not in the war).
package blackboard.data.user;

public class User {
  public enum SystemRole { SYSTEM_ADMIN, NONE }

  private final SystemRole systemRole;

  public User(SystemRole systemRole) {
    this.systemRole = systemRole;
  }

  public SystemRole getSystemRole() {
    return systemRole;
  }
}
