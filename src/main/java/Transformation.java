import Jama.Matrix;

/**
 * Pairs a display name with a 4x4 homogeneous matrix. The factories build matrices for column
 * vectors (p' = M * p), with translation in the last column.
 */
public class Transformation
{
    protected String name; //name of this transformation
    protected Matrix matrix; //the matrix that defines the transformation.

    // create a named matrix
    public Transformation(String name,Matrix m)
    {
	this.name = name;
	// The matrix is kept by reference, so later changes to m show through getMatrix.
	this.matrix = m;
    }


    /** create and return a transformation matrix
     ** for X-axis rotation, i.e. to rotate an object
     ** about its own X-axis.
     ** NOTE: angles are in degrees.
     **/
    public static Matrix createRotateX(double theta)
    {
	// Callers pass degrees; Math.sin and Math.cos need radians.
	double rads = Math.toRadians(theta);
	double cosT = Math.cos(rads);
	double sinT = Math.sin(rads);

	//create and initialize RoX, in row-major order
	double[][] myRoX = {{1, 0, 0, 0},
			    {0, cosT, -sinT, 0},
			    {0, sinT, cosT, 0},
			    {0, 0, 0, 1}};

	return new Matrix(myRoX, 4, 4);
    }

    /** create and return a transformation matrix
     ** for X-axis rotation about an axis parallel to the
     ** X-axis that passes through the given coordinates
     ** NOTE: angles are in degrees.
     **/
    public static Matrix createRotateX(double theta,
				       double Y, double Z)
    {
	double rads = Math.toRadians(theta);
	double cosT = Math.cos(rads);
	double sinT = Math.sin(rads);

	//create and initialize RoX, in row-major order
	double[][] myRoX = {{1, 0, 0, 0},
			    {0, cosT, -sinT, (Y*(1-cosT) + Z*sinT)},
			    {0, sinT, cosT, (Z*(1-cosT) - Y*sinT)},
			    {0, 0, 0, 1}};

	return new Matrix(myRoX, 4, 4);
    }


    /** create and return a transformation matrix
     ** for Y-axis rotation, i.e. to rotate an object
     ** about its own Y-axis.
     ** NOTE: angles are in degrees.
     **/
    public static Matrix createRotateY(double theta)
    {
	double rads = Math.toRadians(theta);
	double cosT = Math.cos(rads);
	double sinT = Math.sin(rads);

	//create and initialize RoY, in row-major order
	double[][] myRoY = {{cosT, 0, sinT, 0},
			    {0, 1, 0, 0},
			    {-sinT, 0, cosT, 0},
			    {0, 0, 0, 1}};

	return new Matrix(myRoY, 4, 4);
    }

    /** create and return a transformation matrix
     ** for Y-axis rotation about an axis parallel to the
     ** Y-axis that passes through the given coordinates
     ** NOTE: angles are in degrees.
     **/
    public static Matrix createRotateY(double theta,
				       double X, double Z)
    {
	double rads = Math.toRadians(theta);
	double cosT = Math.cos(rads);
	double sinT = Math.sin(rads);

	//create and initialize RoY, in row-major order
	double[][] myRoY = {{cosT, 0, sinT, (X*(1-cosT) - Z*sinT)},
			    {0, 1, 0, 0},
			    {-sinT, 0, cosT, (Z*(1 - cosT) + X*sinT)},
			    {0, 0, 0, 1}};

	return new Matrix(myRoY, 4, 4);
    }

    /** create and return a transformation matrix
     ** for Z-axis rotation, i.e. to rotate an object
     ** about its own Z-axis.
     ** NOTE: angles are in degrees.
     **/
    public static Matrix createRotateZ(double theta)
    {
	double rads = Math.toRadians(theta);
	double cosT = Math.cos(rads);
	double sinT = Math.sin(rads);

	//create and initialize RoZ, in row-major order
	double[][] myRoZ = {{cosT, -sinT, 0, 0},
			    {sinT, cosT, 0, 0},
			    {0, 0, 1, 0},
			    {0, 0, 0, 1}};

	return new Matrix(myRoZ, 4, 4);
    }

    /** create and return a transformation matrix
     ** for Z-axis rotation about an axis parallel to the
     ** Z-axis that passes through the given coordinates
     ** NOTE: angles are in degrees.
     **/
    public static Matrix createRotateZ(double theta,
				       double X, double Y)
    {
	double rads = Math.toRadians(theta);
	double cosT = Math.cos(rads);
	double sinT = Math.sin(rads);

	//create and initialize RoZ, in row-major order
	double[][] myRoZ = {{cosT, -sinT, 0, (X*(1-cosT) + Y*sinT)},
			    {sinT, cosT, 0, (Y*(1-cosT) - X*sinT)},
			    {0, 0, 1, 0},
			    {0, 0, 0, 1}};

	return new Matrix(myRoZ, 4, 4);
    }

 
    
    /** create and return a transformation matrix
     ** for the given scale factor in the 3 axes
     **/
    public static Matrix createScale(double sx, double sy, double sz)
    {
	// Scales about the origin; a zero factor collapses that axis.
	double[][] myScale = {{ sx, 0, 0, 0},
			      {0, sy, 0, 0},
			      {0, 0, sz, 0},
			      {0, 0, 0, 1}};

	return new Matrix(myScale, 4, 4);
    }


    /** create and return a transformation matrix
     ** for the given translation
     **/
    public static Matrix createTranslation(double tx, double ty, double tz)
    {
	// Only points with h=1 move; vectors with h=0 are unchanged.
	double[][] myTranslation = {{1, 0, 0, tx},
			            {0, 1, 0, ty},
			            {0, 0, 1, tz},
			            {0, 0, 0, 1}};

	return new Matrix(myTranslation, 4, 4);
    }

    /** get the actual matrix descrbing this transformation
     **/
    public Matrix getMatrix()
    {
	return matrix;
    }


   
    /** get a string description of this transformation **/
    public String toString()
    {
	return name;
    }



}
