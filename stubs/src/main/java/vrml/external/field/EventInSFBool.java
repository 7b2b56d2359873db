// Stand-in for the VRML browser plug-in: an eventIn of type SFBool.
package vrml.external.field;

import vrml.external.Node;

public class EventInSFBool extends EventIn {
  public EventInSFBool(Node node, String name) {
    super(node, name);
  }

  public void setValue(boolean value) {
    send(value, String.valueOf(value));
  }
}
