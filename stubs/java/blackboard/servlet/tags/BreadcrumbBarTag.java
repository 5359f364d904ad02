// Stand-in of the LMS host's breadcrumb bar tag (stubs/, not in the war).
package blackboard.servlet.tags;

public class BreadcrumbBarTag extends BodyIncludeTag {
  public void setEnvironment(String environment) {
  }

  public void setHandle(String handle) {
  }
}
