// Stand-in of the vendor's licence server (stubs/, not in the war), served by
// host.Launcher at /license/check and /license/register. It always refuses:
// no key ever gives a licence, it is only recorded for the endpoint.
package host;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class LicenseServer extends HttpServlet {
  private final Map<String, Object> keysByEndpoint = new ConcurrentHashMap<>();

  @Override
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
    Object parsed;
    try {
      parsed = new JSONParser().parse(request.getReader());
    } catch (ParseException e) {
      parsed = null;
    }
    JSONObject body = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
    Object endpoint = body.get("endpoint");
    if (endpoint == null || body.get("token") == null) {
      response.sendError(HttpServletResponse.SC_BAD_REQUEST, "endpoint and token are required");
      return;
    }
    if ("/register".equals(request.getPathInfo())) {
      keysByEndpoint.put(endpoint.toString(), String.valueOf(body.get("licenseKey")));
    } else if (!"/check".equals(request.getPathInfo())) {
      response.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }
    response.setContentType("application/json");
    response.getWriter().write("{\"registered\": " + keysByEndpoint.containsKey(endpoint.toString()) + ", \"license\": false}");
  }
}
