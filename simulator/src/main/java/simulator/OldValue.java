/*
 * Holds the last N values, seeded with a zero; get returns the oldest, which with N=3 is from two
 * sets ago.
 */
package simulator;

class OldValue {
	protected int N,n;			//N=number of old value  n=current value
	protected double[] old;
	
	public OldValue(int Num) {
		N=Num;
		n=1;
		old=new double[N];
		old[0]=0;
		}

	public double get() {
		return old[0];
		}
	
	public void set(double value) {
		int i;
		if (n>=N)
			{
			for (i=1;i<N;i++)
				old[i-1]=old[i];
			old[N-1]=value;
			}
		else old[n++]=value;
		}
	}
