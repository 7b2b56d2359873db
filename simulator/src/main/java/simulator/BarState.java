package simulator;

//state of a BAR
class BarState {

    // mass center coordinates
    public Position massCenter;
    public double xAngle;

    /**
     * The copy shares the same Position object as br.
     */
    public BarState(BarState br){
        this.massCenter = br.massCenter;
        this.xAngle = br.xAngle;
    }
    public BarState(Position s, double rp){
        this.massCenter = s;
        this.xAngle = rp;
    }
    

}
