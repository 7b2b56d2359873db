// Stand-in for the VRML browser plug-in: an eventIn of type SFVec3f.
package vrml.external.field;

import vrml.external.Node;

public class EventInSFVec3f extends EventIn {
  public EventInSFVec3f(Node node, String name) {
    super(node, name);
  }

  public void setValue(float[] value) {
    send(value);
  }
}
