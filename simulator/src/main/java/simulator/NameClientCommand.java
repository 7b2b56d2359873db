/*
 * NAME command: when the new name is free, renames the client, moves ownership of its objects to
 * that name and announces the change to all clients.
 */
package simulator;

import java.util.Enumeration;
import java.util.StringTokenizer;

class NameClientCommand extends ClientCommand{
    
    public NameClientCommand(){
        super("NAME      : rename your actual name",
              "NAME new_name \n"+
              " new_name=[string]=new name to assign to the client");
    }
    
    public boolean runCommand(StringTokenizer st,Connection conn) {
        
        String oldName,newName,msg;
        // Exactly one token: both "NAME" and "NAME a b" are refused.
        if (st.countTokens()!=1){
            conn.out.println("Invalid number of parameter");
            conn.out.flush();
            return false;
        }
        newName=st.nextToken();
        oldName=conn.clientName;
        Enumeration e=conn.connectedUsers.elements();
        while (e.hasMoreElements()) {
            Connection other=(Connection)e.nextElement();
            // The client itself is skipped, so renaming to one's own name goes through.
            if (other!=conn && newName.equals(other.clientName)) {
                conn.out.println("Name '"+newName+"' is already in use");
                conn.out.flush();
                return false;
            }
        }
        // objects of the client follow it under the new name
        Enumeration en=conn.nodesList.elements();
        while (en.hasMoreElements()) {
            Nodes n=(Nodes)en.nextElement();
            // Keeps DEL, MODIFY and the disconnect cleanup, which match owners by clientName,
            // working on these objects.
            if (n.userName.equals(oldName)) n.userName=newName;
        }
        msg="INFO: '"+oldName+"' RENAMED in '"+newName+"' ("+
        conn.clientAddress+":"+conn.clientPort+")\n";
        conn.clientName=newName;
        conn.broadcast(msg);
        return false;
        
    } 
}
