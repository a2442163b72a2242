/*
 * Drives the ad flow of the running MIDlet against the local server. MobGold's image ad shows
 * first, and its click URL opens from the game. When MobGold sends only a text link, the second
 * network's image ad takes its place.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

import stubs.StubServer;

/** The start's ad is checked first, before the second network's replaces it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdsTest {

    static Main main;

    @BeforeClass
    public static void start() throws Exception {
        main = Phone.start();
    }

    @Test
    public void aMobGoldImageAdIsShownAndViewAdOpensItsUrl() throws Exception {
        // The served banner is 120 pixels wide, so width 120 shows the fetched image was loaded. A
        // second later adUrl is unchanged, and no request reached the second network.
        Phone.waitFor(() -> main.adImage != null);
        assertEquals(120, main.adImage.getWidth());
        assertEquals(StubServer.MOBGOLD_CLICK, main.adUrl);
        Thread.sleep(1000);
        assertEquals(StubServer.MOBGOLD_CLICK, main.adUrl);
        assertFalse(Phone.stub.requests.toString().contains("ads.mp.mydas.mobi"));

        Vector<String> opened = new Vector<>();
        // The platform request for the ad URL surfaces as a message, which this listener records.
        Message.addListener((level, title, text, throwable) -> opened.add(text));
        Phone.newGame();
        Phone.press("View AD");
        Phone.waitFor(() -> opened.toString().contains(StubServer.MOBGOLD_CLICK));
    }

    @Test
    public void withoutAMobGoldImageAdTheSecondNetworksAdIsShown() throws Exception {
        // The text ad's link ends within ten characters of the reply's end.
        Phone.stub.mobGoldText = "Ad";
        main.getAD();
        Phone.waitFor(() -> StubServer.MYDAS_CLICK.equals(main.adUrl) && main.adImage != null);
        assertEquals(120, main.adImage.getWidth());
    }
}
