import Jama.Matrix;

// The Vector3D class.  Conceptually this is just a 4x1 Matrix, which we
// do for convenience.
public class Vector3D extends Matrix
{
    // create a zero vector (all four components 0)
    public Vector3D()
    {
	// Every component is 0, including h. Calling unhomogenize on this vector divides by
	// Double.MIN_VALUE.
	super(4,1);
    }

    // Create a 3D (homogenous) vector from x,y and z
    public Vector3D(double x, double y, double z)
    {
	super(new double[][] {{x},{y},{z},{1.0}},4,1);
    }

    // Create a 3D (homogenous) vector from incoming values.
    // if normalize is true, normalize the vector.  The homogenous
    //coordinate will be set to 1
    public Vector3D(double x, double y, double z, boolean normalize)
    {
	super(4,1);
	// h is set before x, y and z. With normalize true, a zero-length input gives NaN components
	// (0/0).
	setH(1);
	if(normalize)
	    {
		double norm = Math.sqrt(x*x + y*y + z*z);
		setX(x/norm);
		setY(y/norm);
		setZ(z/norm);
	    }
	else
	    {
		setX(x);
		setY(y);
		setZ(z);
	    }
    }

    // Create a Vector3D from a 4x1 Matrix, sharing its underlying array.
    public Vector3D(Matrix m)
    {
	super(m.getArray(),4,1);
    }

    // Constructor based on a 3D point (with a fixed homogenous coordinate)
    public Vector3D(Point3D p)
    {
	this(p.x,p.y,p.z);
    }

    // Add two vectors and return a non-normalized vector
    public static Vector3D add(Vector3D a, Vector3D b)
    {
        return add(a,b,false);
    }


    // Add two vectors; the result is normalized if normalize is true
    public static Vector3D add(Vector3D a, Vector3D b, boolean normalize)
    {
	// Both inputs are changed in place: their x, y and z are divided by h, and h becomes 1.
	a.unhomogenize();
	b.unhomogenize();
	return new Vector3D(a.getX() + b.getX(),
			    a.getY() + b.getY(),
			    a.getZ() + b.getZ(),
			    normalize);
    }

    // Take the cross product of this vector with another
    // and return it as a new vector
    public Vector3D cross(Vector3D v)
    {
        double ax, ay, az;
        double bx, by, bz;

        double h = getH();
        // With h=0 replaced by MIN_VALUE, a 0 component stays 0 instead of NaN, and nonzero
        // components overflow to infinity. Unlike dot and add, cross does not change either input.
        if (h == 0) h = Double.MIN_VALUE;

        if (h != 1.0) {
            ax = getX() / h;
            ay = getY() / h;
            az = getZ() / h;
        } else {
            ax = getX();
            ay = getY();
            az = getZ();
        }

        h = v.getH();
        if (h == 0) h = Double.MIN_VALUE;

        if (h != 1.0) {
            bx = v.getX() / h;
            by = v.getY() / h;
            bz = v.getZ() / h;
        } else {
            bx = v.getX();
            by = v.getY();
            bz = v.getZ();
        }

        // The result always has h=1.
        return new Vector3D(ay*bz-az*by,
                             az*bx-ax*bz,
                             ax*by-ay*bx);
    }


    // Take the dot product of this vector with another.
    // Warning: This will unhomogenize your point!!
    public double dot(Vector3D v)
    {
	unhomogenize();
	v.unhomogenize();

	return getX()*v.getX() + getY()*v.getY() + getZ()*v.getZ();
    }

    // Get the homogenous coordinate
    public double getH() { return get(3,0); }

    // Get x
    public double getX() { return get(0,0); }

    // Get y
    public double getY() { return get(1,0); }

    // Get z
    public double getZ() { return get(2,0); }

    // Take the norm of the vector (V*V^T)^(1/2)
    public double norm()
    {
	// Changes this vector in place, so h becomes 1.
	unhomogenize();

	double x=getX();
	double y=getY();
	double z=getZ();
	return Math.sqrt(x*x+y*y+z*z);
    }

    // normalize 
    public void normalize()
    {
	// norm() has already divided by h, so the components scaled here are affine. A zero vector
	// becomes NaN.
	double norm = norm();
	setX(getX() / norm);
	setY(getY() / norm);
	setZ(getZ() / norm);
    }

    // Normalize this vector and return the normalized vector as a new vector
    public Vector3D normalized()
    {
	unhomogenize();
	return normalized(getX(),getY(),getZ());
    }

    // A static version of normalize
    public static Vector3D normalized(double x, double y, double z)
    {
	// A zero vector gives NaN components.
	double norm = Math.sqrt(x*x + y*y + z*z);
	return new Vector3D(x/norm,y/norm,z/norm);
    }
    
    // set using a 4x1 Matrix
    public void set(Matrix m)
    {
	// Copies values, so this vector does not share m's array, unlike the Matrix constructor.
	setX(m.get(0,0));
	setY(m.get(1,0));
	setZ(m.get(2,0));
	setH(m.get(3,0));
    }

    // set using a 3D point (where we force the homogenous coordinate to 1)
    public void set(Point3D p)
    {
	setX(p.x);
	setY(p.y);
	setZ(p.z);
	setH(1);
    }

    // set the homogenous coordinate component
    public void setH(double h) { set(3,0,h); }

    // set the x component
    public void setX(double x) { set(0,0,x); }

    // set the y top component
    public void setY(double y) { set(1,0,y); }

    // set the z component
    public void setZ(double z) { set(2,0,z); }

    // subtract v1-v2 where the subtraction is done componentwise
    public static Vector3D subtract(Vector3D v1, Vector3D v2)
    {
	v1.unhomogenize();
	v2.unhomogenize();
	return new Vector3D(v1.getX() - v2.getX(),
			    v1.getY() - v2.getY(),
			    v1.getZ() - v2.getZ());
    }

    
    /** perform a scalar multiplication on this Vector
     ** @param s the scalar
     **/
    public Matrix times(double s)
    {
	// Overrides Matrix.times(double). It returns a Vector3D with h=1 and changes this vector's h
	// to 1.
	unhomogenize();
	return new Vector3D(s*getX(),
			    s*getY(),
			    s*getZ());
    }

    // return a string describing this vector
    public String toString()
    {
	StringBuffer ss = new StringBuffer("Vector3D [");
	ss.append(getX()).append(" ");
	ss.append(getY()).append(" ");
	ss.append(getZ()).append(" ");
	ss.append(getH()).append("]");
	return ss.toString();
    }

    // unhomogenize the vector
    public synchronized void unhomogenize()
    {
	double h = getH();

	if (h == 0) h = Double.MIN_VALUE;

	// Example: (2,4,6,2) becomes (1,2,3,1). When h is already 1, nothing changes.
	if (h != 1.0)
	    {
		setX(getX() / h);
		setY(getY() / h);
		setZ(getZ() / h);
		setH(1.0);
	    }
    }
}
