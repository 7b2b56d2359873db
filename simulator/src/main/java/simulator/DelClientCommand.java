/*
 * DEL command: removes the named object and broadcasts "# DEL name" only when the caller owns it,
 * otherwise answering the caller alone that it is missing or someone else's. Extra tokens are
 * ignored and the connection always stays open.
 */
package simulator;

import java.util.StringTokenizer;

class DelClientCommand extends ClientCommand{
    
    public DelClientCommand(){
        super("DEL       : del an object from simulator",
              "DEL object_name : del an object from simulator\nobject_name=[string]=the name of object to delete");
    }
    
    public boolean runCommand(StringTokenizer st,Connection conn) {
        
        String c="";             // name of the object to delete
        if (!st.hasMoreTokens()){
            conn.out.println("Invalid number of parameter");
            return false;
        }
        c=st.nextToken();
        Nodes n=(Nodes)(conn.nodesList.get(c));
        if (n!=null){ 
            // Compares the owner's name with the caller's current clientName.
            if (n.userName.equals(conn.clientName)) {
                conn.nodesList.remove(c);
                conn.broadcast("# DEL "+c);
            }
            else{ 
                conn.out.println("Object ("+c+") can't be erased\nbecouse it's of "+
                                 n.userName);
            }
        }
        else{ 
            conn.out.println("Object ("+c+") don't exist");
        }
        return false;
        
    } 
}
