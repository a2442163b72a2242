/*
 * Holds red, green and blue values set by the package-private constructor and read back through
 * getters, with no range enforced.
 */
package main;

public class Color {

    int R;
    int G;
    int B;

    Color(int R, int G, int B) {
        this.B = B;
        this.R = R;
        this.G = G;
    }

    public int getR() {
        return this.R;
    }

    public int getB() {
        return this.B;
    }

    public int getG() {
        return this.G;
    }
}
