/*
 * Creates the 4x4 colour grids used as falling and target pieces; all filled cells of one piece
 * share a random colour whose channels lie between 50 and 254. getNovaPeca() picks a shape at
 * random and getNovaPeca(int) picks the one its argument numbers. Every call builds a new array,
 * so callers may clear cells in place.
 */
package main;

import java.util.Random;

/**
 * Every shape sits on row 3 and fills column 0, which getColunasVazias, rodarPeca and
 * movimentoEsquerda rely on.
 */
public class Peca {
    int numPecas = 5;
    /**
     * Seeded with the current time, so two Peca objects created in the same millisecond produce
     * the same shapes and colours.
     */
    Random generator;

    Peca(){
        generator = new Random(); 
	    generator.setSeed(System.currentTimeMillis());
    }
    
    public Color[][] getNovaPeca(int num){
	    Color[][] p = null;
        Color cor = new Color(generator.nextInt(205)+50,generator.nextInt(205)+50,generator.nextInt(205)+50);
        // Only 0 to 5 produce a piece; any other number returns null.
        switch(num){
	   	case 0:
	   		p = criarPeca0(cor);	//largo
	   	break;
	   	case 1:
	   		p = criarPeca1(cor);    //L
	   	break;
	   case 2: 
	   		p = criarPeca2(cor);    //triângulo
	   break; 
	   case 3:
	    	p = criarPeca3(cor);    //s
	    break; 
	   case 4:
	   	p = criarPeca4(cor);    //square
	   break; 
        case 5:
            p=criarPeca5(cor);
        break;
	   default:
	   break;
	   }		
		
        return p;
    }		
    
    public Color[][] getNovaPeca(){
        // d runs from 0 to numPecas, that is 0 to 5, and 5 also yields the L of criarPeca1, so an
        // L comes from two of the six values.
        int d = generator.nextInt(numPecas+1);		
	    Color[][] p = null;
        Color cor = new Color(generator.nextInt(205) + 50,generator.nextInt(205)+50,generator.nextInt(205)+50);
        
        switch(d){
	   	case 0:
	   		p = criarPeca0(cor);	//largo
	   	break;
	   	case 1:
	   		p = criarPeca1(cor);    //L
	   	break;
	   case 2: 
	   		p = criarPeca2(cor);    //triângulo
	   break; 
	   case 3:
	    	p = criarPeca3(cor);    //s
	    break; 
	   case 4:
	   	p = criarPeca4(cor);    //square
	   break; 
       case 5:
            p=criarPeca1(cor);
       break;
	   default:
	   break;
	   }		
		
        return p;
    }		
       
    
    private Color[][]criarPeca0(Color c){
        Color[][] peca ={{null,null,null,null},
                         {null,null,null,null},
                         {null,null,null,null},
                         {c,c,c,c}};		  
	    return peca;
    }
    
    private Color[][] criarPeca1(Color c){
        // The mirrored form is returned only when d is 0, one chance in six; criarPeca3 picks its
        // variant the same way.
        int d = generator.nextInt(numPecas+1);
        Color[][] peca1 ={{null,null,null,null},
                          {null,null,null,null},
                          {null,null,c,null},
                          {c,c,c,null}};	
        Color[][] peca =	{{null,null,null,null},
                            {null,null,null,null},
                            {c,null,null,null},
                            {c,c,c,null}};		
        if(d==0){
            return peca;
        }
        return peca1;
    }
    
    private Color[][] criarPeca2(Color c){
        Color[][] peca ={{null,null,null,null},
                         {null,null,null,null},
                         {null,c,null,null},
                         {c,c,c,null}};			
        return peca;
    }
   
    private Color[][] criarPeca3(Color c){
        int d = generator.nextInt(numPecas+1);		
        Color[][] peca1 ={{null,null,null,null},
                          {null,null,null,null},
                          {c,c,null,null},
                          {null,c,c,null}};		
        Color[][] peca = {{null,null,null,null},
                                 {null,null,null,null},
                                 {null,c,c,null},
                                 {c,c,null,null}};	
        if(d==0){
            return peca;
        }
        return peca1;
    }
    
    private Color[][] criarPeca4(Color c){
        Color[][] peca ={{null,null,null,null},
                         {null,null,null,null},
                         {c,c,null,null},
                         {c,c,null,null}};		
        return peca;
    }
        
    /**
     * A single cell in the bottom-left corner, reached only through getNovaPeca(int) with 5.
     */
    private Color[][] criarPeca5(Color c){
        Color[][] peca = {{null,null,null,null},
                          {null,null,null,null},
                          {null,null,null,null},
                          {c,null,null,null}};		
        return peca;
    }
}
