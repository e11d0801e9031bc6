import java.awt.Color;

/**
 * A named point light.
 */
public class Light implements Cloneable
{
	protected String name;
	protected Point3D position;
	protected Color color;

	public Light(String name, Point3D position, Color color)
	{
		this.name = name;
		this.position = position;
		this.color = color;
	}

	/**
	 * The copy shares the position until setPosition gives it another, so moving the copy leaves
	 * this light where it is.
	 */
	public Object clone()
	{
		return new Light(name, position, color);
	}

	public Color getColor()
	{ return color; }

	public Point3D getPosition()
	{ return position; }

	public void setPosition(Point3D position)
	{ this.position = position; }
}
