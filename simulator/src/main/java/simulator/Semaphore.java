/*
 * Counting semaphore on the object's monitor: P takes a unit or blocks, and V hands a unit
 * straight to one waiter if there is one, else adds a unit.
 */
package simulator;

class Semaphore {

    int value, waiting;
    String name;

    public Semaphore(int v, String name) {
        waiting = 0;
        value = v;
        this.name = name;
    }
    public synchronized void P() {
        if (value > 0)
            value--;
        else
            try {
                // Counts blocked threads; ProcessesHandler reads it to see the ambient blocked in
                // P.
                waiting++;
                wait();
            } catch(InterruptedException e) {}
    }

    public synchronized void V() {
        if (value == 0)
            if (waiting == 0)
                value++;
            else {
                waiting--;
                notify();
            }
        else value++;
    }
}
