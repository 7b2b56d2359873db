// Stand-in for the VRML browser plug-in that sits beside the applet on its web page: it keeps a plain
// scene of nodes that hold their VRML text, and shows no picture.
package vrml.external;

import java.applet.Applet;
import java.util.Map;
import java.util.WeakHashMap;

import vrml.external.exception.InvalidNodeException;

public class Browser {
  private static final Map<Applet, Browser> browsers = new WeakHashMap<>();

  // the page's world: one empty group named World
  private final Node world = new Node("DEF World Group { children [ ] }");

  public static synchronized Browser getBrowser(Applet applet) {
    return browsers.computeIfAbsent(applet, a -> new Browser());
  }

  public Node[] createVrmlFromString(String vrml) {
    return new Node[] { new Node(vrml.trim()) };
  }

  public Node getNode(String name) {
    if (!name.equals("World")) throw new InvalidNodeException(name);
    return world;
  }
}
