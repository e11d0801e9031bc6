/**
 *  Kelas yang merepresentasikan persamaan bidang. Persamaan bidang suatu
 *  benda ruang dideskripsikan dengan persamaan eksplisit Ax + By + Cz +
 *  D = 0.
 */
public class PlaneEquation implements Cloneable
{
//	===================================================================
	/**
	 *  Koefisien persamaan bidang.
	 */
	protected double A, B, C, D;
	/**
	 *  Vektor satuan yang tegak lurus dengan bidang.
	 */
	protected Vector3D normalVector;

//	===================================================================

	/**
	 *  Membangun sebuah objek PlaneEquation dari koordinat tiga titik
	 *  yang terletak pada bidang.
	 *
	 *  @param x1						koordinat x titik pertama
	 *  @param y1						koordinat y titik pertama
	 *  @param z1						koordinat z titik pertama
	 *  @param x2						koordinat x titik kedua
	 *  @param y2						koordinat y titik kedua
	 *  @param z2						koordinat z titik kedua
	 *  @param x3						koordinat x titik ketiga
	 *  @param y3						koordinat y titik ketiga
	 *  @param z3						koordinat z titik ketiga
	 */
	public PlaneEquation(double x1, double y1, double z1,
						 double x2, double y2, double z2,
						 double x3, double y3, double z3)
	{ calcEquations(x1, y1, z1, x2, y2, z2, x3, y3, z3); }

	/**
	 *  Membangun sebuah objek PlaneEquation dari polygon yang diberikan.
	 *  Persamaan dihitung dari tiga titik pertama polygon, dan vektor
	 *  normal dari seluruh titik polygon.
	 *
	 *  @param polygon					polygon ruang tempat persamaan bidang
	 *  dideskripsikan.
	 */
	public PlaneEquation(Mesh.Polygon polygon)
	{
		// Needs at least three vertex indices. Only the first three fix A to D, while the normal
		// uses every vertex, so the normal can differ in direction from (A, B, C).
		Point3D[] pointList = polygon.getOwner().getVertices();
		int[] vertices = polygon.getVerticesIndex();
		Point3D p1 = pointList[vertices[0]],
				p2 = pointList[vertices[1]],
				p3 = pointList[vertices[2]];
		calcEquations(p1.x, p1.y, p1.z,
					  p2.x, p2.y, p2.z,
					  p3.x, p3.y, p3.z);
		calcNormalVector(polygon);
	}

	/**
	 *  Membangun sebuah objek PlaneEquation dari tiga titik yang
	 *  terletak pada bidang.
	 *
	 *  @param p1						titik pertama
	 *  @param p2						titik kedua
	 *  @param p3						titik ketiga
	 */
	public PlaneEquation(Point3D p1, Point3D p2, Point3D p3)
	{
		calcEquations(p1.x, p1.y, p1.z,
					  p2.x, p2.y, p2.z,
					  p3.x, p3.y, p3.z);
		// The normal follows the winding order p1, p2, p3. The constructor taking nine numbers
		// never sets it, so getNormalVector then returns null.
		normalVector = new Vector3D(A, B, C, true);
	}

//	===================================================================

	protected void calcEquations(double x1, double y1, double z1,
								 double x2, double y2, double z2,
								 double x3, double y3, double z3)
	{
		// A, B and C are the cross product of the two edges leaving the first point, and D places
		// the plane. Points (0,0,0), (1,0,0) and (0,1,0) give A=0, B=0, C=1, D=0, the plane z=0.
		// Collinear points give all four as 0.
		A = y1 * (z2 - z3) + y2 * (z3 - z1) + y3 * (z1 - z2);
		B = z1 * (x2 - x3) + z2 * (x3 - x1) + z3 * (x1 - x2);
		C = x1 * (y2 - y3) + x2 * (y3 - y1) + x3 * (y1 - y2);
		D = -x1 * (y2 * z3 - y3 * z2) - x2 * (y3 * z1 - y1 * z3)
			 - x3 * (y1 * z2 - y2 * z1);
	}

	protected void calcNormalVector(Mesh.Polygon polygon)
	{
		Point3D[] pointList = polygon.getOwner().getVertices();
		int[] vertices = polygon.getVerticesIndex();
		double x, y, z, xi, xi1, yi, yi1, zi, zi1;
		x = y = z = 0;
		int vn = vertices.length;
		// Accumulates over consecutive vertex pairs in index order, the last vertex back to the
		// first included, so reversing the vertex order flips the sign of every component.
		for (int i=0; i<vn; i++)
		{
			Point3D pi = pointList[vertices[i]],
					pi1 = pointList[vertices[(i+1)%vn]];
			xi = pi.x; xi1 = pi1.x;
			yi = pi.y; yi1 = pi1.y;
			zi = pi.z; zi1 = pi1.z;

			x += (yi1 - yi) * (zi1 + zi);
			y += (zi1 - zi) * (xi1 + xi);
			z += (xi1 - xi) * (yi1 + yi);
		}

		normalVector = new Vector3D(x, y, z, true);
	}

//	===================================================================

	/**
	 *  Kalkulasi koordinat z di bidang yang direpresentasikan oleh ob-
	 *  jek PlaneEquation ini pada koordinat (x, y) yang diberikan.
	 *
	 *  @param x						coordinat x.
	 *  @param y						coordinat y.
	 *  @return							coordinat z.
	 */
	public double calcZ(double x, double y)
	{ return (A*x + B*y + D) / -C; }

	/**
	 *  Mengevaluasi ekspresi bidang pada posisi koordinat diberikan.
	 *  Hasil yang diperoleh sama dengan Ax + By + Cz + D.
	 */
	public double evaluate(double x, double y, double z)
	{ return A*x + B*y + C*z + D; }

	/**
	 *  Mengevaluasi ekspresi bidang pada posisi koordinat diberikan.
	 *  Hasil yang diperoleh sama dengan Ax + By + Cz + D.
	 */
	public double evaluate(Point3D p)
	{ return evaluate(p.x, p.y, p.z); }

	/**
	 *  Mengembalikan vektor satuan yang tegak lurus dengan bidang.
	 *
	 *  @return							vektor satuan yang tegak lurus
	 *  dengan bidang.
	 */
	public Vector3D getNormalVector()
	{ return normalVector; }
}
