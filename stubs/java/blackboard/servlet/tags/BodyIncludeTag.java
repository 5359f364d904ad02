// Stand-in base of the LMS host's page tags (stubs/, not in the war):
// the tag's body goes straight into the page.
package blackboard.servlet.tags;

import java.io.IOException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class BodyIncludeTag extends BodyTagSupport {
  @Override
  public int doStartTag() {
    return EVAL_BODY_INCLUDE;
  }

  protected void write(String html) {
    try {
      pageContext.getOut().write(html);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }
}
