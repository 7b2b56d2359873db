/*
 * One shared object: its VRML text and the name of the client owning it.
 */
package simulator;

class Nodes{
    String strNode;
    String userName;
    public Nodes(String node,String userName){
        strNode=node;
        this.userName=userName;
    }
}
