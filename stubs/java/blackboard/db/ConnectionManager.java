// Stand-in of the LMS host's connection manager (stubs/, not in the war):
// a real JDBC connection to the PostgreSQL database that the settings name.
package blackboard.db;

import static blackboard.platform.config.ConfigurationService.setting;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ConnectionManager {
  public static Connection getDefaultConnection() throws SQLException {
    return DriverManager.getConnection(setting("host.db.url"), setting("host.db.user"), setting("host.db.password"));
  }

  public static void releaseDefaultConnection(Connection conn) throws SQLException {
    conn.close();
  }
}
