// Stand-in for the VRML browser plug-in: an eventIn of type SFInt32.
package vrml.external.field;

import vrml.external.Node;

public class EventInSFInt32 extends EventIn {
  public EventInSFInt32(Node node, String name) {
    super(node, name);
  }

  public void setValue(int value) {
    send(value, String.valueOf(value));
  }
}
