/*
 * Runs one round on its own thread: jogando loops until parent.tetris turns false, then gameOver
 * plays the closing animation. Each tick moves every piece in parent.pecas down one row. A piece
 * reaching row 16 knocks the two outermost standing cells off the wall row and is replaced, and
 * new pieces are added every other tick up to maxPecas. Pause uses wait/notify on this object
 * through pauseApp and removePauseApp. Line clearing and scoring (verificaLinhas, puxaParaBaixo,
 * actualizaScore) edit parent.matrixColor and raise the level, which shortens parent.time and
 * allows one more piece.
 */
package main;

import java.util.Random;

public class Jogo extends Thread {

    Main parent;
    GamesDraw gameDraw;
    Peca p = new Peca();
    Random generator = new Random();
    /**
     * numPecas counts pieces added by the spawn rule (replacements are not counted), capped by
     * maxPecas; count counts ticks since the last one.
     */
    int numPecas = 0;
    int count = 0;
    /**
     * Number of hits so far, used as an index into parede from both ends at once.
     */
    int numToques = 0;
    int maxPecas = 3;

    Jogo(Main parent, GamesDraw gameDraw) {
        this.parent = parent;
        parent.criado = false;
        this.gameDraw = gameDraw;
        generator.setSeed(System.currentTimeMillis());

    }

    private void paint() {
        gameDraw.repaint();
    }

    private void jogando() {
        parent.pecaEmMovimento = true;
        parent.posY = 17;
        parent.pecas.removeAllElements();
        // All 22 wall cells start standing.
        for (int i = 0; i < 22; i++) {
            parent.parede[i] = true;
        }
        parent.peca = p.getNovaPeca(5);
        parent.pecas.addElement(new PecaObject(p.getNovaPeca()));
        parent.pecas.addElement(new PecaObject(p.getNovaPeca()));
        numPecas += 2;
        paint();
        while (parent.tetris) {
            for (int i = 0; i < parent.pecas.size(); i++) {
                PecaObject pecaObject = (PecaObject) parent.pecas.elementAt(i);
                // Hit k clears parede[k] and parede[21-k], so eleven hits clear the whole wall,
                // and the twelfth (numToques 11) sets tetris false and ends the loop.
                if (pecaObject.posY == 16) {
                    pecaObject.posY++;
                    parent.parede[numToques] = false;
                    parent.parede[21 - numToques] = false;
                    if (numToques >= 11) {
                        //fim de jogo
                        parent.tetris = false;
                    } else {
                        numToques++;
                    }
                    parent.pecas.removeElementAt(i);
                    // The piece that hit is replaced, so the number of pieces falling stays the
                    // same. The next piece has moved to index i, so i is looked at again.
                    parent.pecas.addElement(new PecaObject(p.getNovaPeca()));
                    i--;
                } else if (pecaObject.posY < 16) {
                    pecaObject.posY++;
                }
            }
            paint();
            if (parent.tetris) {
                try {
                    // parent.time is the tick length in milliseconds; an interrupt ends the sleep
                    // early and is swallowed, so the tick just runs sooner.
                    Thread.sleep(parent.time);
                    while (parent.threadSupended) {
                        pauseApp();
                        Thread.sleep(parent.time / 2);
                    }
                } catch (InterruptedException ex) {
                }
                // With count starting at 0, a piece is added on the third tick, then every second
                // tick, while numPecas is below maxPecas; from 2 pieces and a cap of 3, only one
                // is added until the level rises.
                if (numPecas < maxPecas) {
                    if (count > 1) {
                        parent.pecas.addElement(new PecaObject(p.getNovaPeca()));
                        numPecas++;
                        count = 0;
                    }
                }
                count++;
            }
        }
    }

    /**
     * Returns true only when no wall cell is left standing.
     */
    private boolean verificaGameOver() {
        boolean parede = false;
        for (int i = 0; i < 22; i++) {
            if (parent.parede[i]) {
                parede = true;
                break;
            }
        }
        if (parede) {
            return false;
        } else {
            return true;
        }
    }

    public void pecaFim() {
        parent.posX = parent.pontoFinalX;
        parent.posY = parent.pontoFinalY;
        paint();
    }

    /**
     * Both methods are synchronized on this thread object, because wait and notify need that
     * monitor held. The pause flag is read again under the monitor, so a resume that comes
     * between the loop's check and the wait is not lost.
     */
    public synchronized void pauseApp() {
        try {
            if (parent.threadSupended)
                wait();
        } catch (InterruptedException ex) {
        }
    }

    public synchronized void removePauseApp() {
        notify();
    }

