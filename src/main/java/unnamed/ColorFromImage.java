/*
 * Mutable value holder for three colour channel values, a pixel count and an x/y position, with
 * all fields public.
 */
package unnamed;

/**
 * Plain old java object
 */
public class ColorFromImage {

    public double red;
    public double green;
    public double blue;
    public double pixelCount;
    public float x;
    public float y;

    /**
     * Not constructor parameters: the constructor sets fromPip to false, and pipSize stays 0.0
     * until a caller assigns both.
     */
    public boolean fromPip;
    public double pipSize;

    public ColorFromImage(double red, double green, double blue, double pixelCount, float x, float y) {
        this.red=red;
        this.green=green;
        this.blue=blue;
        this.pixelCount=pixelCount;
        this.x=x;
        this.y=y;
        this.fromPip=false;
    }

    @Override
    public String toString() {
        return "ColorFromImage [r=" + red + ", g=" + green + ", b=" + blue + ", nbOfPix=" + pixelCount + ", x=" + x + ", y=" + y + ", fromPip=" + fromPip + ", pipSize=" + pipSize + "]";
    }

}
