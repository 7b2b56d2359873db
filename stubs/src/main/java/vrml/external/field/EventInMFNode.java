// Stand-in for the VRML browser plug-in: an eventIn of type MFNode.
package vrml.external.field;

import vrml.external.Node;

public class EventInMFNode extends EventIn {
  public EventInMFNode(Node node, String name) {
    super(node, name);
  }

  public void setValue(Node[] value) {
    send(value.clone(), java.util.Arrays.toString(value));
  }
}
