/*
 * Runs a falling-block game on a MIDP phone. startApp loads the stored best score and a
 * per-install MD5 id, then sets up advertising and the score form. init then builds the board
 * arrays and the menu canvas and calls menu() until sair is set. menu() and jogo() each block the
 * startup thread in pauseApp, a wait on this object that removePauseApp or destroyApp ends with
 * notify, so the menu and a game take turns on that thread. During a game, the Jogo thread and
 * MovePecaThread workers read and change the shared fields posX, peca, pecas and the direction
 * flags, while high scores are sent to and read from a web service over HTTP.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import com.twmacinta.util.MD5;

public class Main extends MIDlet { 

    public Display display = Display.getDisplay(this);
    /**
     * Colour of each board cell, allocated by init as 20 by 22 to match the 22 wall flags in
     * parede.
     */
    public Color[][] matrixColor;
    MenuDraw md;
    GamesDraw gameDraw;
    
    boolean tetris = false;	
    int nivel = 1;
    int time = 1000;		//velocidade de descida da peça
    /**
     * Left column of the falling piece's 4x4 grid. It stays at 0 or more, and at most 22 minus the
     * piece's width, so a four-wide piece stops at 18.
     */
    int posX = 4;        
    /**
     * Current falling piece as a 4x4 grid, null for empty cells; rodarPeca swaps in a new array
     * rather than editing this one.
     */
    Color[][] peca;
    boolean[] parede;	
    
    /**
     * PecaObject targets for tiro; a piece that loses its last box is replaced by a new random
     * one, so the count stays the same.
     */
    public Vector pecas;
    
    int pontoFinalX = -1;
    int pontoFinalY = -1;
    
    
    int posY = -3;
    int pontuacaoCurrente;
    int pontuacaoScore;
    boolean down = false;		
    boolean downSlow = false;	
    boolean direita = false;	
    boolean esquerda = false;	
    boolean pause=false;
    boolean pecaEmMovimento = true;
    
    boolean movimentoDireito = false;
    boolean threadSupended = false;
    public boolean inverted = true;
    int numLines = 0;
    boolean gameOver;
    public Command back,viewAD;	//comando para voltar atrás no menu
    public boolean sair = false;	//quando a flag está 'true' significa que a aplicação acabou
    Jogo tet;
    Thread t;
    public boolean criado = false;
    public int width;
    public int height;
    Peca p = new Peca();
    
    
    //KEYS FOR AD
    //////////////////////////////////////
    String publisher_id = "YOUR_PUBLISHER_ID";
    FileSystem fileSystem;
    public Image adImage;
    public String adUrl;
    public String pontos;
    public Image img = null;
    public Image imgSetaDown = null;
    public Image imgSetaRight = null;
    public Image imgSetaLeft = null;
    public Image imgSetaRotation = null;
    public Image imgSetaRotationinverted = null;
    String erro = "";
    
    //Submit Results
    public Command  scores, backToInicio,submeterScore;
    private List scoresList;
    public String username;
    public Form formSubmitScore;
    public Command submitScore;
    public TextField textfield = new TextField("Name:","", 13, TextField.ANY);
    public Advertising advert;
    /**
     * Hex MD5 id created once per install by readPoints and handed to Advertising.
     */
    private String md5ID;
    
    
    /**
     * init() ends in the loop of menu(), which waits on this object, so startApp does not return
     * until destroyApp sets sair and notifies.
     */
    public void startApp() {         

        //Setup Ad System
        fileSystem = new FileSystem();
        // readPoints must run before getAD, because it sets md5ID, which the Advertising object
        // receives.
        readPoints();  
        getAD();
       
        
        form = new Form("qKillBlocks");
        display.setCurrent(form);
        
        formSubmitScore = new Form("Submit highscore");
        // Reused if it already exists, since getScores adds the same command to the scores list.
        if(backToInicio==null)
            this.backToInicio = new Command("Back",Command.BACK, 0);
        this.username="";
        formSubmitScore.addCommand(backToInicio);
        this.submeterScore = new Command("Submit",Command.OK, 0);
        formSubmitScore.addCommand(submeterScore);
        this.textfield.setString(this.username);
        formSubmitScore.append(textfield);
        
        formSubmitScore.setCommandListener(new Listener(this));

        init();
    }
    
    private Form form;
    
    
    public void readPoints(){
        // The score is kept as decimal text under the key publisher_id: writePoints stores 1500 as
        // the bytes of "1500", which parses back to 1500 here.
        if(fileSystem.exists(publisher_id)){
            byte[] file = fileSystem.get(publisher_id);
            pontos = new String(file);
            pontuacaoScore = Integer.parseInt(pontos);
        }
        if(fileSystem.exists("md5ID" + publisher_id)){
            byte[] file = fileSystem.get("md5ID" + publisher_id);
            md5ID = new String(file);
        }else{
            Random generator = new Random();
            generator.setSeed(System.currentTimeMillis()); 
            
            
            int n = generator.nextInt();
            n = Math.abs(n);
            
            int n1 = generator.nextInt();
            n1 = Math.abs(n1);
            String myString = n + "abc" + n1 ;
            MD5 md5 = new MD5();
            try {		
                md5.Update(myString, null);
            }
            catch (UnsupportedEncodingException ex) {
            }
            md5ID = md5.asHex();
            fileSystem.create("md5ID" + publisher_id, md5ID.getBytes());
        }
    } 
    
    public void writePoints(){
        fileSystem.create(publisher_id, ("" + pontuacaoScore).getBytes());
    }  
    
    
    public void getAD(){
        advert = new Advertising(publisher_id, md5ID, this);
    }
    	
    private void init()
    {
        matrixColor = new Color[20][22];

        parede = new boolean[22];
    	
        for(int i = 0; i < 22; i++) //inicialmente meter paredes nas posições certas
            parede[i] = true;

    	pecas = new Vector();
    		
    	md = new MenuDraw(this);
    	// The menu renders on its own thread while the commands below are still being added.
    	md.start();
    	
    	
    	
    	md.setTitle("qKillBlocks"); 		//para aparecer no menu
    		
    	novoJogo = new Command("New Game", Command.EXIT, 0); 	//menu options
    	exit = new Command ("Exit", Command.ITEM, 0);      
        
        submitScore = new Command ("Submit Score", Command.ITEM , 0); 

        scores = new Command("Highscores",Command.ITEM,0);

    	md.addCommand(novoJogo); 			//para aparecer no menu
    	md.addCommand(scores);
        md.addCommand(submitScore);
    	md.addCommand(exit);   

    	md.setCommandListener(new Listener(this));
        
        // Each round shows the menu and then plays one game, until sair is set.
        while(!sair)
            menu();
    }
    
    public Command novoJogo;
    public Command cancel;
    public Command exit;
    
    public void submitScore(){
        HttpConnection hcon = null;
        DataInputStream dis = null;
        try {
            // Nothing is sent for a blank or all-space name; username changes only once the whole
            // response has been read without an IOException.
            if(textfield.getString().trim().length()!=0){
                // A '+' of the Base64 name is sent as %2B, since the form body reads '+' as a space.
                String send_name = Advertising.replace(Base64.encode(textfield.getString().trim().getBytes()), "+", "%2B");
                // Name, score and game value are each Base64-encoded separately; a score of 1500
                // is encoded from the four bytes of "1500".
                String send_score = Base64.encode((pontuacaoScore+"").getBytes());
                String send_game = Base64.encode("4".getBytes());
                String url = "http://scores-host.example/highscores";
                String msg = "name=" + send_name + "&game=" + send_game +
                             "&score=" + send_score;
                hcon = (HttpConnection) Connector.open(url);
                hcon.setRequestMethod("POST");
                hcon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                hcon.setRequestProperty("Content-length", "" + msg.getBytes().length);
                OutputStream out = hcon.openOutputStream();
                out.write(msg.getBytes());
                out.flush();
                out.close();
                dis = new DataInputStream(hcon.openInputStream());
                int ch;
                StringBuffer result = new StringBuffer("");
                while((ch=dis.read())!=-1)
                    result.append((char)ch);
                this.username = textfield.getString().trim();
            }
                        
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            closeConnection(dis, hcon);
        }
    }
    
    /**
     * Either argument may be null, so callers can pass whatever they had opened before a failure;
     * the stream is closed before its connection.
     */
    static void closeConnection(InputStream is, HttpConnection hcon){
        try {
            if(is!=null)
                is.close();
            if(hcon!=null)
                hcon.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Builds a new list on each call and fetches the scores synchronously, so the list appears
     * only after the request has finished or failed.
     */
    public void getScores(){
        this.scoresList = new List("Highscores", List.IMPLICIT);
        this.scoresList.setCommandListener(new Listener(this));
        if(backToInicio==null)
            this.backToInicio = new Command("Back",Command.BACK, 0);
        this.scoresList.addCommand(backToInicio);
        
        getScoresFromServer();
        
        display.setCurrent(scoresList);
    }
    
    private void getScoresFromServer(){
        scoresList.deleteAll();
        HttpConnection hcon = null;
        DataInputStream dis = null;
        try {
            hcon = (HttpConnection) Connector.open("http://www.scores-site.example/highscores?game=4&count=200");
            dis = new DataInputStream(hcon.openInputStream());
            int ch;
            int i = 1;
            StringBuffer result = new StringBuffer("");
            while((ch=dis.read())!=-1){
                // Each newline ends one entry, numbered from 1, and each tab becomes ": ", so ana,
                // a tab, 120 and a newline become "1º-  ana: 120". Text after the last newline is
                // never added.
                if(ch=='\n'){
                    scoresList.append((i++) + "º-  " + result.toString(),null);
                    result = new StringBuffer("");
                }else if (ch=='\t'){
                    result.append(": ");
                }else{
                    result.append((char)ch);
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            closeConnection(dis, hcon);
        }
        // Clears every selection flag so no entry shows as selected.
        boolean[] array = new boolean[scoresList.size()];
        for(int i = 0 ;i<scoresList.size();i++)
            array[i]=false;
        scoresList.setSelectedFlags(array);
    }
    
    /**
     * Starts one game, then blocks in pauseApp until notified; once woken, it removes this game's
     * commands from its canvas.
     */
    public void jogo() //Game
    {
        pontoFinalX = -1;
        pontoFinalY = -1;
        gameDraw = new GamesDraw(this);
            	
        gameDraw.setTitle("qKillBlocks"); 					//para aparecer no menu 
            	
        back = new Command("Back",Command.BACK, 0); 			//menu options
        viewAD = new Command("View AD",Command.STOP, 0);
        gameDraw.addCommand(back); 							//para aparecer no menu  
        gameDraw.addCommand(viewAD);
        
        gameDraw.setCommandListener(new Listener(this));
         
        display.setCurrent(gameDraw);
        gameDraw.repaint();
        
    	// The score, level and tick are reset before the game thread starts, so Jogo begins at level 1.
    	pontuacaoCurrente = 0;
    	nivel = 1;
    	time = 1000;
    	tetris = true;
        tet = new Jogo(this, gameDraw);
        // The inverted choice made on the menu is copied to the canvas before the game thread
        // starts.
        gameDraw.inverted = inverted;
    	t = new Thread(tet);
        t.start(); 
    	pauseApp(); 							//quando dá pause esta classe fica parada aqui até voltar novamente para o menu ou até sair da aplicação 
    	// Reached only after the wait ends, whether the game finished or the app is quitting.
    	gameOver = false;
        gameDraw.removeCommand(back);  
        gameDraw.removeCommand(viewAD);
    }
    
    /**
     * Called over and over by init; inverted is reset to true each round, so a change made on the
     * menu lasts only for the next game.
     */
    private synchronized void menu()
    {
        inverted = true;
        display.setCurrent(md);
    	md.pontos = pontuacaoScore;
        md.render();

        
        pauseApp(); 							//quando dá pause esta classe fica parada aqui até voltar novamente para o menu ou até sair da aplicação
        
        // destroyApp sets sair before notifying, so quitting from the menu skips the game and lets
        // the loop in init end.
        if(!sair){
        	jogo();
        }
    }  

    
    /**
     * Because menu() and jogo() hold this monitor too, wait releases it so other threads can call
     * removePauseApp. An interrupt also ends the wait early.
     */
    public synchronized void pauseApp()
    {
        try {  
        	wait();
        } catch(InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    public synchronized void removePauseApp()
    {
        notify();
    }
    
    public synchronized void destroyApp(boolean unconditional)
    {
    	sair = true;
        notify();
        notifyDestroyed();
    }
    
    /**
     * Counts the empty columns on the right of a 4x4 piece. Each row is scanned from column 3
     * leftwards for its rightmost filled cell, r keeps the largest, and the result is 3 minus r.
     * The L with cells in columns 0 to 2 gives r = 2 and returns 1, and the square returns 2. A
     * filled cell in column 3 returns 0 at once, and an empty grid returns 3.
     */
    public int getColunasVazias(Color[][] p)
    {
        int n=19;
        int r = 0;

        for(int i = 0; i < 4; i++) {
            for(int j = 3; j >= 0; j--) {
                if(p[i][j] != null) {
                    if(j == 3)
                        return 0;
                    if(j > r)
                        r=j;
                    break;
                }
            }
        }
        n = 4 - (r+1);
    	
    	return n;
    }

    public void movimentoEsquerda()
    {    	 	
        if(posX>0)
            posX--;
        gameDraw.repaint();
    }

    public void movimentoDireita()
    {	
        // The piece spans 4 - n columns, so its right edge may reach column 21: for the square n
        // is 2 and posX stops at 20, covering columns 20 and 21.
        int n = getColunasVazias(peca);
        int r = 18 + n;

        if(posX < r)
            if(posX + (4 - n) <= 21)
                posX++;
        gameDraw.repaint();
    }
    
    /**
     * gameDraw stays null until the first game starts.
     */
    public synchronized void repaintGame(){
        if(gameDraw != null)
            gameDraw.repaint();
    }
    
    /**
     * Resizes by nearest-pixel sampling. An image smaller than the target in both directions keeps
     * its own size. With keepProportions the result fits inside the target box, so 200x100 into
     * 50x50 becomes 50x25.
     */
    public synchronized Image scaleImage(Image original,int newWidth, int newHeight, boolean keepProportions) 
    {
        int w = original.getWidth();
        int h = original.getHeight();

        if((w<newWidth)&&(h<newHeight)){
            newHeight = h;
            newWidth = w;
        }else if (keepProportions) {
            if ( (double)w/(double)h > (double)newWidth/(double)newHeight )
                newHeight = (int)(((double)(h*newWidth))/(double)w);
            else
                newWidth = (int)(((double)(w*newHeight))/(double)h);
        }

        int [] rawInput = new int[original.getHeight()*original.getWidth()];
        original.getRGB(rawInput,0,original.getWidth(),0,0,original.getWidth(),original.getHeight());
        int [] rawOutput = new int[newWidth*newHeight];

        // Each output pixel steps XD source pixels, and XE collects the remainder XR so that one
        // extra pixel is skipped whenever it passes newWidth; over one row these steps add up to
        // exactly one source row. YD adds the remaining rows to skip, and YE handles the row
        // remainder the same way. For 200x100 to 50x25, XD is 4, XR is 0 and YD is 600, so every
        // fourth pixel of every fourth row is copied.
        int YD = (original.getHeight()/newHeight)*original.getWidth()-original.getWidth();
        int YR = original.getHeight()%newHeight;
        int XD = original.getWidth()/newWidth;
        int XR = original.getWidth()%newWidth;
        int outOffset =0;
        int inOffset = 0;

        int YE = 0;
        for (int y=newHeight;y>0; y--) {
                int XE = 0;
                for (int x=newWidth; x>0; x--) {
                        rawOutput[outOffset++] = rawInput[inOffset];
                        inOffset +=XD;
                        XE += XR;
                        if (XE >= newWidth) {
                                XE -= newWidth;
                                inOffset++;
                        }
                }
                inOffset += YD;
                YE +=YR;
                if (YE >= newHeight) {
                        YE -= newHeight;
                        inOffset += original.getWidth();
                }
        }

        return Image.createRGBImage(rawOutput, newWidth, newHeight, true);
    }
    
    /**
     * Rotates the piece a quarter turn clockwise: old row i becomes new column 3 - i, so the
     * bottom row lands in column 0. The old empty right columns, counted by n before rotating,
     * become empty bottom rows, and shifting all rows down n times puts the shape back on row 3. A
     * horizontal line (n = 0) becomes a vertical line in column 0. Rotating that again gives n = 3
     * and a full row 0, which three shifts move to row 3.
     */
    public void rodarPeca()
    {
        Color[][] novaPeca = new Color[4][4];

        int n = getColunasVazias(peca);

        for(int i = 0; i < 4; i++)
            for(int j = 0; j < 4; j++)
                novaPeca[j][3-i] = peca[i][j];

        for(int j = 0; j < n; j++) {
            for(int k = 3; k > 0; k--) {
                for(int i = 0; i < 4; i++) {
                    novaPeca[k][i] = novaPeca[k - 1][i];
                    novaPeca[k - 1][i] = null;
                }
            }
        }

        if(n > 0)
            for(int i = 0; i < 4; i++)
                novaPeca[0][i] = null;

        peca = novaPeca;
    }

    /**
     * Writes the current piece to standard output, 1 for a filled cell and 0 for an empty one, one
     * row per line.
     */
    public void printPeca()
    {
        for(int i = 0; i < 4; i++) {
            for(int j = 0; j < 4; j++) {
                if(peca[i][j] != null)
                    System.out.print("1");
                else
                    System.out.print("0");
            }
            System.out.println();
        }
    }

    /**
     * Removes one box from the pieces under column posX. A piece is a candidate when its four
     * columns include posX; for a piece at column 5 and posX 7, column 2 of its grid is checked.
     * The first candidate in pecas with a filled cell there loses its lowest one, scanning from
     * row 3 upwards, and the score is updated with -1.
     */
    public void tiro(){
        Vector pec = new Vector();
        for(int i = 0; i < pecas.size();i++){
            PecaObject pecaObject = ((PecaObject)pecas.elementAt(i));
            if((pecaObject.posX+3>=posX)&&(pecaObject.posX<=posX)){
                pec.addElement(pecaObject);
            }
        }
        
        boolean tiroDone = false;
        for(int i = 0; (i < pec.size())&&(!tiroDone);i++){
            PecaObject pecaObject = ((PecaObject)pec.elementAt(i));
            for(int j = 3; j>=0;j--){
                if(pecaObject.peca[j][posX-pecaObject.posX]!=null){
                    pecaObject.peca[j][posX-pecaObject.posX] = null;
                    tiroDone = true;
                    pecaObject.numBoxes--;
                    tet.actualizaScore(-1);
                    // A piece with no boxes left is reported through actualizaScore(0) and
                    // replaced by a new random piece at the end of pecas.
                    if(pecaObject.numBoxes==0){
                        tet.actualizaScore(0);
                        pecas.removeElement(pecaObject);
                        pecas.addElement(new PecaObject(p.getNovaPeca()));
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Hands the ad link to the platform only when one is set, catching any failure. The repaint
     * needs gameDraw, so this works only once a game has started.
     */
    public void goAD(){
        try{
            if(adUrl!=null)
                platformRequest(adUrl);
    	}catch(Exception e){
            e.printStackTrace();
        }
    	gameDraw.repaint();
    }
}
