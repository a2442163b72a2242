/*
 * Starts itself on construction, waits one second, then sets the parent's inverted flag; an
 * interrupt leaves the flag unset.
 */
package main;

public class ThreadFlagInverted extends Thread {

    Main parent;

    public ThreadFlagInverted(Main parent) {
        this.parent = parent;
        start();
    }

    public void run() {
        try {
            Thread.sleep(1000);
            parent.inverted=true;
        } catch (InterruptedException ex) {
        }
    }

}
