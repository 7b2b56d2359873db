// Stand-in for the VRML browser plug-in: the scene has no node of the asked name.
package vrml.external.exception;

public class InvalidNodeException extends RuntimeException {
  public InvalidNodeException(String name) {
    super(name);
  }
}
