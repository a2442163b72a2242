/*
 * Presses Exit and checks three results: sair is set, the thread running the MIDlet ends within
 * five seconds, and the MIDlet is no longer current.
 */
package main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Main main = Phone.start();
        Phone.press("Exit");
        assertTrue(main.sair);
        Phone.host.join(5000);
        assertFalse(Phone.host.isAlive());
        assertNotSame(main, MIDletBridge.getCurrentMIDlet());
    }
}
