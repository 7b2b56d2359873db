/*
 * Sends this one client a static node built from Coord.wrl, placed at (0.1, 0, −0.2) with no
 * rotation.
 */
package simulator;

class BarAmbient extends Ambient{
    public void buildStatic(Connection client){
        String  coord = "# NEW STATIC_1 "+
                client.readFile("Coord.wrl") +"\n";
        coord = coord + "# MODIFY STATIC_1 SFVEC3F "+
                " set_translation 0.1 0 -0.2 \n";
        coord = coord + "# MODIFY STATIC_1 SFROTATION set_rotation 0 1 0 0\n";
         client.out.println(coord);
         client.out.flush();
    }
}
