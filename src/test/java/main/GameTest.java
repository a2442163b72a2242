/*
 * Plays the real game through its key, pointer and soft-key handlers. It checks the board, pieces,
 * scoring, pausing, levels and stored best. All tests share one MIDlet started once, and the
 * @After step returns to the menu from any screen, so the tests can run in any order. The game
 * thread t moves pieces each time tick. Tests shorten time to speed it up, or pause it to freeze
 * the board before changing pieces by hand.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {

    static Main main;

    @BeforeClass
    public static void start() throws Exception {
        main = Phone.start();
    }

    /**
     * An alert means the game waits on its Back question, so Ok ends it, while the game screen
     * ends through Back then Ok. The wait makes each test start at the menu.
     */
    @After
    public void backToMenu() throws Exception {
        if (main.display.getCurrent() instanceof Alert) {
            Phone.press("Ok");
        } else if (main.display.getCurrent() == main.gameDraw) {
            Phone.endGame();
        }
        Phone.waitFor(Phone::atMenu);
    }

    /** Sets the player's column to the leftmost filled column of the piece. */
    private static void aimAt(PecaObject piece) {
        // Scans columns j from the left and rows i within each, so posX lands on the first column
        // holding a cell. peca is indexed [row][column].
        for (int j = 0; j < 4; j++) {
            for (int i = 0; i < 4; i++) {
                if (piece.peca[i][j] != null) {
                    main.posX = piece.posX + j;
                    return;
                }
            }
        }
    }

    /** Key 2 pauses; this returns once the game thread waits. */
    private static void pause() throws InterruptedException {
        main.gameDraw.keyPressed(Canvas.KEY_NUM2);
        // The flag changes at once inside the key handler, but the game thread only reaches
        // WAITING later, hence the wait.
        assertTrue(main.threadSupended);
        Phone.waitFor(() -> main.t.getState() == Thread.State.WAITING);
    }

    @Test
    public void newGameStartsTheBoardWithFallingPieces() throws Exception {
        Phone.newGame();
        // A new game sets all 22 parede entries true. The first piece then drops one row per tick.
        assertEquals(22, main.parede.length);
        for (int i = 0; i < 22; i++) {
            assertTrue(main.parede[i]);
        }
        assertNotNull(main.peca);
        assertEquals(17, main.posY);
        assertTrue(main.pecas.size() >= 2);
        PecaObject piece = (PecaObject) main.pecas.elementAt(0);
        int row = piece.posY;
        Phone.waitFor(() -> piece.posY == row + 1);
    }

    @Test
    public void aHeldMoveStepsAndStopsOnRelease() throws Exception {
        Phone.newGame();
        main.posX = 4;
        // Holding key 6 steps posX right repeatedly. After release, 200 ms lets a step in flight
        // finish, and 450 ms with no change shows the stepping stopped. Key 4 does the same to the
        // left.
        main.gameDraw.keyPressed(Canvas.KEY_NUM6);
        Phone.waitFor(() -> main.posX >= 7);
        main.gameDraw.keyReleased(Canvas.KEY_NUM6);
        Thread.sleep(200);
        int x = main.posX;
        Thread.sleep(450);
        assertEquals(x, main.posX);

        main.gameDraw.keyPressed(Canvas.KEY_NUM4);
        Phone.waitFor(() -> main.posX <= x - 2);
        main.gameDraw.keyReleased(Canvas.KEY_NUM4);
        Thread.sleep(200);
        int back = main.posX;
        Thread.sleep(450);
        assertEquals(back, main.posX);
    }

    @Test
    public void fireScoresEachCellAndAnEmptiedPiece() throws Exception {
        Phone.newGame();
        PecaObject piece = (PecaObject) main.pecas.elementAt(0);
        int cells = piece.numBoxes;
        // Each hit cell adds 1, so after shot n the score is n. The last cell adds 100 more and
        // replaces the emptied piece, so the count is kept. For a 4-cell piece the scores run 1,
        // 2, 3, then 104.
        for (int shot = 1; shot < cells; shot++) {
            aimAt(piece);
            main.gameDraw.keyPressed(Canvas.KEY_NUM5);
            assertEquals(shot, main.pontuacaoCurrente);
        }
        int pieces = main.pecas.size();
        aimAt(piece);
        main.gameDraw.keyPressed(Canvas.KEY_NUM5);
        assertEquals(cells + 100, main.pontuacaoCurrente);
        assertFalse(main.pecas.contains(piece));
        assertEquals(pieces, main.pecas.size());
    }

    @Test
    public void pauseStopsThePiecesUntilItIsToggledOff() throws Exception {
        Phone.newGame();
        // At a 100 ms tick, the piece would drop several rows in the 500 ms if the pause failed.
        main.time = 100;
        pause();
        PecaObject piece = (PecaObject) main.pecas.elementAt(0);
        int row = piece.posY;
        Thread.sleep(500);
        assertSame(piece, main.pecas.elementAt(0));
        assertEquals(row, piece.posY);

        main.gameDraw.keyPressed(Canvas.KEY_NUM8);
        assertFalse(main.threadSupended);
        Phone.waitFor(() -> piece.posY != row || main.pecas.elementAt(0) != piece);
    }

    @Test
    public void backThenCancelLeavesTheGamePaused() throws Exception {
        Phone.newGame();
        Phone.press("Back");
        // Back shows an alert and suspends the game. Cancel returns to the game screen, still
        // suspended and still in a game.
        assertTrue(main.display.getCurrent() instanceof Alert);
        assertTrue(main.threadSupended);
        Phone.press("Cancel");
        Phone.waitFor(() -> main.display.getCurrent() == main.gameDraw);
        assertTrue(main.threadSupended);
        assertTrue(main.tetris);
    }

    @Test
    public void backThenOkEndsTheGameAndTheMenuShowsABeatenBest() throws Exception {
        Phone.newGame();
        // A score 150 above the stored best is kept at the end: the menu shows it, and the file
        // under publisher_id holds it as decimal text.
        int score = main.pontuacaoScore + 150;
        main.pontuacaoCurrente = score;
        Phone.endGame();
        assertFalse(main.tetris);
        assertEquals(score, main.md.pontos);
        assertEquals("" + score, new String(main.fileSystem.get(main.publisher_id)));
    }

    @Test
    public void theWallWearsFromBothEndsAndItsTwelfthHitEndsTheGame() throws Exception {
        Phone.newGame();
        int score = main.pontuacaoScore + 7;
        main.pontuacaoCurrente = score;
        main.time = 20;
        // After h hits, only parede entries h to 21-h stay true. For example, 3 hits leave entries
        // 3 to 18.
        Phone.waitFor(() -> main.tet.numToques >= 3);
        pause();
        int hits = main.tet.numToques;
        for (int i = 0; i < 22; i++) {
            assertEquals("column " + i, i >= hits && i <= 21 - hits, main.parede[i]);
        }

        // After key 2 is pressed again, the game ends by itself and the menu returns with every
        // parede entry false and the score stored.
        main.gameDraw.keyPressed(Canvas.KEY_NUM2);
        Phone.waitFor(Phone::atMenu);
        for (int i = 0; i < 22; i++) {
            assertFalse(main.parede[i]);
        }
        assertEquals(score, main.md.pontos);
        assertEquals("" + score, new String(main.fileSystem.get(main.publisher_id)));
    }

    @Test
    public void aLevelRiseShortensTheTickAndLetsOneMorePieceFallInEachGame() throws Exception {
        Phone.newGame();
        main.time = 300;
        Phone.waitFor(() -> main.pecas.size() == 3);
        Advertising ad = main.advert;
        // One more point makes 3000. That raises nivel to 2, cuts the tick from 300 to 200,
        // replaces the advert and lets four pieces fall instead of three.
        main.pontuacaoCurrente = 2999;
        aimAt((PecaObject) main.pecas.elementAt(0));
        main.gameDraw.keyPressed(Canvas.KEY_NUM5);
        assertEquals(2, main.nivel);
        assertEquals(200, main.time);
        assertNotSame(ad, main.advert);
        Phone.waitFor(() -> main.pecas.size() == 4);

        Phone.endGame();
        // A new game resets nivel to 1 and the tick to 1000, so the same rise gives 900.
        Phone.newGame();
        assertEquals(1, main.nivel);
        assertEquals(1000, main.time);
        main.pontuacaoCurrente = 2999;
        aimAt((PecaObject) main.pecas.elementAt(0));
        main.gameDraw.keyPressed(Canvas.KEY_NUM5);
        assertEquals(2, main.nivel);
        assertEquals(900, main.time);
    }

    @Test
    public void theRotateZoneTurnsThePlayersPiece() throws Exception {
        Phone.newGame();
        main.peca = new Peca().getNovaPeca(0);
        GamesDraw draw = main.gameDraw;
        // A tap twenty cells across and one cell above mid-height turns the flat line of shape 0
        // into one filling column 0.
        draw.pointerPressed(draw.quadTam * 20, main.height / 2 - draw.quadTam);
        draw.pointerReleased(draw.quadTam * 20, main.height / 2 - draw.quadTam);
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                assertEquals(j == 0, main.peca[i][j] != null);
            }
        }
    }

    @Test
    public void keyZeroOnTheMenuClearsInvertedForOneSecond() throws Exception {
        // Key 0 on the menu clears inverted at once. It is still false at 700 ms and true again by
        // 1300 ms.
        main.md.keyPressed(Canvas.KEY_NUM0);
        assertFalse(main.inverted);
        Thread.sleep(700);
        assertFalse(main.inverted);
        Thread.sleep(600);
        assertTrue(main.inverted);
    }

    @Test
    public void movesStopAtTheBoardEdgesForEachShapeWidth() throws Exception {
        Phone.newGame();
        // Each pair is a shape and the posX where right moves stop, which leaves its rightmost
        // cell in column 21. The flat line of shape 0 stops at 18, and left moves stop at 0 for
        // each shape.
        int[][] shapeAndLastColumn = {{0, 18}, {2, 19}, {4, 20}, {5, 21}};
        for (int[] c : shapeAndLastColumn) {
            main.peca = new Peca().getNovaPeca(c[0]);
            main.posX = 10;
            for (int i = 0; i < 30; i++) {
                main.movimentoDireita();
            }
            assertEquals(c[1], main.posX);
            for (int i = 0; i < 30; i++) {
                main.movimentoEsquerda();
            }
            assertEquals(0, main.posX);
        }
    }

    @Test
    public void aShotClearsTheLowestCellOfTheFirstPieceWithOneInThatColumn() throws Exception {
        Phone.newGame();
        pause();
        Peca shapes = new Peca();
        PecaObject triangle = new PecaObject(shapes.getNovaPeca(2));
        PecaObject line = new PecaObject(shapes.getNovaPeca(0));
        // New pieces may come turned; these two lie flat.
        triangle.peca = shapes.getNovaPeca(2);
        line.peca = shapes.getNovaPeca(0);
        // With these positions, column 5 meets triangle column 1 and line column 0, while column 7
        // meets only line column 2.
        triangle.posX = 4;
        line.posX = 5;
        main.pecas.removeAllElements();
        main.pecas.addElement(triangle);
        main.pecas.addElement(line);

        // tiro clears the lowest cell of the first listed piece that has a cell in that column.
        // Row 3 goes before row 2, and the line is hit only once the triangle has none left there.
        main.posX = 7;
        main.tiro();
        assertEquals(null, line.peca[3][2]);
        main.posX = 5;
        main.tiro();
        assertEquals(null, triangle.peca[3][1]);
        assertNotNull(triangle.peca[2][1]);
        main.tiro();
        assertEquals(null, triangle.peca[2][1]);
        assertNotNull(line.peca[3][0]);
        main.tiro();
        assertEquals(null, line.peca[3][0]);
        // Four cells and no emptied piece give 4 points.
        assertEquals(4, main.pontuacaoCurrente);
    }
}
