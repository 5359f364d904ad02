// Stand-in of the LMS host's page template tag (stubs/, not in the war):
// a bare html document around the page's body.
package blackboard.servlet.tags;

public class ProductionDocTemplateTag extends BodyIncludeTag {
  @Override
  public int doStartTag() {
    write("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"></head><body>");
    return EVAL_BODY_INCLUDE;
  }

  @Override
  public int doEndTag() {
    write("</body></html>\n");
    return EVAL_PAGE;
  }
}
