// Stand-in for the VRML browser plug-in: a node has no eventIn of the asked name.
package vrml.external.exception;

public class InvalidEventInException extends RuntimeException {
  public InvalidEventInException(String name) {
    super(name);
  }
}
