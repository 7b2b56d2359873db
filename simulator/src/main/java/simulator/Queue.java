/*
 * Fixed-size circular FIFO of strings shared between threads: put waits on availableCells[i] for a
 * free slot and get waits on presentMessage[i] for a message, while mutex guards the indices.
 */
package simulator;

class Queue {
    
    private String buffer[];
    int numElem, countElem;
    int head, tail;
    
    protected Semaphore availableCells[], presentMessage[];
    protected Semaphore mutex;
    
    public Queue(int numElem, Semaphore availableCells[], Semaphore presentMessage[]) {
        mutex = new Semaphore(1,"");
        this.numElem = numElem;
        buffer = new String[numElem];
        head = 0;
        tail = 0;
        countElem = 0;
        this.availableCells = availableCells;
        this.presentMessage = presentMessage;
    }
    
    String get(String id, int i) {
        String s = "";
        presentMessage[i].P();
        mutex.P();
        s = buffer[tail];
        // Wraps around; e.g. with numElem 3, tail moves 0, 1, 2, 0.
        tail = (tail+1) % numElem;
        countElem--;
        mutex.V();
        // Signals a free slot only after the string has been taken out.
        availableCells[i].V();
        return s;
    }

    void put(String id, String s, int i) {
        availableCells[i].P();
        mutex.P();
        buffer[head] = s;
        head = (head+1) % numElem;
        countElem++;
        mutex.V();
        presentMessage[i].V();
    }

}
