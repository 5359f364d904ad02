// Stand-in of the LMS host's script block tag (stubs/, not in the war): writes its body.
package blackboard.servlet.tags.ngui;

import blackboard.servlet.tags.BodyIncludeTag;

public class JavascriptBlockTag extends BodyIncludeTag {
}
