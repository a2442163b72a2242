/*
 * Draws the game screen from state kept in Main and turns key and touch input into changes to that
 * state. Each frame, render draws a bordered grid 22 cells wide, the settled blocks of
 * matrixColor, the player's piece and every falling piece in parent.pecas, and the red wall row.
 * It then draws the pause or game-over text, the score and an optional ad image. Input sets Main's
 * flags (threadSupended, esquerda, direita, downSlow) or calls tiro and rodarPeca. Sideways motion
 * is handed to a MovePecaThread, built with 0 for right and 1 for left, which the next press or a
 * release interrupts. The cell size quadTam is fixed in the constructor, and every drawing
 * coordinate and touch zone is a multiple of it.
 */
package main;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GamesDraw extends Canvas implements Runnable {

    Main parent;
    Image TestImage;
    private Image img = null;
    Random generator = new Random();
    /**
     * Pixel side of one grid cell; every position drawn or hit-tested is derived from it, so it
     * must be set before the first paint.
     */
    public int quadTam = 0;//Tamanho de um quadrado
    private int key;
    String s = "";

    private int width; // Width
    private int height; // Height

    /**
     * Left edge of the field in cells; the top edge is always one cell down, which is why every y
     * adds a lone quadTam.
     */
    public int posInicioGame;
    /**
     * Loop bounds over matrixColor and parede: 22 columns, 20 rows.
     */
    int numQuadWidth;
    int numQuadHeight;
    public boolean inverted;

    /**
     * Mover for the current sideways press, or null before the first one; each press replaces it
     * after interrupting the old one.
     */
    MovePecaThread movePeca;

    GamesDraw(Main parent) {
        this.parent = parent;

        inverted = true;
        width = parent.width;
        height = parent.height;

        // Picks the smaller of width and height minus 20, but divides the full height; e.g.
        // 240x320 gives div 240, and 320x240 also gives 240.
        int div = width;
        if (width > height - 20) {
            div = height;
        }

        numQuadWidth = 22;
        numQuadHeight = 20;
        // The 22-cell field plus the one-cell margin on each side make 24 cells, so with div 240 a
        // cell is 10 pixels; integer division drops any remainder.
        quadTam = div / 24;
        posInicioGame = 1;

        img = parent.img;

        generator.setSeed(System.currentTimeMillis());

        // run only requests one repaint, so this thread just queues the first frame.
        Thread t = new Thread(this);
        t.start();
    }

    public void drawError(Graphics g) {
        g.setColor(255, 255, 255);
        // White box 20 cells by 4 behind Main's error text, written at the top-left corner.
        g.fillRect(0, 0, quadTam * 20, quadTam * 4);
        g.setColor(0, 0, 0);
        g.drawString(parent.erro, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    private void drawAD(Graphics g) {
        if (parent.adImage != null) {
            System.out.println("drawAD      IMAGE");
            // Centres the ad horizontally and aligns its bottom with the screen's bottom edge.
            int x = (width - parent.adImage.getWidth()) / 2;
            g.drawImage(parent.adImage, x, height - parent.adImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    public void render(Graphics g) {
        // The background image is drawn only while parent.criado is false.
        if (!parent.criado) {
            g.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0, 0, 0);
        // The black fill and the outer border cover 21 rows, while the inner border covers
        // numQuadHeight (20) rows.
        g.fillRect(quadTam * posInicioGame, quadTam, quadTam * (numQuadWidth), quadTam * 21);
        g.setColor(255, 255, 0);
        g.drawRect(quadTam * posInicioGame, quadTam, quadTam * (numQuadWidth), quadTam * numQuadHeight);
        g.drawRect(quadTam * posInicioGame - 1, quadTam - 1, quadTam * (numQuadWidth) + 2, quadTam * 21 + 2);


        paintView(g);
        paintMatrix(g);

        drawPeca(g, parent.peca, parent.posY, parent.posX);

        for (int i = 0; i < parent.pecas.size(); i++) {
            PecaObject pecaObject = (PecaObject) parent.pecas.elementAt(i);
            drawPeca(g, pecaObject.peca, pecaObject.posY, pecaObject.posX);
        }

        // The wall is drawn after the pieces, so in row 19 it covers anything painted there.
        paintParede(g);

        if (parent.threadSupended) {
            g.setColor(255, 0, 0);
            g.drawString("PAUSE", posInicioGame * quadTam + (quadTam * (numQuadWidth)) / 2, height / 2, Graphics.BASELINE | Graphics.HCENTER);
        }
        if (parent.gameOver) {
            g.setColor(255, 0, 0);
            g.drawString("GAME OVER", posInicioGame * quadTam + (quadTam * (numQuadWidth)) / 2, height / 2, Graphics.BASELINE | Graphics.HCENTER);
        }
        g.setColor(255, 0, 0);
        // Score is centred on the screen, with its baseline 2 pixels below the field's top edge.
        g.drawString("Score: " + parent.pontuacaoCurrente, width / 2, quadTam + 2, Graphics.BASELINE | Graphics.HCENTER);

        drawAD(g);

    }

    public void run() {
        repaint();
    }

    private void paintParede(Graphics g) {
        g.setColor(255, 0, 0);
        for (int j = 0; j < numQuadWidth; j++) {
            if (parent.parede[j]) {
                g.fillRect(quadTam * posInicioGame + j * quadTam + 1, quadTam + 19 * quadTam + 1, quadTam - 1, quadTam - 1);
            }
        }
    }

    private void paintView(Graphics g) {
        g.setColor(30, 30, 30);

        // Only inner lines are drawn (from index 1), because the borders come from render; each
        // cell is later filled 1 pixel in so these lines stay visible.
        for (int i = 1; i < numQuadWidth; i++) {
            g.drawLine(quadTam * posInicioGame + i * quadTam, quadTam + 1, quadTam * posInicioGame + i * quadTam, quadTam + quadTam * 21 - 1);
        }
        for (int i = 1; i < numQuadHeight; i++) {
            g.drawLine(quadTam * posInicioGame + 1, quadTam + i * quadTam, quadTam * posInicioGame + quadTam * (numQuadWidth) - 1, quadTam + i * quadTam);
        }
    }

    private void paintMatrix(Graphics g) {
        // Cell (i, j) is filled at x = quadTam*(posInicioGame+j)+1 and y = quadTam*(1+i)+1, size
        // quadTam-1; with quadTam 10, cell (2, 3) is a 9x9 square at (41, 31).
        for (int i = 0; i < numQuadHeight; i++) {
            for (int j = 0; j < numQuadWidth; j++) {
                if (parent.matrixColor[i][j] != null) {
                    g.setColor(parent.matrixColor[i][j].R, parent.matrixColor[i][j].G, parent.matrixColor[i][j].B);
                    g.fillRect(quadTam * posInicioGame + j * quadTam + 1, quadTam + i * quadTam + 1, quadTam - 1, quadTam - 1);
                }
            }
        }
    }

    public synchronized void drawPeca(Graphics g, Color[][] pec, int posY, int posX) {
        //----Desenha Pecas novas--------------------
        if (pec != null) {
            // pec is a 4x4 grid of colours whose row r lands on field row posY+r, and null entries
            // are left blank.
            for (int i = 0; i < 4; i++) {
                // Rows 0 to 2 are skipped while they would sit above the field: posY -2 draws rows
                // 2 and 3 at field rows 0 and 1, posY -1 adds row 1, and posY 0 or more draws all
                // four.
                if (posY > -3) {

                    if (pec[2][i] != null) {
                        g.setColor(pec[2][i].R, pec[2][i].G, pec[2][i].B);
                        g.fillRect(quadTam * posInicioGame + (posX + i) * quadTam + 1, quadTam + (posY + 2) * quadTam + 1, quadTam - 1, quadTam - 1);
                    }
                    if (posY > -2) {
                        if (pec[1][i] != null) {
                            g.setColor(pec[1][i].R, pec[1][i].G, pec[1][i].B);
                            g.fillRect(quadTam * posInicioGame + (posX + i) * quadTam + 1, quadTam + (posY + 1) * quadTam + 1, quadTam - 1, quadTam - 1);
                        }
                        if (posY > -1) {
                            if (pec[0][i] != null) {
                                g.setColor(pec[0][i].R, pec[0][i].G, pec[0][i].B);
                                g.fillRect(quadTam * posInicioGame + (posX + i) * quadTam + 1, quadTam + posY * quadTam + 1, quadTam - 1, quadTam - 1);
                            }
                        }
                    }
                }
                // Row 3 is drawn whatever posY is.
                if (pec[3][i] != null) {
                    g.setColor(pec[3][i].R, pec[3][i].G, pec[3][i].B);
                    g.fillRect(quadTam * posInicioGame + (posX + i) * quadTam + 1, quadTam + (posY + 3) * quadTam + 1, quadTam - 1, quadTam - 1);

                }
            }
        }
    }

    protected void keyPressed(int tecla) {
        key = getGameAction(tecla);
        // Keys 2/8 and up/down toggle pause, and only while a round runs (parent.tetris).
        if (tecla == KEY_NUM8 || key == DOWN || tecla == KEY_NUM2 || key == UP) {
            if (parent.tetris) {
                if (parent.threadSupended) {
                    parent.threadSupended = false;
                    // Wakes the game thread, which waits in Jogo.pauseApp while paused.
                    parent.tet.removePauseApp();
                    parent.gameDraw.repaint();
                } else {
                    parent.threadSupended = true;
                    parent.gameDraw.repaint();
                }
            }
        } else if (tecla == KEY_NUM6 || key == RIGHT) {

            // Moves are ignored when no piece is moving or the game is paused.
            if (parent.pecaEmMovimento && !parent.threadSupended) {
                if (movePeca != null) {
                    movePeca.interrupt();
                    parent.esquerda = false;
                    parent.direita = false;
                }
                // Both flags are cleared before one is set, so only one direction is active at a
                // time.
                parent.direita = true;
                movePeca = new MovePecaThread(parent, 0);
            }

        } else if (tecla == KEY_NUM4 || key == LEFT) {
            if (parent.pecaEmMovimento && !parent.threadSupended) {
                if (movePeca != null) {
                    movePeca.interrupt();
                    parent.esquerda = false;
                    parent.direita = false;
                }
                parent.esquerda = true;
                movePeca = new MovePecaThread(parent, 1);
            }
        } else if (tecla == KEY_NUM5 || key == FIRE) {
            if (parent.pecaEmMovimento && !parent.threadSupended) {
                parent.tiro();
            }
        }

        repaint();
    }

    protected void keyReleased(int tecla) {

        int key = getGameAction(tecla);

        // Release clears only the flag of the key let go and interrupts the current mover.
        if (tecla == KEY_NUM6 || key == RIGHT) {
            if (movePeca != null) {
                parent.direita = false;
                movePeca.interrupt();
            }
        } else if (tecla == KEY_NUM4 || key == LEFT) {
            if (movePeca != null) {
                parent.esquerda = false;
                movePeca.interrupt();
            }

        }

    }

    public void pointerPressed(int x, int y) {
        System.out.println("X: " + x + "    Y: " + y);
        // Tap zones, checked in this order: below row 21 and left of field column 10 is slow drop;
        // left of the field between row 17 and row 19 plus the arrow image height is left; the
        // same band right of column 10 is right; right of column 10 beside the rotation image near
        // mid-screen is rotate.
        if (x > quadTam * posInicioGame && x < quadTam * (posInicioGame + 10) && y > quadTam * 21) {
            if (parent.tetris && !parent.threadSupended) {
                parent.downSlow = true;
                parent.t.interrupt();
            }
        } else if (x < quadTam * posInicioGame && y > quadTam * 17 && y < (quadTam * 19 + parent.imgSetaLeft.getHeight())) {
            System.out.println("Esquerad----");
            if (parent.pecaEmMovimento && !parent.threadSupended) {
                if (movePeca != null) {
                    parent.esquerda = false;
                    parent.direita = false;
                    movePeca.interrupt();
                }
                parent.esquerda = true;
                movePeca = new MovePecaThread(parent, 1);
            }
        } else if (x > quadTam * (posInicioGame + 10) && y > quadTam * 17 && y < (quadTam * 19 + parent.imgSetaLeft.getHeight())) {
            System.out.println("Direita----");
            if (parent.pecaEmMovimento && !parent.threadSupended) {
                if (movePeca != null) {
                    parent.esquerda = false;
                    parent.direita = false;
                    movePeca.interrupt();
                }
                parent.direita = true;
                movePeca = new MovePecaThread(parent, 0);
            }
        } else if (x > quadTam * (posInicioGame + 10) && y > ((height / 2) - parent.imgSetaRotation.getHeight() / 2 - quadTam) && y < (((height / 2) - parent.imgSetaRotation.getHeight() / 2 - quadTam) + ((parent.imgSetaRotation.getHeight())))) {
            if (parent.pecaEmMovimento && !parent.threadSupended) {
                parent.rodarPeca();
            }
        }
        repaint();
    }

    public void pointerDragged(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
        // Any release, wherever it lands, ends a sideways move and slow drop.
        if (movePeca != null) {
            parent.esquerda = false;
            parent.direita = false;
            movePeca.interrupt();
        }
        parent.downSlow = false;
    }

    protected void paint(Graphics g) {
        render(g);
    }
}
