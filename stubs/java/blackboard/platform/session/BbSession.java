// Stand-in of the LMS host's session (stubs/, not in the war).
package blackboard.platform.session;

import blackboard.persist.Id;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BbSession {
  private final String userName;
  private final Id userId;
  private final String sessionId;

  public BbSession(String userName, Id userId, String sessionId) {
    this.userName = userName;
    this.userId = userId;
    this.sessionId = sessionId;
  }

  /** The guest is the one user who is not signed in. */
  public boolean isAuthenticated() {
    return !"guest".equals(userName);
  }

  public String getUserName() {
    return userName;
  }

  public Id getUserId() {
    return userId;
  }

  public String getBbSecureSessionIdMd5() throws NoSuchAlgorithmException {
    byte[] md5 = MessageDigest.getInstance("MD5").digest(sessionId.getBytes(StandardCharsets.UTF_8));
    return String.format("%032x", new BigInteger(1, md5));
  }
}
