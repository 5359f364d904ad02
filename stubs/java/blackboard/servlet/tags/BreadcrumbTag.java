// Stand-in of the LMS host's breadcrumb tag (stubs/, not in the war): writes its text.
package blackboard.servlet.tags;

public class BreadcrumbTag extends BodyIncludeTag {
}
