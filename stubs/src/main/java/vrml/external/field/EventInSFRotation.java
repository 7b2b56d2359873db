// Stand-in for the VRML browser plug-in: an eventIn of type SFRotation.
package vrml.external.field;

import vrml.external.Node;

public class EventInSFRotation extends EventIn {
  public EventInSFRotation(Node node, String name) {
    super(node, name);
  }

  public void setValue(float[] value) {
    send(value);
  }
}
