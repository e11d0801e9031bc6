/*
 * Holds a window's integer minimum and maximum x and y bounds as public fields.
 */
import java.io.Serializable;

public class WindowBoundaries
    implements Cloneable, Serializable
{
    // min/max window boundaries
    public int xmin;
    public int xmax;
    public int ymin;
    public int ymax;
}