    private void verificaLinhas() {
        int count = -1;
        int nums[] = new int[20];
        int i = 0;
        int maxPeca = 0;
        // Scans up from the piece's lowest row (posY+3), at most five rows and never above row 0,
        // and records each full row in nums, lowest first.
        for (int j = (parent.posY + 3); (j >= 0 && maxPeca <= 4); j--, maxPeca++) {
            i = 0;
            while (i < 22 && parent.matrixColor[j][i] != null) {
                i++;
            }
            if (i > 21 && parent.matrixColor[j][21] != null) { //se encontroulinha completa
                count++;
                nums[count] = j;
            }
        }
        int novoCount;
        int r = 0;
        // Unused slots of nums hold 0, so a 0 entry counts as no row. Rows next to each other form
        // a run: with rows 18 and 17 full, nums is {18, 17}, so one call puxaParaBaixo(18, 1) is
        // made, and j skips past 17.
        for (int j = 0; j <= count; j++) {
            novoCount = 0;
            r = 0;
            if (nums[j + r] != 0) {
                for (; r <= 19; r++) {
                    if (nums[j + r] == (nums[j + r + 1] + 1) && nums[j + r] != 0) {
                        novoCount++;
                    } else {
                        break;
                    }
                }
                puxaParaBaixo(nums[j], novoCount);
                j += novoCount;
            }
        }
    }

    private void animaLinha(int j) {
        try {
            // Paints the row orange one cell at a time, 20 ms apart, then retiraLinha empties it.
            for (int i = 0; i < 22; i++) {
                parent.matrixColor[j][i] = new Color(249, 77, 2);
                paint();
                Thread.sleep(20);
            }
        } catch (InterruptedException ex) {
        }
    }

    private void retiraLinha(int j) {
        animaLinha(j);
        for (int i = 0; i < 22; i++) {
            parent.matrixColor[j][i] = null;
            paint();
        }
    }

    public void actualizaScore(int num) {
        switch (num) {
            case -1:
                parent.pontuacaoCurrente += 1;
                break;
            case 0:
                parent.pontuacaoCurrente += 100;
                break;
            case 1:
                parent.pontuacaoCurrente += 300;
                break;
            case 2:
                parent.pontuacaoCurrente += 600;
                break;
            case 3:
                parent.pontuacaoCurrente += 1000;
                break;

        }

        // One level per 3000 points; e.g. 2900 plus 300 gives level 2. Each rise cuts 100 ms from
        // the tick and allows one more piece, and a jump of several levels still counts as one
        // rise.
        int nivel = (parent.pontuacaoCurrente / 3000) + 1;
        if (parent.nivel < nivel) {
            parent.nivel = nivel;
            parent.time -= 100;
            maxPecas++;
            parent.getAD();

        }



    }

    private void puxaParaBaixo(int j, int num) {
        // Clears the highest row of the run first, then moves every row above it down one, so the
        // lower rows' indexes stay valid. Row 0 keeps its contents. num is run length minus one,
        // so num 1 (two lines) scores 300.
        for (int t = num; t >= 0; t--) {
            retiraLinha(j - t);
            parent.numLines++;

            for (int n = (j - t); n > 0; n--) {
                for (int i = 0; i < 22; i++) {
                    parent.matrixColor[n][i] = parent.matrixColor[n - 1][i];
                }
            }
        }
        actualizaScore(num);
    }

    public void actualizaPontos() {
        if (parent.pontuacaoCurrente > parent.pontuacaoScore) {
            parent.pontuacaoScore = parent.pontuacaoCurrente;
            parent.writePoints();
        }
    }

    private void gameOver() {
        parent.gameOver = true;
        actualizaPontos();
        try {
            // Fills rows grey from bottom to top, then empties them from top to bottom, 30 ms per
            // row.
            for (int j = 19; j >= 0; j--) {
                for (int i = 0; i < 22; i++) {
                    parent.matrixColor[j][i] = new Color(100, 100, 100);
                }
                Thread.sleep(30);
                paint();
            }
            Thread.sleep(30);
            for (int j = 0; j < 20; j++) {
                for (int i = 0; i < 22; i++) {
                    parent.matrixColor[j][i] = null;
                }
                Thread.sleep(30);
                parent.pontoFinalX = -1;
                parent.pontoFinalY = -1;
                paint();
            }


        } catch (InterruptedException ex) {
        }
        // Hands back to Main once the round is over.
        parent.removePauseApp();
    }

    public void run() {
        // jogando returns when parent.tetris is false, either after the twelfth wall hit or when
        // the player confirms leaving.
        jogando();
        gameOver();
    }
}
