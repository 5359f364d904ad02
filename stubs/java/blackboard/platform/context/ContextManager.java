// Stand-in of the LMS host's context manager (stubs/, not in the war):
// the context of the request that the host is serving on this thread.
package blackboard.platform.context;

import javax.servlet.http.HttpServletRequest;

public class ContextManager {
  /** Set by the host (host.Launcher) around each request it serves. */
  public static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();

  public Context getContext() {
    return new Context(REQUEST.get());
  }

  public void releaseContext() {
  }
}
