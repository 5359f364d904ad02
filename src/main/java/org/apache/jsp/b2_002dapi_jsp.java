/*
 * Answers a query request made with a signed token. Any method other than GET, POST or HEAD is
 * refused first, though error dispatches skip that check. The responsetype parameter picks both
 * the body format and whether the body gets a status wrapper. A bad token gives 403 with either a
 * wrapped INVALID_TOKEN error or an empty payload. A good token hands the SQL to
 * getVisualData_jsp.executeQuery, and that call's result map decides both the status and the body.
 */
package org.apache.jsp;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import javax.servlet.DispatcherType;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;

/**
 * JSP page of the token-checked SQL query service (b2-api.jsp)
 *
 * This page:
 * 1. Validates the user token that getVisualData.jsp signed for this page
 * 2. Runs the SQL query on the database with getVisualData_jsp.executeQuery
 * 3. Answers its status code and response in the requested format
 */
public final class b2_002dapi_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  public Map<String,Long> getDependants() {
    return null;
  }

  public Set<String> getPackageImports() {
    return null;
  }

  public Set<String> getClassImports() {
    return null;
  }

  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
      throws IOException, ServletException {

    // Error dispatches skip the method check so this page can still answer while an error is
    // forwarded to it.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    String uid = request.getParameter("uid");
    String token = request.getParameter("token");
    String sql = request.getParameter("sql");
    String responseType = getVisualData_jsp.parseResponseType(request);
    // Only the plain "json" and "xml" types wrap the answer; the raw forms give just the data.
    boolean includeMetadata = "json".equals(responseType) || "xml".equals(responseType);
    // Removes the raw prefix, so "rawjson" becomes "json" and "rawxml" becomes "xml", while "json"
    // stays as it is.
    String format = responseType.replace("raw", "");

    int statusCode;
    String body;
    if (!getVisualData_jsp.validateUserToken(token, uid, request)) {
      statusCode = HttpServletResponse.SC_FORBIDDEN;
      if (includeMetadata) {
        body = "xml".equals(format) ?
            getVisualData_jsp.createXMLErrorResponse("INVALID_TOKEN", "Invalid token") :
            getVisualData_jsp.createJSONErrorResponse("INVALID_TOKEN", "Invalid token");
      } else {
        // A raw answer to a bad token is an empty payload in the requested format: "[]" for json,
        // and otherwise an XML document with an empty root.
        body = format.equals("json") ? "[]" : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DocumentElement />";
      }
    } else {
      Map<String, Object> result = getVisualData_jsp.executeQuery(sql, responseType);
      // executeQuery must store an Integer under "statusCode" and a String under "response"; any
      // other types fail these casts.
      statusCode = (Integer) result.get("statusCode");
      body = (String) result.get("response");
    }

    response.setStatus(statusCode);
    // Any format other than "xml" is labelled as JSON.
    response.setContentType(("xml".equals(format) ? "text/xml" : "application/json") + ";charset=UTF-8");
    response.getWriter().write(body);
  }
}
