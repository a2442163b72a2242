/*
 * Repeats a sideways move every 140 ms while Main's direita flag (direction 0) or esquerda flag
 * (direction 1) stays set. The constructor starts the thread itself, so callers only construct it.
 */
package main;

public class MovePecaThread extends Thread{
    Main parent;
    int direction;
    public MovePecaThread(Main parent,int direction){
        this.parent=parent;
        this.direction=direction;
        this.start();
    }
    
    public void run(){
        if(direction==0){
            while(parent.direita){
                try {
                    parent.movimentoDireita();
                    Thread.sleep(140);
                } catch (InterruptedException ex) {}
            }
        }else if(direction==1){
            while(parent.esquerda){
                try {
                    parent.movimentoEsquerda();
                    Thread.sleep(140);
                } catch (InterruptedException ex) {}
            }
        }
    }
}
