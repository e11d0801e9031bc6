import Jama.Matrix;

/**
 * A point in space with plain fields.
 */
public class Point3D implements Cloneable
{
	public double x, y, z;

	public Point3D(double x, double y, double z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Takes a 4x1 homogeneous column and divides x, y and z by h, as Vector3D.unhomogenize does;
	 * the perspective projection relies on this divide.
	 */
	public Point3D(Matrix m)
	{
		double h = m.get(3, 0);
		if (h == 0) h = Double.MIN_VALUE;
		x = m.get(0, 0) / h;
		y = m.get(1, 0) / h;
		z = m.get(2, 0) / h;
	}

	public Object clone()
	{
		return new Point3D(x, y, z);
	}

	public String toString()
	{
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
