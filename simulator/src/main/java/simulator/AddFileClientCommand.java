/*
 * Handles the ADDFILE command: it reads a group's scenario from a .sim description file, checks
 * it, and then fills the shared scene with that group's boxes, bar, robots, sensors and start and
 * goal markers. runCommand calls client.SV.suspend() at the start and calls resume() before each
 * of its returns. The whole file is parsed before anything is put into client.nodesList (VRML
 * creation text) or client.state (physical state). VRML NEW and MODIFY lines then go out through
 * client.broadcast in three batches: boxes, then the bar, then robots with sensors and markers.
 * Each robot also gets queue slots, a precomputed share of the bar's load and a RobotAgent
 * registered in client.processesList.
 */
package simulator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

class AddFileClientCommand extends ClientCommand{
    
    /**
     * Gives ClientCommand a one-line summary and a usage text that describes the group name and
     * description file arguments.
     */
    public AddFileClientCommand() {
        super("ADDFILE   : add object and start simulation", 
                "ADDFILE group_name description_file : add object and start simulation\n" +  
                "group_name=[string]=the name assigned to the group\n"+
                "description_file=[string]=the name of file contains the description of the simulation");
    }
    
    /**
     * Both the working directory and the requested path are made canonical before the prefix test,
     * so ".." segments are resolved first; "../x.sim" resolves outside the base and yields false.
     * Path.startsWith compares whole name elements, so a sibling directory whose name merely
     * begins with the base name does not match.
     */
    private static boolean insideBase(String name) throws IOException {
        File base = new File(".").getCanonicalFile();
        File target = new File(name).getCanonicalFile();
        return target.toPath().startsWith(base.toPath());
    }
    
    /**
     * Guard used before each fixed-size read from a tokenizer: it consumes no tokens, tells the
     * client when fewer than n remain, and returns false in that case.
     */
    public boolean Tokens(StringTokenizer st, int n, Connection client){
        if (st.countTokens()<n){
            client.out.println("Invalid number of parameter");
            client.out.flush();   
            return false;
        }
        return true;
    }
    
