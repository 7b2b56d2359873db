// Stand-in for the VRML browser plug-in: an eventIn of type SFNode.
package vrml.external.field;

import vrml.external.Node;

public class EventInSFNode extends EventIn {
  public EventInSFNode(Node node, String name) {
    super(node, name);
  }

  public void setValue(Node value) {
    send(value, String.valueOf(value));
  }
}
