// Stand-in for the VRML browser plug-in: a scene node that holds its VRML text and the last value of
// each eventIn, and prints every value it is sent.
package vrml.external;

import java.util.HashMap;
import java.util.Map;

import vrml.external.exception.InvalidEventInException;
import vrml.external.field.EventIn;
import vrml.external.field.EventInMFNode;
import vrml.external.field.EventInSFBool;
import vrml.external.field.EventInSFColor;
import vrml.external.field.EventInSFFloat;
import vrml.external.field.EventInSFInt32;
import vrml.external.field.EventInSFNode;
import vrml.external.field.EventInSFRotation;
import vrml.external.field.EventInSFVec2f;
import vrml.external.field.EventInSFVec3f;

public class Node {
  // VRML97 eventIn types by name, without "set_"; where a name has several types, the first listed wins
  private static final String[][] EVENT_INS = {
    {"SFVec3f", "attenuation axisOfRotation center direction location offset scale size translation"},
    {"SFRotation", "orientation rotation scaleOrientation"},
    {"SFColor", "color diffuseColor emissiveColor specularColor"},
    {"SFFloat", "ambientIntensity beamWidth cutOffAngle diskAngle fieldOfView fraction intensity maxAngle"
        + " maxBack maxFront minAngle minBack minFront pitch priority radius shininess speed transparency"},
    {"SFBool", "autoOffset bind collide enable jump loop on"},
    {"SFVec2f", "crossSection maxPosition minPosition"},
    {"SFInt32", "whichChoice"},
    {"SFNode", "appearance coord fontStyle geometry material normal source texCoord texture textureTransform"},
    {"MFNode", "addChildren children choice level removeChildren"},
  };
  private static final Map<String, String> types = new HashMap<>();
  static {
    for (String[] row : EVENT_INS)
      for (String name : row[1].split(" ")) types.put(name, row[0]);
  }

  private final String vrml;
  private final Map<String, Object> values = new HashMap<>();

  Node(String vrml) {
    this.vrml = vrml;
  }

  public EventIn getEventIn(String name) {
    switch (types.getOrDefault(name.startsWith("set_") ? name.substring(4) : name, "")) {
      case "SFVec3f": return new EventInSFVec3f(this, name);
      case "SFRotation": return new EventInSFRotation(this, name);
      case "SFColor": return new EventInSFColor(this, name);
      case "SFFloat": return new EventInSFFloat(this, name);
      case "SFBool": return new EventInSFBool(this, name);
      case "SFVec2f": return new EventInSFVec2f(this, name);
      case "SFInt32": return new EventInSFInt32(this, name);
      case "SFNode": return new EventInSFNode(this, name);
      case "MFNode": return new EventInMFNode(this, name);
      default: throw new InvalidEventInException(name);
    }
  }

  /** Records the value sent to an eventIn and prints one line: node, eventIn, value. */
  public void setValue(String eventIn, Object value, String text) {
    values.put(eventIn, value);
    System.out.println("VRML " + this + " " + eventIn + " " + text);
  }

  /** The start of the node's VRML text. */
  public String toString() {
    return vrml.length() > 40 ? vrml.substring(0, 40) + "..." : vrml;
  }
}