    /**
     * Expected .sim layout, with single spaces between fields: a bar line (name, start x y angle,
     * goal x y angle); a robot header (count, robot name, sensor file base name); one offset along
     * the bar per robot; a box header (count, name); and one "x y angle" line per box. Every path
     * returns false, including full success.
     */
    public boolean runCommand(StringTokenizer st, Connection client){
        float [] coordrob;
        // Start.wrl and Goal.wrl supply the VRML text of the two marker nodes added at the end.
        String startfile = "Start.wrl", message, goalfile = "Goal.wrl", object, sensorfile;
        int i;
        float [] startPos= new float[3];
        float[] goalPos= new float[3];
        float [][] obstac;
        // The suspension lasts for the whole command; each return below is preceded by a matching
        // resume().
        client.SV.suspend();
        if (!Tokens(st, 2, client)){
            client.SV.resume();
            return false;
        }
        String group = st.nextToken();
        //check if already exist
        Nodes nodeOb = (Nodes) client.nodesList.get(group+"BAR");
        if(nodeOb != null){
            client.out.println(
                    "The group " + group +" already exists!!!");
            client.out.flush(); 
            client.SV.resume();
            return false;
        }
        String descrfile = st.nextToken();
        // Callers give the base name only; "demo" opens "demo.sim" relative to the working
        // directory.
        descrfile = descrfile + ".sim";
        // read description file
        BufferedReader rd = null;
        try{
            // A path outside the base is rejected as FileNotFoundException, so it takes the same
            // handler as a missing file and is reported only on the server console.
            if (!insideBase(descrfile)){
                throw new FileNotFoundException(descrfile);
            }
            rd = new BufferedReader(new FileReader(descrfile));
            String line = rd.readLine();
            int nrob, nbox;
            StringTokenizer stf = new StringTokenizer(
                    line, " ", false);
            // Extra tokens beyond the seven are ignored; malformed numbers raise
            // NumberFormatException, which the handler below catches.
            if (!Tokens(stf, 7, client)){
                rd.close();
                client.SV.resume();
                return false; 
            }
            // reading start and goal position of the bar
            object=stf.nextToken();
            startPos[0] = new Float(stf.nextToken()).floatValue();
            startPos[1] = new Float(stf.nextToken()).floatValue();
            startPos[2] = new Float(stf.nextToken()).floatValue();
            goalPos[0] = new Float(stf.nextToken()).floatValue();
            goalPos[1] = new Float(stf.nextToken()).floatValue();
            goalPos[2] = new Float(stf.nextToken()).floatValue();
            // read description of the robots and sensors
            line = rd.readLine();
            // At end of file readLine returns null, and the StringTokenizer constructor then
            // throws NullPointerException, which the handler below catches.
            stf = new StringTokenizer(line, " ", false);
            if (!Tokens(stf, 3, client)){
                rd.close();
                client.SV.resume();
                return false; 
            }
            nrob=(new Integer(stf.nextToken()).intValue());
            // read the robot name
            object=stf.nextToken();
            // read the sensor file name
            object=stf.nextToken();
            // Only the last token of the robot header matters from here on; ".wrl" is appended and
            // the file is read once per robot.
            sensorfile=object.concat(".wrl");
            boolean oneRobotRight=false;
            boolean oneRobotLeft=false;
            coordrob=new float[nrob];
            for (i=0;i<nrob;i++){
                line = rd.readLine();
                stf = new StringTokenizer(line, " ", false);
                if (!Tokens(stf, 1, client)){
                    rd.close();
                    client.SV.resume();
                    return false; 
                }
                coordrob[i]= (new Float(
                        stf.nextToken()).floatValue());
                // An offset of exactly zero counts as left, so an accepted file has at least one
                // strictly positive and one zero-or-negative offset.
                if(coordrob[i] > 0){
                    oneRobotRight = true;
                }else{
                    oneRobotLeft = true;
                }
                // Each offset must lie on the bar, within half its length of the centre.
                if(Math.abs(coordrob[i]) > Fisical.barLength/2.0){
                    client.out.println(
                            "Invalid relative position");
                    client.out.flush();
                    rd.close();
                    client.SV.resume();
                    return false;                      
                }
                // Offsets must not decrease; -0.3, 0.1, 0.1 is accepted while 0.1, -0.3 is
                // rejected here.
                if(i > 0 && coordrob[i] < coordrob[i-1]){
                    client.out.println(
                            "Insert robot from sx to dx position");
                    client.out.flush();
                    rd.close();
                    client.SV.resume();
                    return false;   
                }
                
            }
            // Together with the left/right flags this guarantees at least two robots, which the
            // load calculation below relies on.
            if(!(oneRobotRight && oneRobotLeft)){
                client.out.println(
                        "Invalid robot position");
                client.out.flush();
                rd.close();
                client.SV.resume();
                return false;  
            }
            // read box description
            line = rd.readLine();
            stf = new StringTokenizer(line, " ", false);
            if (!Tokens(stf, 2, client)){
                rd.close();
                client.SV.resume();
                return false; 
            }            
            // A box count of zero is accepted and results in an empty box batch being broadcast.
            nbox=(new Integer(stf.nextToken()).intValue());
            object=stf.nextToken();
            // read box state
            obstac=new float[3][nbox];
            // read box state one for a line
            for (i=0;i<nbox;i++){
                line = rd.readLine();
                stf = new StringTokenizer(line, " ", false);
                if (!Tokens(stf, 3, client)){
                    rd.close();
                    client.SV.resume();
                    return false; 
                }
                obstac[0][i]=new Float(stf.nextToken()).floatValue();
                obstac[1][i]=new Float(stf.nextToken()).floatValue();
                obstac[2][i]=new Float(stf.nextToken()).floatValue();
            }            
            // Every read is done before this point, so a parse failure leaves nodesList and state
            // unchanged.
            rd.close();
            //NODES INITIALIZATION
            Nodes node;
            String nodeName;
            //insert the boxes in the scene
            String firstMessage = "";
            for (i=0;i<nbox;i++){
                // Boxes are numbered from 0, while robots and sensors below are numbered from 1.
                nodeName = group+"BOX"+i;
                // A green box of boxDim by 0.1 by boxDim, raised 0.055 inside its group.
                message = "# NEW "+ nodeName +" DEF Box Group { children [ Transform {"+
                        "translation 0 0.055 0 children [ Shape {"+
                        "appearance Appearance { material Material {"+
                        "diffuseColor 0 1 0 } } geometry Box {"+
                        "size "+Fisical.boxDim+" 0.1 "+ Fisical.boxDim+" } } ] } ] }"+ "\n";
                firstMessage = firstMessage + message;
                //nodes initialization
                node =  new Nodes(message, client.clientName);
                client.nodesList.put(nodeName,node);
                //environment objects initialization
                client.state.put(nodeName, new BoxState(new Position(obstac[0][i],
                obstac[1][i]),obstac[2][i], i));
                //send position and rotation
                firstMessage = firstMessage + 
                        "# MODIFY "+ nodeName +" SFVEC3F set_translation "+ obstac[0][i]+
                        " 0 " + (-obstac[1][i]) + "\n";
                firstMessage = firstMessage + 
                        "# MODIFY "+ nodeName +" SFROTATION set_rotation 0 1 0 "+ obstac[2][i] + "\n";
            }
            client.broadcast(firstMessage);
            //insert and initialize the bar at the same time
            nodeName = group+"BAR";
            // A red cylinder of barRadius and barLength, rotated inside its group and raised
            // 0.065.
            message = "# NEW "+ nodeName +" DEF Bar Group { children [ Transform { translation 0 0.065 0 "+
                    "rotation 1 1 0  3.14 children [ Shape { appearance Appearance { "+
                    "material Material { diffuseColor 1 0 0 } } geometry Cylinder { "+
                    "radius "+Fisical.barRadius+" height "+Fisical.barLength+" } } ] } ] }" + "\n";
            //nodes initialization
            node =  new Nodes(message, client.clientName);
            client.nodesList.put(nodeName,node);
            //environment objects initialization
            client.state.put(nodeName, new BarState(new Position(startPos[0],
            startPos[1]),startPos[2]));
            //send position and rotation
            message = message +
                    "# MODIFY "+ nodeName +" SFVEC3F set_translation "+ startPos[0]+
                    " 0 " + (-startPos[1]) + "\n";
            message = message + 
                    "# MODIFY "+ nodeName +" SFROTATION set_rotation 0 1 0 "+ startPos[2] + "\n";
            //broadcast
            client.broadcast(message);
            // force each robot has to hold to carry the bar
            double[] x = new double[nrob];
            for(int e = 0; e < nrob; e++){
                x[e] = 0;
            }
            // Java chooses case 2 or 3 by label even though default is written first; default
            // therefore serves four or more robots, since fewer than two cannot pass the checks
            // above.
            switch(nrob){
            default:
                double pieceShare;
                double pieceMiddle;
                // The left piece runs from -L/2 to robot 1's offset, weighs in proportion to its
                // length and has its centre at its midpoint m. Robots 0 and 1 split it so that
                // x0·(m−c0) = x1·(c1−m) and x0 + x1 equals the piece's weight.
                pieceShare=((coordrob[1]-(-Fisical.barLength/2.0))/Fisical.barLength);
                pieceMiddle=(((-Fisical.barLength/2.0)+coordrob[1])/2.0);
                x[1]=(pieceShare*9.81)/(1+((coordrob[1]-pieceMiddle)/(pieceMiddle-coordrob[0])));
                x[0]=x[1]*(coordrob[1]-pieceMiddle)/(pieceMiddle-coordrob[0]);
                // Each inner piece between robots j and j+1, for j from 1 to nrob−3, is split
                // evenly; with four robots only the piece between robots 1 and 2 exists.
                for(int j = 1; j < nrob-2; j++){
                    pieceShare=((coordrob[j+1]-coordrob[j])/Fisical.barLength);
                    x[j]+=(pieceShare*9.81)/2;
                    x[j+1]+=(pieceShare*9.81)/2;
                }
                // The right piece, from robot nrob−2 to +L/2, is split between the last two robots
                // by the same lever rule. x[nrob−1] is never touched before this, so a plain
                // assignment suffices.
                pieceShare=((Fisical.barLength/2.0-coordrob[nrob-2])/Fisical.barLength);
                pieceMiddle=((coordrob[nrob-2]+(Fisical.barLength/2.0))/2.0);
                x[nrob-1]=(pieceShare*9.81)/(1+((coordrob[nrob-1]-pieceMiddle)/(pieceMiddle-coordrob[nrob-2])));
                x[nrob-2]+=x[nrob-1]*(coordrob[nrob-1]-pieceMiddle)/(pieceMiddle-coordrob[nrob-2]);
                break;
            case 2:
                // Solves x0 + x1 = 9.81 and x0·c0 + x1·c1 = 0; offsets −0.3 and 0.2 give x1 =
                // 9.81·(−0.3)/(−0.5) = 5.886 and x0 = 3.924.
                x[1]=9.81*coordrob[0]/(coordrob[0]-coordrob[1]);
                x[0]=9.81-x[1];
                break;
            case 3:
                // The bar is cut at the middle robot, and each piece is shared between its two end
                // robots by the lever rule used in default.
                pieceShare=((coordrob[1]-(-Fisical.barLength/2.0))/Fisical.barLength);
                pieceMiddle=(((-Fisical.barLength/2.0)+coordrob[1])/2.0);
                x[1]=(pieceShare*9.81)/(1+((coordrob[1]-pieceMiddle)/(pieceMiddle-coordrob[0])));
                x[0]=x[1]*(coordrob[1]-pieceMiddle)/(pieceMiddle-coordrob[0]);
                // The right piece's length fraction is the remainder of the left one's.
                pieceShare=1-pieceShare;
                pieceMiddle=((coordrob[1]+(Fisical.barLength/2.0))/2.0);
                x[2]=(pieceShare*9.81)/(1+((coordrob[2]-pieceMiddle)/(pieceMiddle-coordrob[1])));
                x[1]+=x[2]*(coordrob[2]-pieceMiddle)/(pieceMiddle-coordrob[1]);
                break;
            }
            for(int j = 0; j < nrob; j++){
                System.out.println("ResultForce=" + x[j]);
            }
            for(int s = 0; s < nrob; s++){
                // A fixed 2.4525 is added to every share after the first print, so the two console
                // lines differ by exactly that amount.
                x[s] += 2.4525;
            }
            for(int j = 0; j < nrob; j++){
                System.out.println("TotalResultForce=" + x[j]);
            }
            // accumulated scene update sent to all clients
            String sensi = "";
            
            // the list of nodes to insert becomes a unique MFNode
            String sendVrmlNode = "";
            
            // Each iteration sets dir through one of four exhaustive conditions, so no value
            // carries over from the previous robot.
            int dir = 0;
            for (i=0;i<nrob;i++){
                nodeName = group +"ROB"+(i+1);
                Nodes nod;
                
                // Each ADD line attaches a new node, named with one more suffix, to the node named
                // just before it, so the order of these lines cannot change.
                sendVrmlNode = "# NEW "+ nodeName + " DEF Cilindro Transform {} \n"; 
                sendVrmlNode = sendVrmlNode + "# ADDMFNODE "+ nodeName + "k "+
                nodeName+ " set_children Transform { translation 0 0.052 0 } \n";
                sendVrmlNode = sendVrmlNode + "# ADDMFNODE "+ nodeName + "kk "+
                nodeName+ "k set_children Shape { appearance Appearance {material Material { diffuseColor 0 0 1 }} geometry Cylinder { radius .06 height .1 }}"+" Transform { translation 0 0.058 0 rotation 1 1 0  3.14 children [ Shape { appearance Appearance { material Material { diffuseColor 1 0 0}} geometry Cylinder { radius 0.02 height 0.09 }}]}"+"\n";
                sendVrmlNode = sendVrmlNode + "# ADDSFNODE "+ nodeName + "kkk "+nodeName+
                "kk set_appearance Appearance { material Material {}}" + "\n";
                sendVrmlNode = sendVrmlNode + "# ADDSFNODE "+ nodeName + "color "+
                nodeName+ "kkk set_material Material { diffuseColor 0 0 1 }" +"\n";            
                sensi = sensi + sendVrmlNode;
                // now the MFNode is added to the nodes tree
                nod=new Nodes(sendVrmlNode, client.clientName);
                client.nodesList.put(nodeName, nod);
                // now send the position
                Position pos = new Position(startPos[0], startPos[1]);
                // pos is the robot's attachment point on the bar: the start centre plus the offset
                // along (cos θ, sin θ). With θ = 0, centre (1, 2) and offset −0.3 it is (0.7, 2).
                pos.x = pos.x+coordrob[i]*Math.cos(startPos[2]);
                pos.y = pos.y+coordrob[i]*Math.sin(startPos[2]);
                Position centerMassPos = new Position(pos);
                // Since sin(π−θ) = sin θ and cos(π−θ) = −cos θ, the shift (sin θ, −cos θ)·0.12 is
                // perpendicular to the bar; in the example above the robot centre becomes (0.7,
                // 1.88).
                centerMassPos.x += 0.12000000000000001 *
                    Math.sin(Math.PI - startPos[2]); 
                centerMassPos.y += 0.12000000000000001 *
                    Math.cos(Math.PI - startPos[2]);
                
                // The goal centre uses the same attachment-plus-perpendicular rule with the goal
                // pose.
                Position goalcenterMassPos = new Position(goalPos[0], goalPos[1]);
                goalcenterMassPos.x = goalcenterMassPos.x+coordrob[i]*Math.cos(goalPos[2]);
                goalcenterMassPos.y = goalcenterMassPos.y+coordrob[i]*Math.sin(goalPos[2]);
                Position goalMassPos = new Position(goalcenterMassPos);
                goalMassPos.x += 0.12000000000000001 *
                    Math.sin(Math.PI - goalPos[2]); 
                goalMassPos.y += 0.12000000000000001 *
                    Math.cos(Math.PI - goalPos[2]);
                // The robot starts at rest, carrying its offset along the bar and its load share.
                client.state.put(nodeName,
                        new RobotState(centerMassPos, startPos[2],
                        new Position(0.0,0.0), 
                        coordrob[i], x[i]));
                // Queue slots are numbered from 1, matching the agent id i+1. presentMessage
                // starts at 0 and availableCells at client.dimQueue, and these arrays need at
                // least nrob+1 entries.
                client.presentMessage[i+1] = new Semaphore(0, "");
                client.availableCells[i+1] = new  Semaphore(
                        client.dimQueue, "");
                client.processesQueue[i+1] = new Queue(client.dimQueue,
                        client.availableCells,client.presentMessage);
                double turn = goalPos[2]-startPos[2];
                // Robots at or right of the centre get dir 1 when the goal angle exceeds the start
                // angle, and left robots get −1; a turn of zero or less reverses both. For
                // example, offset −0.3 with turn 0.5 gives −1.
                if(coordrob[i]>=0 && turn > 0){
                    dir =  1;
                }
                if(coordrob[i]<0 && turn > 0){
                    dir =  -1;
                }
                if(coordrob[i]>=0 && turn <= 0){
                    dir =  -1;
                }
                if(coordrob[i]<0 && turn <= 0){
                    dir =  1;
                }
                // The agent receives its id, node name, start and goal centres and angles, the
                // shared queue array and dir.
                RobotAgent agent= new RobotAgent(
                        (i+1), nodeName, centerMassPos, startPos[2],
                        goalMassPos, goalPos[2], client.processesQueue, dir);
                client.processesList.put(nodeName,agent);
                message = "# MODIFY "+ nodeName + " SFVEC3F set_translation "+
                        centerMassPos.x+" 0 "+ (-centerMassPos.y) +"\n" ;
                // send orientation
                message = message + "# MODIFY "+nodeName+" SFROTATION set_rotation 0 1 0 "+ 
                        startPos[2] + "\n";
                sensi = sensi + message;
                //insert the Sensor                 
                sendVrmlNode = "# NEW "+ group+"SEN"+(i+1)+
                        " "+client.readFile(sensorfile) +"\n"; 
                sensi = sensi + sendVrmlNode;
                Nodes tnod = new Nodes(sendVrmlNode, client.clientName);
                client.nodesList.put(group+"SEN"+(i+1), tnod);
                Position SPos = new Position(pos);
                // The sensor sits 0.05 from the attachment point, on the same perpendicular side
                // as the robot centre.
                SPos.x +=((0.05))*Math.sin(Math.PI - startPos[2]); 
                SPos.y += ((0.05))*Math.cos(Math.PI - startPos[2]); 
                client.state.put(group+"SEN"+(i+1), 
                        new SensorState(SPos, startPos[2]));
                message=  "# MODIFY "+ group+"SEN"+(i+1) + " SFVEC3F set_translation "+
                        SPos.x+" 0 "+
                        (-SPos.y) +"\n" ;
                
                // send orientation
                message = message + "# MODIFY "+group+"SEN"+(i+1)+" SFROTATION set_rotation 0 1 0 "+ startPos[2] + "\n";
                sensi = sensi + message;
            }

            // The start marker is placed at the bar's start pose and the goal marker at its goal
            // pose.
            nodeName = group +"START";

            sendVrmlNode = "# NEW "+ nodeName + " "+
                    client.readFile(startfile)+"\n";
            sensi = sensi + sendVrmlNode;
                // now the MFNode is added to the nodes tree
            node =  new Nodes(sendVrmlNode, client.clientName);
            client.nodesList.put(nodeName,node);
            
            sensi = sensi + "# MODIFY "+ nodeName + " SFVEC3F "+
                    " set_translation "+startPos[0]+" 0 "+ (-startPos[1]) +"\n" ;
            // send orientation
            sensi = sensi + "# MODIFY "+nodeName+" SFROTATION set_rotation 0 1 0 "+ startPos[2] + "\n";
            nodeName = group +"GOAL";

            sendVrmlNode = "# NEW "+ nodeName + " "+client.readFile(goalfile)+"\n";
            sensi = sensi + sendVrmlNode;
            // now the MFNode is added to the nodes tree
            node =  new Nodes(sendVrmlNode, client.clientName);
            client.nodesList.put(nodeName,node);
            sensi = sensi + "# MODIFY "+ nodeName + " SFVEC3F"+
                    " set_translation "+goalPos[0]+" 0 "+ (-goalPos[1]) +"\n" ;
            // send orientation
            sensi = sensi + "# MODIFY "+nodeName+" SFROTATION set_rotation 0 1 0 "+ goalPos[2] + "\n";
            // Robots, sensors and markers go out together as one broadcast, after the boxes and
            // the bar.
            client.broadcast(sensi);
        }catch (FileNotFoundException e) {
            // Errors are printed only on the server console; the client receives no message.
            System.out.println(
                    "[ERROR] File " + descrfile + " not found "+e);
            
            
        }catch (IOException | NumberFormatException | NullPointerException e) {
            // also a missing line (null) or a value that is not a number
            System.out.println("[ERROR] Don't able to read file"+
                    descrfile+" "+e);
        }finally {
            // Closing an already closed BufferedReader has no effect, so this is harmless after
            // the explicit closes above.
            try { if (rd != null) rd.close(); } catch (IOException e) {}
        }
        client.SV.resume();
        return false;
    }
}
