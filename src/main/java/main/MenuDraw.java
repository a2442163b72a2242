/*
 * Draws the start menu on a full-screen GameCanvas and prepares shared images for Main. The
 * constructor derives the cell size quadTam from the shorter screen side, then loads and scales
 * the background and arrow images and stores them on Main. start renders once on a new thread and
 * then records the screen size on Main. render, which Main's menu() also calls each round, paints
 * the background, a black band with the title and Main's best score, and the ad image.
 */
package main;

import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

class MenuDraw extends GameCanvas implements Runnable
{
    private Graphics g;
    private int width = getWidth();
    private int height = getHeight();
    private Main parent;
    private Image img = null;
    Peca p = new Peca();
    Color[][] matrixColor = new Color[20][10];
    /**
     * Cell size in pixels: the shorter side divided by 22, or by 23 on touch screens. A 240x320
     * screen gives 10 either way; a 176-wide one gives 8 or 7.
     */
    private int quadTam;
    Random generator = new Random();
    public int pontos;

    public MenuDraw(Main parent)
    {
    	super(true); //GameCanvas(supress_key_events)
    	this.parent = parent;
    	
    	pontos = parent.pontuacaoScore;
    	
    	int div = width;
    	if(width>height) 
    		div = height;
    	
    	if(!hasPointerEvents()){
    		quadTam = div/22;
    	}else{
    		quadTam = div/23;
    	}
    	
        try
        {
        	// The background is stretched to a square of the longer side, ignoring proportions, so
        	// it covers the whole screen.
        	int scale = height;
        	if(width>height){
        		scale = width;
        	}
            img = parent.scaleImage(Image.createImage("/1.jpg"),scale,scale,false);
            parent.img = img;
            // The down arrow gets the height left below 21 cells, less 4 pixels, capped at 6
            // cells: at 240x320 with quadTam 10 that is 106, capped to 60.
            int h = height - (quadTam*21) - 4;
            if(h>(quadTam*6))
                h = (quadTam*6);
            parent.imgSetaDown = parent.scaleImage(Image.createImage("/seta.png"),h,h,true);
            parent.imgSetaRight = parent.scaleImage(Image.createImage("/setaRight.png"),(quadTam*6),(quadTam*6),true);
            parent.imgSetaLeft = parent.scaleImage(Image.createImage("/setaLeft.png"),(quadTam*6),(quadTam*6),true);
            parent.imgSetaRotation = parent.scaleImage(Image.createImage("/setaRotation.png"),(quadTam*6),(quadTam*6),true);
        }
        catch (Exception error)
        {
            // A failing image load skips the rest of the block, so that image and the ones after
            // it stay null, and an alert replaces the current screen.
            Alert alert = new Alert("Failure", "Can't open image file.", null, null);
            alert.setTimeout(Alert.FOREVER);
            parent.display.setCurrent(alert);
        }
        
        generator.setSeed(System.currentTimeMillis());
        
        g = getGraphics();
    }
    private void drawAD(Graphics g){
        if(parent.adImage!=null){
            System.out.println("drawAD      IMAGE");
            // Centred horizontally with its bottom edge on the canvas bottom: a 200-pixel ad on a
            // 240-wide screen starts at x = 20.
            int x = (width-parent.adImage.getWidth())/2;
            g.drawImage(parent.adImage, x,height-parent.adImage.getHeight(),Graphics.TOP | Graphics.LEFT);
        }
    }

    public void start()
    {
    	Thread t = new Thread(this);
        t.start();
    }
    
    public void stop() 
    {
    	
    }

    public void run() 
    {
    	render();
        parent.width = this.getWidth(); //em tamanho de pixel
        parent.height = this.getHeight();//em tamanho de pixel
    }
    
