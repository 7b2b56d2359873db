/*
 * Applet client for the bar-pushing lab that adds three labelled text fields, for box mass, box
 * size and bar length, next to the base Client display. Pressing Enter in a field writes a
 * "FISICAL n value" line into winLocal, with n being 1 for mass, 2 for size and 3 for length.
 * Incoming "%%" commands carry the same numbers and overwrite the matching static values in
 * Fisical. paint then copies those values back into the fields. On old AWT 1.0 runtimes the fields
 * are laid out with reshape and get no listeners, so they only display values.
 */
package simulator;

import java.awt.Graphics;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

public class BarClient extends Client
{
    /**
     * All six widgets stay null until one of the init methods runs; paint relies on boxMassText to
     * tell whether they exist.
     */
    Label     boxMassLabel;
    Label     boxDimLabel;
    Label     barLengthLabel;
    TextField boxMassText;
    TextField boxDimText;
    TextField barLengthText;

    public void graphAppletInit()
    {
        super.graphAppletInit();

        // Check if AWT 1.1 Browser
        Label tmp = new Label("Box mass (Kg):");
        try
        {
            // getBounds only exists from AWT 1.1 on, so looking it up reflectively tells which
            // layout path can run without a linkage failure.
            tmp.getClass().getMethod("getBounds", new Class[0]);
        }
        catch(NoSuchMethodException e)
        {
            System.out.println("Sorry, you have AWT 1.0 Browser!");
            graphAppletInitAWT1_0();
            return;
        }

        // Kept in a separate class so AWT 1.0 browsers never load the 1.1 calls
        new Object()
        {
            public void graphAppletInitAWT1_1()
            {
                boxMassLabel = new Label("Box mass (Kg):");
                boxMassLabel.setAlignment(Label.CENTER);
                // All widgets sit in one column at x=505 and are 80 pixels wide, stacked by their
                // y offset.
                boxMassLabel.setBounds(505,10,80,30);
                add(boxMassLabel);
                boxMassText = new TextField( String.valueOf( Fisical.boxMass ), 20 );
                boxMassText.setBounds(505,35,80,30);
                boxMassText.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        // The typed text is parsed as a double before sending, so the value is
                        // sent in a normalised form, for example "2" goes out as "FISICAL 1 2.0".
                        double val = (new Double(boxMassText.getText())).doubleValue();
                        winLocal.setText("FISICAL 1 " + val + "\n");
                    }
                });
                add(boxMassText);

                boxDimLabel = new Label("Box dim. (cm):");
                boxDimLabel.setAlignment(Label.CENTER);
                boxDimLabel.setBounds(505,55,80,30);
                add(boxDimLabel);
                // The box size is kept in metres but shown in centimetres, so the default 0.1
                // appears as 10.0.
                boxDimText = new TextField( String.valueOf( Fisical.boxDim*100), 20 );
                boxDimText.setBounds(505,80,80,30);
                boxDimText.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        double val = (new Double(boxDimText.getText())).doubleValue();
                        // The value is sent exactly as typed, in centimetres, without dividing by
                        // 100.
                        winLocal.setText("FISICAL 2 " + val + "\n");
                    }
                });
                add(boxDimText);

                barLengthLabel = new Label("Bar Length (m):");
                barLengthLabel.setAlignment(Label.CENTER);
                barLengthLabel.setBounds(505,100,80,30);
                add(barLengthLabel);
                barLengthText = new TextField( String.valueOf( Fisical.barLength ), 20 );
                barLengthText.setBounds(505,125,80,23);
                barLengthText.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        double val = (new Double(barLengthText.getText())).doubleValue();
                        winLocal.setText("FISICAL 3 " + val + "\n");
                    }
                });
                add(barLengthText);
            }
        }.graphAppletInitAWT1_1();
    }

    /**
     * Same layout as the 1.1 path, but uses the older reshape call and attaches no action
     * listeners.
     */
    public void graphAppletInitAWT1_0()
    {
        boxMassLabel = new Label("Box mass (Kg):");
        boxMassLabel.setAlignment(Label.CENTER);
        boxMassLabel.reshape(505,10,80,30);
        add(boxMassLabel);
        boxMassText = new TextField( String.valueOf( Fisical.boxMass ), 20 );
        boxMassText.reshape(505,35,80,30);
        add(boxMassText);

        boxDimLabel = new Label("Box dim. (cm):");
        boxDimLabel.setAlignment(Label.CENTER);
        boxDimLabel.reshape(505,55,80,30);
        add(boxDimLabel);
        boxDimText = new TextField( String.valueOf( Fisical.boxDim*100), 20 );
        boxDimText.reshape(505,80,80,30);
        add(boxDimText);

        barLengthLabel = new Label("Bar Length (m):");
        barLengthLabel.setAlignment(Label.CENTER);
        barLengthLabel.reshape(505,100,80,30);
        add(barLengthLabel);
        barLengthText = new TextField( String.valueOf( Fisical.barLength ), 20 );
        barLengthText.reshape(505,125,80,23);
        add(barLengthText);
    }

    public void init()
    {
        // Set before super.init() so the text is already in place when the base initialisation
        // runs.
        about = "\n Virtual Lab Client \n for Bar pushing";

        super.init();
    }

    public void paint(Graphics g)
    {
        // Every repaint rewrites the fields from Fisical, so unsubmitted edits are lost. There are
        // no fields before the first connection.
        if (boxMassText != null) {
            boxMassText.setText( String.valueOf( Fisical.boxMass ) );
            boxDimText.setText( String.valueOf( Fisical.boxDim*100) );
            barLengthText.setText( String.valueOf( Fisical.barLength ) );
        }
        // Fields are refreshed before the base painting, so one repaint shows both the fields and
        // the base display.
        super.paint(g);
    }

    public void runCommand( String cmd )
    {
        // Spaces, brackets and commas all split tokens, so "%% [2, 0.15]" yields "%%", "2" and
        // "0.15".
        StringTokenizer tok = new StringTokenizer( cmd, " [],", false);
        int tipo;
        // An empty command also enters this branch, but then has too few tokens and is dropped
        // without reaching super.runCommand.
        if ( tok.countTokens() == 0 || tok.nextToken().equals("%%") )
        {
            // After "%%" is consumed, a type and a value must remain. In the example, type 2 sets
            // boxDim to 0.15, which paint shows as 15.0 cm.
            if ( tok.countTokens() >= 2 )
            {
                tipo = (new Integer( tok.nextToken() )).intValue();
                // Type numbers other than 1 to 3 are ignored without any change.
                switch (tipo)
                {
                    case 1:
                        Fisical.boxMass = (new Double( tok.nextToken() )).doubleValue();
                        break;
                    case 2:
                        Fisical.boxDim = (new Double( tok.nextToken() )).doubleValue() ;
                        break;
                    case 3:
                        Fisical.barLength = (new Double( tok.nextToken() )).doubleValue() ;
                        break;
                }
            }
        }
        else
            super.runCommand( cmd );
    }

    public void stop()
    {
        super.stop();
    }
}
