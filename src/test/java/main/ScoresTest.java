/*
 * Checks score submission and the high-score list against the local server. Before the tests, the
 * server is seeded with two entries for game 4 and one for game 7. Submitting a name ends at the
 * menu, and a blank name sends no request.
 */
package main;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScoresTest {

    static Main main;

    @BeforeClass
    public static void start() throws Exception {
        main = Phone.start();
        Phone.stub.add("4", "Rui", 500);
        Phone.stub.add("4", "Eva", 50);
        Phone.stub.add("7", "Other", 300);
    }

    private static List highscores() throws Exception {
        Phone.press("Highscores");
        Phone.waitFor(() -> main.display.getCurrent() instanceof List);
        return (List) main.display.getCurrent();
    }

    private static void submit(String name) throws Exception {
        Phone.press("Submit Score");
        Phone.waitFor(() -> main.display.getCurrent() == main.formSubmitScore);
        // setString fills the form's field directly, in place of typing.
        main.textfield.setString(name);
        Phone.press("Submit");
        Phone.waitFor(Phone::atMenu);
    }

    @Test
    public void aSubmittedBestIsListedInItsRank() throws Exception {
        Phone.newGame();
        main.pontuacaoCurrente = 120;
        Phone.endGame();
        submit(" Ana ");

        List list = highscores();
        // Only game 4's entries are listed, ranked by score, as "Nº-  name: score". The submitted
        // name appears without its surrounding spaces.
        assertEquals(3, list.size());
        assertEquals("1º-  Rui: 500", list.getString(0));
        assertEquals("2º-  Ana: 120", list.getString(1));
        assertEquals("3º-  Eva: 50", list.getString(2));
        Phone.press("Back");
        Phone.waitFor(Phone::atMenu);
    }

    @Test
    public void aBlankNameSendsNothingAndBackLeavesTheForm() throws Exception {
        // Names that are empty or only spaces send nothing, so the request count stays the same.
        int requests = Phone.stub.requests.size();
        submit("");
        submit("   ");
        assertEquals(requests, Phone.stub.requests.size());

        Phone.press("Submit Score");
        Phone.waitFor(() -> main.display.getCurrent() == main.formSubmitScore);
        Phone.press("Back");
        Phone.waitFor(Phone::atMenu);
    }
}
