// Stand-in of the LMS host's generic page tag (stubs/, not in the war):
// a bare html document around the page's body.
package blackboard.servlet.tags.ngui;

import blackboard.servlet.tags.ProductionDocTemplateTag;

public class GenericPageTag extends ProductionDocTemplateTag {
  public void setAuthentication(String authentication) {
  }
}
