/*
 * MODIFY command: only an object's owner can pass a change to every client as "# MODIFY name ..."
 * with the remaining tokens copied as given, and anyone else gets an error back. The server checks
 * neither the field nor the operation, and it always returns false.
 */
package simulator;

import java.util.StringTokenizer;

class ModifyClientCommand extends ClientCommand{
    
    public ModifyClientCommand(){
        super("MODIFY    : modify an vrml object",
              "MODIFY object_name vrml_field type <..>  : modify an vrml object\n"+
              "object_name=[string]=name of the object who modify some attribute\n"+
              "vrml_field=[string]=the field used by EAI (eg. SFVECT3F, SFROTATION)\n"+
              "type=[string]=the type of operation to execute (eg. set_translation)\n"+
              "...=[...]=varius parameters that are used by the operation");
    }
    
    public boolean runCommand(StringTokenizer st,Connection conn) {
         
        String c="",d="";             // d holds the remaining tokens, each after a space
        if (!st.hasMoreTokens()){
            conn.out.println("Invalid number of parameter");
            return false;
        }
        c=st.nextToken();
        Nodes n=(Nodes)(conn.nodesList.get(c));
        if (n!=null){ 
            if (n.userName.equals(conn.clientName)) {                     
                while (st.hasMoreTokens()) d+=" "+st.nextToken();
                conn.broadcast("# MODIFY "+c+d);                         
            }
            else{ 
                conn.out.println("Object ("+c+") don't be Modified \n becouse it's of "+
                                 n.userName);
            }
        }
        else{ 
            conn.out.println("Object ("+c+") don't exist");
        }
        return false;
        
    } 
}
