// Stand-in for the VRML browser plug-in: an eventIn of type SFColor.
package vrml.external.field;

import vrml.external.Node;

public class EventInSFColor extends EventIn {
  public EventInSFColor(Node node, String name) {
    super(node, name);
  }

  public void setValue(float[] value) {
    send(value);
  }
}
