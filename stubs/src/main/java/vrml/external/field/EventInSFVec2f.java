// Stand-in for the VRML browser plug-in: an eventIn of type SFVec2f.
package vrml.external.field;

import vrml.external.Node;

public class EventInSFVec2f extends EventIn {
  public EventInSFVec2f(Node node, String name) {
    super(node, name);
  }

  public void setValue(float[] value) {
    send(value);
  }
}
