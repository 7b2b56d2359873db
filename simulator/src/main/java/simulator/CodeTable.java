package simulator;

import java.util.Hashtable;

/**
 *  Class that maps the VRML fields in:
 *    SFBOOL        1
 *    SFIMAGE       2
 *    SFTIME        3
 *    SFCOLOR       4
 *    MFCOLOR       5
 *    SFFLOAT       6
 *    MFFLOAT       7
 *    SFINT32       8
 *    MFINT32       9
 *    SFNODE        10
 *    MFNODE        11
 *    SFROTATION    12
 *    MFROTATION    13
 *    SFSTRING      14
 *    MFSTRING      15
 *    SFVEC2F       16
 *    MFVEC2F       17
 *    SFVEC3F       18
 *    MFVEC3F       19
 */

class CodeTable {

  /**
   * A name's index in this array is its code; index 0 is the unknown type.
   */
  private final String[] Types = { "UnknownType",
                                   "SFBOOL", "SFIMAGE", "SFTIME",
                                   "SFCOLOR", "MFCOLOR", "SFFLOAT",
                                   "MFFLOAT", "SFINT32", "MFINT32",
                                   "SFNODE", "MFNODE", "SFROTATION",
                                   "MFROTATION", "SFSTRING", "MFSTRING",
                                   "SFVEC2F","MFVEC2F", "SFVEC3F",
                                   "MFVEC3F"
                                 };
  private Hashtable Tab;

  public CodeTable() {
    Tab = new Hashtable();
    for (int i=0; i<Types.length; i++) {
      Tab.put(Types[i], new Integer(i));
    }
  }

  public int Code(String Type) {
    // The lookup is on the upper-cased name, so callers may use any case of the listed names; any
    // other name gets the unknown code 0.
    Integer code = (Integer) Tab.get(Type.toUpperCase());
    return code == null ? 0 : code.intValue();
  }
}
