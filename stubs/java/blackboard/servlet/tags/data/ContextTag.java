// Stand-in of the LMS host's context tag (stubs/, not in the war):
// puts the request's Context in the page scope under the tag's id.
package blackboard.servlet.tags.data;

import blackboard.platform.BbServiceManager;
import blackboard.platform.context.ContextManager;
import blackboard.servlet.tags.BodyIncludeTag;
import javax.servlet.jsp.tagext.TryCatchFinally;

public class ContextTag extends BodyIncludeTag implements TryCatchFinally {
  @Override
  public int doStartTag() {
    ContextManager contextManager = (ContextManager) BbServiceManager.lookupService(ContextManager.class);
    pageContext.setAttribute(getId(), contextManager.getContext());
    return super.doStartTag();
  }

  @Override
  public void doCatch(Throwable t) throws Throwable {
    throw t;
  }

  @Override
  public void doFinally() {
  }
}
