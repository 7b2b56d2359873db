/*
 * Serves robot requests taken from queue slot 0, each of the form "name index verb ...". GET POS,
 * FOR1 or FOR2 sends a reading back on queue slot index, while PUT VEL, ANGLE or BEH updates that
 * robot's RobotState in the shared state map.
 */
package simulator;

import java.util.StringTokenizer;

class BarServerAmbient extends GenericServerAmbient{

    public void runTask(){
        String thisMessage = clientQueue[0].get(
                "Server", 0);
        StringTokenizer parser = new StringTokenizer(thisMessage, " ", false);
        String robotName = parser.nextToken();
        // messages of a robot that DELFILE has removed are dropped, and do not put it back
        RobotState rs = (RobotState) state.get(robotName);
        // A message for a robot no longer in state gets no reply and changes nothing.
        if (rs == null) return;
        int index = (new Integer(parser.nextToken())).intValue();
        String ag = parser.nextToken();
        if (ag.equals("GET")){
            ag = parser.nextToken();
            
            if (ag.equals("POS")) 
                clientQueue[index].put(
                    "Server", rs.massCenter.x+" "+ rs.massCenter.y+"  "+rs.xAngle, index);

            if (ag.equals("FOR1"))
                clientQueue[index].put(
                        "Server", String.valueOf(
                        -Fisical.sensor1Costant*(rs.sensor1Length - Fisical.sensor1Repose)
                        ), index);
                
            if (ag.equals("FOR2"))
                clientQueue[index].put(
                        "Server", String.valueOf(
                        -Fisical.sensor2Costant*(rs.sensor2Length - Fisical.sensor2Repose)
                        ), index);
        } 
        if (ag.equals("PUT")){
            String prop = parser.nextToken();
            if (prop.equals("VEL")){

                rs.massCenterVel.x =
                        (new Float(parser.nextToken())).floatValue();
                rs.massCenterVel.y =
                        (new Float(parser.nextToken())).floatValue();
                // rs has already been changed in place; replace keeps the key mapped to that same
                // object.
                state.replace(robotName, rs);
            } 
            if (prop.equals("ANGLE")){
                rs.xAngle = (new Float(parser.nextToken())).floatValue();
                state.replace(robotName, rs);
            }
            if (prop.equals("BEH")){
                rs.behavior = (new Integer(parser.nextToken())).intValue();
                state.replace(robotName, rs);
            }
        }

    }
}
