// Stand-in for the VRML browser plug-in: an eventIn of a node; setValue hands the value to the node.
package vrml.external.field;

import vrml.external.Node;

public abstract class EventIn {
  private final Node node;
  private final String name;

  protected EventIn(Node node, String name) {
    this.node = node;
    this.name = name;
  }

  protected void send(Object value, String text) {
    node.setValue(name, value, text);
  }

  protected void send(float[] value) {
    StringBuilder text = new StringBuilder();
    for (float v : value) text.append(text.length() == 0 ? "" : " ").append(v);
    send(value.clone(), text.toString());
  }
}
