/*
 * Holds a falling piece as a 4x4 color grid plus its top-left board position. The constructor
 * counts filled cells, then rotates the piece clockwise zero to three times and shifts it sideways
 * at random. Rotation and right moves both use getColunasVazias to measure the empty right-hand
 * columns.
 */
package main;

import java.util.Random;

public class PecaObject {
    
    Color[][] peca;
    int posX; //coluna onde o "canto superior esquerdo" da peça começa
    int posY; //linha onde o "canto superior esquerdo" da peça começa
    int numBoxes;
    
    public PecaObject(Color[][] peca){
        this.peca = peca;
        this.posY = -3;
        this.posX = 9;
        this.numBoxes = countBoxes();
        //Criação de aleatoriedade na nova peça
        //Rodado?
        Random generator = new Random();
        generator.setSeed(System.currentTimeMillis());
        int d = generator.nextInt(4);
        for(int t=0; t<d; t++){
            // Each call rotates the current grid, so d calls give d quarter turns.
            this.peca = rodaPeca();
        }
        //Movimentação?
        d = generator.nextInt(3);
        int n = generator.nextInt(9);
        // The piece moves left one time in three, otherwise right. The loop runs up to n
        // inclusive, so it tries 1 to 9 moves, and a move at the edge does nothing.
        if(d == 0){
            for(int i=0; i<=n; i++)
                movimentoEsquerda();
        }
        else {
            for(int i=0; i<=n; i++)
                movimentoDireita();
        }
    }
    
    private int countBoxes(){
        int count = 0;
        for(int i=0; i<4; i++){
            for(int j=0; j<4; j++){
                if(this.peca[i][j] != null){
                    count++;
                }
            }
        }
        return count;
    }
    
    private void movimentoEsquerda(){
        if(this.posX>0) this.posX--;
    }
    
    private void movimentoDireita(){
        int n = getColunasVazias(this.peca);
        // For example, with n=2 the step is allowed only while posX is at most 19, so posX stops
        // at 20.
        int r = 18 + n;
        if(this.posX<r && this.posX + (4-n)<=21) this.posX++;
    }
    
    /**
     * Returns 3 minus the rightmost filled column over all rows. For example, columns 0-1 give 2,
     * a filled column 3 gives 0, and an empty grid gives 3.
     */
    public int getColunasVazias(Color[][] piece) {
        int n=19;
        int r=0;
        for(int i=0; i<4; i++){
            for(int j=3; j>=0; j--){
                if(piece[i][j] == null) continue;									//casa vazia: continuar procura
                else{
                    if(j==3)  return 0;										//casa ocupada na última posição: nenhum espaço livre
                    else if( j>r ){
                        r=j;
                        break;
                    }
                    else break;
                }
            }
        }
        n = 4 - (r+1);
        return n;
    }
    
    private Color[][] rodaPeca(){
        Color[][] novaPeca = new Color[4][4];
        // Measured before rotating, because clockwise the old empty right columns become empty
        // bottom rows.
        int n = getColunasVazias(this.peca);
        
        //Rodar
        for(int i=0; i<4; i++){
            for(int j=0; j<4; j++){
                novaPeca[j][3-i] = this.peca[i][j];
            }
        }
        //Descer para não ficar flutuar 1,2 casas acima do chão
        for(int j=0; j<n; j++){
            // Each pass shifts every row down one.
            for(int k=3; k>0; k--){
                for(int i=0; i<4; i++){
                    novaPeca[k][i] = novaPeca[k-1][i];
                    novaPeca[k-1][i] = null;
                }
            }
        }
        if(n>0){
            for(int i=0; i<4; i++){
                novaPeca[0][i] = null;
            }
        }
        return novaPeca;
    }

}
