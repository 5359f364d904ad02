// Stand-in of the LMS host's title bar tag (stubs/, not in the war): its icon and text.
package blackboard.servlet.tags;

public class TitlebarTag extends BodyIncludeTag {
  private String iconUrl;

  public void setIconUrl(String iconUrl) {
    this.iconUrl = iconUrl;
  }

  @Override
  public int doStartTag() {
    write("<h1><img alt=\"\" src=\"" + iconUrl + "\"/>");
    return EVAL_BODY_INCLUDE;
  }

  @Override
  public int doEndTag() {
    write("</h1>");
    return EVAL_PAGE;
  }
}
