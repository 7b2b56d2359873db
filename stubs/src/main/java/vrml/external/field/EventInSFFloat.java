// Stand-in for the VRML browser plug-in: an eventIn of type SFFloat.
package vrml.external.field;

import vrml.external.Node;

public class EventInSFFloat extends EventIn {
  public EventInSFFloat(Node node, String name) {
    super(node, name);
  }

  public void setValue(float value) {
    send(value, String.valueOf(value));
  }
}
