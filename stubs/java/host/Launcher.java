// Stand-in of the LMS host's start (stubs/, not in the war): an embedded Tomcat 9
// that installs the plug-in from its manifest the way the host does, serves the
// licence-server stand-in, and a plug-in list that links to the plug-in's pages.
package host;

import blackboard.platform.context.ContextManager;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInUtil;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;
import org.apache.catalina.Context;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.valves.ValveBase;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.StandardRoot;
import org.json.simple.parser.JSONParser;
import org.w3c.dom.Document;

public class Launcher {
  private static final File MANIFEST = new File("src/main/webapp/WEB-INF/bb-manifest.xml");

  public static void main(String[] args) throws Exception {
    start().getServer().await();
  }

  /**
   * Starts the host, with the plug-in installed from its manifest, on the port of env.json's
   * licence URL: the plug-in looks for its licence server there, and the host serves its stand-in.
   */
  public static Tomcat start() throws Exception {
    int port;
    try (FileReader env = new FileReader("src/main/webapp/env.json")) {
      port = new URL((String) ((Map<?, ?>) new JSONParser().parse(env)).get("LICENSE_CHECK_URL")).getPort();
    }
    Document manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(MANIFEST);
    PlugIn plugIn = new PlugIn(value(manifest, "plugin/vendor/id"), value(manifest, "plugin/handle"),
        value(manifest, "plugin/version"));
    PlugInManager.install(plugIn);
    String stem = PlugInUtil.getUriStem(plugIn.getVendorId(), plugIn.getHandle());
    String config = stem + value(manifest, "plugin/http-actions/config");
    String tool = stem + value(manifest, "plugin//link[type/@value='system_tool']/url");
    String name = value(manifest, "plugin/name");

    Tomcat tomcat = new Tomcat();
    tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
    tomcat.setPort(port);
    tomcat.getConnector();

    // The plug-in: src/main/webapp with the built classes; the host's own classes
    // (blackboard.*) come from the host, as they do on the real one.
    StandardContext webapp = (StandardContext) tomcat.addWebapp(stem.substring(0, stem.length() - 1),
        new File("src/main/webapp").getAbsolutePath());
    webapp.setParentClassLoader(Launcher.class.getClassLoader());
    webapp.setDelegate(true);
    StandardRoot resources = new StandardRoot(webapp);
    resources.addPreResources(new DirResourceSet(resources, "/WEB-INF/classes",
        new File("target/classes").getAbsolutePath(), "/"));
    webapp.setResources(resources);
    webapp.getPipeline().addValve(new ValveBase() {
      @Override
      public void invoke(Request request, Response response) throws IOException, ServletException {
        ContextManager.REQUEST.set(request.getRequest());
        try {
          getNext().invoke(request, response);
        } finally {
          ContextManager.REQUEST.remove();
        }
      }
    });

    Context license = tomcat.addContext("/license", null);
    Tomcat.addServlet(license, "license", new LicenseServer());
    license.addServletMappingDecoded("/*", "license");

    // The host's plug-in list: the links that a person opens the pages from.
    Context root = tomcat.addContext("", null);
    Tomcat.addServlet(root, "plug-ins", new HttpServlet() {
      @Override
      protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().write("<!DOCTYPE html>\n<html><body><h1>Plug-ins</h1><p>" + name
            + ": <a href=\"" + config + "\">Settings</a> | <a href=\"" + tool + "\">Open</a></p></body></html>\n");
      }
    });
    root.addServletMappingDecoded("/", "plug-ins");

    tomcat.start();
    String host = "http://localhost:" + port;
    System.out.println("Plug-in list (opens the pages with a Referer): " + host + "/");
    System.out.println("Settings page: " + host + config);
    System.out.println("Launch page:   " + host + tool);
    return tomcat;
  }

  /** The value attribute of the manifest's element at that path. */
  private static String value(Document manifest, String path) throws Exception {
    return XPathFactory.newInstance().newXPath().evaluate("/manifest/" + path + "/@value", manifest);
  }
}
