import Jama.Matrix;

//one of the key things that ViewPlane does is implement the following transformation:
//
//      p' = ([Ropt] * [Topt]) * p
//      p' = [Jopt] * p

public class ViewPlane extends CoorSys
{
   protected Point3D VRP; //the view reference point

   protected Vector3D VPN; // the view plane normal
   public Vector3D VUP; 

   
    // creates a ViewPlane by calculating the rotation and translation (and resulting Jopt matrix)
    // and then leaving it to the rotate and translate methods to process forth and
    // back transformation
   
   public ViewPlane(Point3D vrp, // specification for the view reference point
		    Vector3D vup, // specification for the view up vector
		    Vector3D vpn) // specification for the view plane normal 
    {
     super("$ViewPlane");
     // Both references are shared with the caller. translate changes this point in place, so the
     // caller sees the move.
     VRP = vrp;
     VPN = vpn;	
      
     //Jpot = ([Ropot] * [Topt])
     calculateVectors(vrp, vup, vpn);
    }

   /**
    * Calculates the vectors and inits jopt.
    * @param vrp the view reference point
    * @param vup the view up vector
    * @param vpn the view plane normal
    */
   protected void calculateVectors(Point3D vrp, Vector3D vup, Vector3D vpn)
   {
      //Initialize matrices
      double[][] topt_data = {{1, 0, 0, -vrp.x},
							  {0, 1, 0, -vrp.y},
							  {0, 0, 1, -vrp.z},
							  {0, 0, 0, 1}};
      Matrix topt = new Matrix(topt_data, 4, 4);

      // normalized() changes vpn in place, setting h to 1.
      Vector3D newVPN = vpn.normalized();
      // If vup is parallel to vpn, the cross product is zero and normalizing gives NaN.
      Vector3D newVUP = (vup.cross(vpn)).normalized();
      Vector3D newVRU = newVPN.cross(newVUP);
      
      // The rows are orthonormal axes, so ropt turns world directions into view axes, and its
      // inverse is its transpose.
      double[][] ropt_data = {{newVUP.getX(), newVUP.getY(), newVUP.getZ(), 0},
                              {newVRU.getX(), newVRU.getY(), newVRU.getZ(), 0},
                              {newVPN.getX(), newVPN.getY(), newVPN.getZ(), 0},
                              {0, 0, 0, 1}};
      Matrix ropt = new Matrix(ropt_data, 4, 4);
      // Translate first, then rotate: p' = ropt * (topt * p), so the VRP maps to the origin.
      Matrix jopt = ropt.times(topt);
      
      this.setForwardMatrix(jopt);
    
   
    }
   
   
   
   /**
    * Returns the VPN vector as a Vector3D.
    * @return VPN vector
    */
    public Vector3D getVPN() {
        return VPN;
    }

    /**
     *Returns the VRP as a Point3D.
     * @return VRP
     */
   public Point3D getVRP() {
        return VRP;
    }

    //All these rotations are done about axes through the View Reference Point.
    public void rotateX (double theta) {
       
       // Post-multiplying applies the rotation to points before the existing view transform, with
       // the pivot at the VRP in world coordinates.
       this.setForwardMatrix ((this.getForwardMatrix()).times
                              (Transformation.createRotateX (theta, VRP.y, VRP.z)));
        
    }

    public void rotateY (double theta) {
        this.setForwardMatrix ((this.getForwardMatrix()).times
                               (Transformation.createRotateY (theta, VRP.x, VRP.z)));
        
    }

    public void rotateZ (double theta) {
        this.setForwardMatrix ((this.getForwardMatrix()).times
                               (Transformation.createRotateZ (theta, VRP.x, VRP.y)));
          
    }
    
    public void translate (double tx, double ty, double tz) {
       
     this.setForwardMatrix ((this.getForwardMatrix()).times
                              (Transformation.createTranslation (tx, ty, tz)));
     // The world point now at the view's origin is VRP - t, so VRP moves there and later
     // rotations pivot about the centre of the view. VPN is not changed.
     VRP.x -= tx;
     VRP.y -= ty;
     VRP.z -= tz; 
       
    }
    

    

}
