/*
 * Handles the commands of the game's screens, matching each command by identity against the
 * Command objects held in Main or here. Exit and submit-score are tested first, on their own; the
 * rest form one else-if chain. Back pauses the game and shows a confirmation alert, built once and
 * then reused, with this listener attached. Its Ok command ends the round by clearing
 * parent.tetris and waking the game thread out of its pause. Cancel returns to the canvas with the
 * game still paused.
 */
package main;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Listeners
 * - handles the commands of the game's screens
 */
public class Listener implements CommandListener {

    private String string;
    private Main parent;

    Listener(Main parent) {
        this.parent = parent;
    }

    Listener(String string, Main parent) {
        this.string = string;
        this.parent = parent;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == parent.exit) {
            parent.destroyApp(true);
        }
        // Separate if, not part of the chain below.
        if (command == parent.submeterScore) {
            parent.submitScore();
            parent.md.repaint();
            parent.display.setCurrent(parent.md);
        }
        if (command == parent.submitScore) {
            parent.display.setCurrent(parent.formSubmitScore);
        } else if (command == parent.back) {
            // Pauses the game thread before showing the alert, so nothing falls while the player
            // decides.
            parent.threadSupended = true;
            parent.gameDraw.repaint();
            parent.display.setCurrent(getAlertExitGame(), parent.gameDraw);
            parent.criado = false;
        } else if (command == parent.novoJogo) {
            parent.removePauseApp();
        } else if (command == parent.backToInicio) {
            parent.display.setCurrent(parent.md);
        } else if (command == parent.scores) {
            parent.getScores();
        } else if (command == parent.viewAD) {
            parent.goAD();
        } else if (command == this.okCommandAlertExitGame) {
            // Clearing tetris and threadSupended and then notifying lets the game thread leave its
            // pause wait and its main loop, so it runs gameOver.
            if (parent.tetris) {
                parent.pecaEmMovimento = false;
                parent.tetris = false;
                parent.threadSupended = false;
                parent.criado = false;
                parent.display.setCurrent(parent.gameDraw);
                parent.tet.removePauseApp();
            }
        } else if (command == this.cancelCommandAlertLeaveGame) {
            // threadSupended stays true, so the player resumes with the pause key.
            parent.criado = false;
            parent.display.setCurrent(parent.gameDraw);
        }
    }

    /**
     * Returns an initiliazed instance of alertExitGame component.
     * @return the initialized component instance
     */
    public Alert getAlertExitGame() {
        if (alertExitGame == null) {
            alertExitGame = new Alert("Alert", "Do you want end this game?", null, AlertType.CONFIRMATION);
            alertExitGame.setTitle("qInvertBloks");
            alertExitGame.addCommand(getOkCommandAlertExitGame());
            alertExitGame.addCommand(getCancelCommandAlertLeaveGame());
            alertExitGame.setCommandListener(this);
            // The alert stays until a command is chosen.
            alertExitGame.setTimeout(Alert.FOREVER);
        }
        return alertExitGame;
    }
    

    private Alert alertExitGame;

    /**
     * Returns an initiliazed instance of okCommandAlertExitGame component.
     * @return the initialized component instance
     */
    public Command getOkCommandAlertExitGame() {
        // Built once and reused, because commandAction compares commands by reference.
        if (okCommandAlertExitGame == null) {
            okCommandAlertExitGame =
                    new Command("Ok", Command.OK, 0);
        }
        return okCommandAlertExitGame;
    }

    private Command okCommandAlertExitGame;

    /**
     * Returns an initiliazed instance of cancelCommandAlertLeaveGame component.
     * @return the initialized component instance
     */
    public Command getCancelCommandAlertLeaveGame() {
        if (cancelCommandAlertLeaveGame == null) {
            cancelCommandAlertLeaveGame =
                    new Command("Cancel", Command.CANCEL, 0);
        }
        return cancelCommandAlertLeaveGame;
    }

    private Command cancelCommandAlertLeaveGame;
}
