// Stand-in of the LMS host's object id (stubs/, not in the war).
package blackboard.persist;

public class Id {
  private final String externalString;

  public Id(String externalString) {
    this.externalString = externalString;
  }

  public String toExternalString() {
    return externalString;
  }
}