    public void render()
    {	
        // Reads the score again, so the figure drawn is current even when pontos was not set
        // beforehand.
        pontos = parent.pontuacaoScore;
        
        g.drawImage(img, 0, 0,Graphics.TOP | Graphics.LEFT);
    	g.setColor(0,0,0);
    	// The band starts 5 cells down and is 10 cells tall; the title, label and score baselines
    	// sit at 8, 11 and 12.5 cells.
    	g.fillRect(0, quadTam*5, quadTam*24, quadTam*10); //preencher rectangulo superior
    	
    	g.setColor(255,255,0);
    	g.drawString("qKillBlocks", width/2, quadTam*8, Graphics.BASELINE | Graphics.HCENTER);
    	
    	g.setColor(255,0,0); 
		g.drawString("MAX SCORE", width/2, quadTam*11, Graphics.BASELINE | Graphics.HCENTER);
		
		g.drawString(pontos+"",width/2, quadTam*12 + (quadTam/2),Graphics.BASELINE | Graphics.HCENTER);
				
		drawAD(g);
		
        flushGraphics();      
    }
    
    /**
     * Draws two columns of four random pieces, at 1 and 17 cells from the left, each 5 cells below
     * the one before; only filled cells are painted.
     */
    private void printPeca(Graphics g)
    {
    	Color[][] peca = p.getNovaPeca();

        for(int t = 0; t < 4; t++) {
            peca = p.getNovaPeca();
            for(int i = 0; i < 4; i++) {
                for(int j = 0; j < 4; j++) {
                    if(peca[i][j] == null)
                            g.setColor(0, 0, 0);
                    else {
                    	g.setColor(peca[i][j].getR(), peca[i][j].getG(), peca[i][j].getB());
                        g.fillRect(17*quadTam + quadTam*j+2, 2*quadTam + i*quadTam+1 + quadTam*5*t, quadTam-2, quadTam-2);
                    }
                }
            }
        }

        for(int t = 0; t < 4; t++) {
            peca = p.getNovaPeca();
            for(int i = 0; i < 4; i++) {
                for(int j = 0; j < 4; j++) {
                    if(peca[i][j] == null)
                            g.setColor(0, 0, 0);
                    else {
                    	g.setColor(peca[i][j].getR(), peca[i][j].getG(), peca[i][j].getB());
                        g.fillRect(quadTam + quadTam*j+2, 2*quadTam + i*quadTam+1 + quadTam*5*t, quadTam-2, quadTam-2);
                    }
                }
            }
        }
    }
    
    /**
     * ilustra refills the grid with new random colours on every call, so each paint shows
     * different colours; the grid starts 5 cells plus 7 pixels from the left.
     */
    private void paintMatrix(Graphics g) {
        ilustra();

        for(int i = 0; i < 20; i++) {
            for(int j = 0; j < 10; j++) {
                if(matrixColor[i][j] == null)
                    g.setColor(0, 0, 0);
                else {
                	g.setColor(matrixColor[i][j].getR(), matrixColor[i][j].getG(), matrixColor[i][j].getB());
                    g.fillRect(5*quadTam + 7 + quadTam*j+1, quadTam + i*quadTam+1, quadTam-2, quadTam-2);
                }
            }
        }
    }
    
    /**
     * Fills rows 13 to 19 and 0 to 4 with random colours; rows 5 to 12 are never set here and stay
     * null.
     */
    private void ilustra()
    {
    	for(int j = 19; j >= 13; j--)
    	{
    		for(int i = 0; i < 10; i++)
    		{
    			Color cor = new Color(generator.nextInt(256), generator.nextInt(256), generator.nextInt(256));
    			matrixColor[j][i] = cor;
    		}
    	}
    	
    	for(int j = 0; j < 5; j++)
    	{
    		for(int i = 0; i < 10; i++)
    		{
    			Color cor = new Color(generator.nextInt(256), generator.nextInt(256), generator.nextInt(256));
    			matrixColor[j][i] = cor;
    		}
    	}
    }

    protected void  keyPressed(int tecla) 
    { 	
        // Only key 0 is handled: it clears Main's inverted flag for the next game and hands Main
        // to a ThreadFlagInverted.
        if(tecla == Canvas.KEY_NUM0) {
                parent.inverted = false;
                new ThreadFlagInverted(parent);
        }
    }
    
    protected void keyReleased(int tecla)
    {	
    	
    }
}
