// Stand-in of the LMS host's request context (stubs/, not in the war):
// the signed-in user comes from the host's settings.
package blackboard.platform.context;

import static blackboard.platform.config.ConfigurationService.setting;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.session.BbSession;
import javax.servlet.http.HttpServletRequest;

public class Context {
  private final HttpServletRequest request;

  Context(HttpServletRequest request) {
    this.request = request;
  }

  public BbSession getSession() {
    return new BbSession(setting("host.user.name"), new Id(setting("host.user.id")), request.getSession().getId());
  }

  public User getUser() {
    return new User(User.SystemRole.valueOf(setting("host.user.role")));
  }

  public String getRequestUrl() {
    String query = request.getQueryString();
    return request.getRequestURL() + (query == null ? "" : "?" + query);
  }
}
