/*
 * Checks that config.jsp requested without a Referer answers the 500 error page.
 */
package org.apache.jsp;

import org.junit.jupiter.api.Test;

class HostTest extends HostRunning {
  @Test
  void settingsPageWithoutRefererShowsTheErrorPage() throws Exception {
    assertErrorPage(get("config.jsp", false), "Error referrer");
  }
}
