package main;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import stubs.StubServer;

/**
 * Runs the real MIDlet in MicroEmulator's headless device, with the stand-in server as its HTTP
 * proxy, and drives it as a player does: soft keys through the device's own command dispatch.
 */
class Phone {

    static StubServer stub;
    static Main main;
    /** The thread that runs startApp, and so the menu and game loop. */
    static Thread host;

    static Main start() throws Exception {
        stub = new StubServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + stub.server.getAddress().getPort());
        host = new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "main.Main"}));
        host.setDaemon(true);
        host.start();
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Main);
        main = (Main) MIDletBridge.getCurrentMIDlet();
        waitFor(Phone::atMenu);
        return main;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** The menu is shown and the MIDlet's thread waits in it. */
    static boolean atMenu() {
        return main.md != null && main.display.getCurrent() == main.md && host.getState() == Thread.State.WAITING;
    }

    /** Presses the soft key with this label on the current screen. */
    static void press(String label) {
        DisplayAccess access = MIDletBridge.getMIDletAccess(main).getDisplayAccess();
        Displayable current = main.display.getCurrent();
        for (Object ui : access.getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                access.commandAction(command, current);
                return;
            }
        }
        fail("no " + label + " on " + current);
    }

    static void newGame() throws InterruptedException {
        Jogo old = main.tet;
        press("New Game");
        waitFor(() -> main.tet != old && main.tet.numPecas >= 2 && main.display.getCurrent() == main.gameDraw);
    }

    /** Back, then Ok in the alert: the game ends and the menu comes back. */
    static void endGame() throws InterruptedException {
        press("Back");
        press("Ok");
        waitFor(Phone::atMenu);
    }
}
