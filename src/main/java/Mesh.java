import java.awt.Color;

/**
 * Mesh defines a set of polygons.
 * Mesh knows which polygons should be treated as part of the same surface. See also the <code>SameSurface</code> class.
 */
public class Mesh implements Cloneable {
    /**
     * equals and hashCode depend only on name, so a mesh and its clone compare equal and hash
     * alike.
     */
    protected String name;
    protected Point3D[] vertices;
    protected Polygon[] polygons;
    protected SameSurface[] sameSurface;
    protected CoorSys coorSys;

    public static final CoorSys REAL_WORLD = CoorSys.REAL_WORLD;

    // The sameSurface array defines the groups of polygons that are in the
    // same surface.
    // For examples, sameSurface = { { 0, 1 }, { 2, 4 }, { 3 } };
    // means polygons #0 and #1 are in the same surface, polygons #2 and #4
    // is also in the same surface.

    /**
     * Constructor.
     *
     * @param name  Name of the mesh.
     */
    Mesh(String name) {
        this.name = name;
    }

    /**
     * Constructor.
     *
     * @param name  Name of the mesh.
     * @param vertices  Vertice table of this mesh.
     * @param polygons  Polygon table of this mesh.
     */
    Mesh(String name, Point3D[] vertices, Polygon[] polygons) {
        this(name);

        // Polygons are set first so that setVertices recomputes their boundaries. The Polygon
        // constructors themselves read owner.vertices, so the owner must already hold vertices
        // when a polygon is built.
        setPolygons(polygons);
        setVertices(vertices);
    }

    /**
     * Each polygon is cloned and re-pointed at the copy, so after setVertices on the copy its
     * polygons measure the copy's vertices. normalizeMesh relies on this.
     */
    public Object clone() {
        try {
            Mesh theCopy = (Mesh)super.clone();

            if (polygons != null && polygons.length > 0) {
                theCopy.polygons = new Polygon[polygons.length];

                for (int i = 0; i < theCopy.polygons.length; i++) {
                    // Polygon.clone copies only the index array. Color, coefficients and plane
                    // equation stay shared until calcBoundaries rebuilds the equation.
                    Polygon poly = (Polygon)polygons[i].clone();
                    poly.owner = theCopy;
                    theCopy.polygons[i] = poly;
                }
            }

            if (vertices != null && vertices.length > 0) {
                Point3D[] vertices2 = new Point3D[vertices.length];

                for (int i = 0; i < vertices2.length; i++) {
                    vertices2[i] = (Point3D)vertices[i].clone();
                }
                theCopy.vertices = vertices2;
            }

            return theCopy;
        } catch (CloneNotSupportedException e) {
            // this should never happen since we are cloneable
            e.printStackTrace();
            // Only reached if Object.clone refuses, which it does not for a Cloneable class.
            return null;
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Mesh)) return false;
        Mesh mesh2 = (Mesh)obj;

        return name.equals(mesh2.name);
    }

    public CoorSys getCoorSys() {
        return coorSys;
    }

    public String getName() {
        return name;
    }

    public Polygon[] getPolygons() {
        return polygons;
    }

    public Point3D[] getVertices() {
        return vertices;
    }

    public int hashCode() {
        return name.hashCode();
    }

    public void setCoorSys(CoorSys coorSys) {
        this.coorSys = coorSys;
    }

    public void setPolygons(Polygon[] polygons) {
        this.polygons = polygons;
    }

    public void setSameSurface(SameSurface[] sameSurface) {
        this.sameSurface = sameSurface;
    }

    /**
     * Every polygon's bounds and plane equation are recomputed from the new vertices. With no
     * polygons set, only the array is stored.
     */
    public void setVertices(Point3D[] vertices) {
        this.vertices = vertices;

        if (polygons == null) {
            return;
        }

        // Also calculate boundaries of all polygons.
        for (int i = 0; i < polygons.length; i++) {
            polygons[i].calcBoundaries();
        }
    }

    public String toString() {
        return name;
    }

    //////////////////////////////////////////////////////////////
    //
    // Inner Class Polygon
    //
    //////////////////////////////////////////////////////////////

    /**
     * Polygon defines the graphic-related information about the polygon.
     */
    public static class Polygon implements Cloneable {
        protected RGBTriplet KSpecular;      // the Ks coefficient
        protected RGBTriplet KAmbient;       // the Ka coefficient
        protected RGBTriplet KDiffuse;       // the Kd coefficient
        protected float N;                   // the element of reflection exponent

        protected int[] verticesIndex;  // index to the vertice table.
        protected Mesh owner;           // the mesh that owns the polygon
        protected Color color;
        protected PlaneEquation equation;
        protected double xMax;          // the max x,y,z, min x,y,z
        protected double yMax;
        protected double zMax;
        protected double xMin;
        protected double yMin;
        protected double zMin;

        /**
         * Constructor.
         *
         * @param owner The owner of this polygon.
         * @param verticesIndex The vertices index i.e. the index to the vertice table
         *                      in the <code>Mesh</code> object.
         */
        public Polygon(Mesh owner, int[] verticesIndex) {
            this(owner, verticesIndex, Color.white);
        }

        /**
         * Constructor.
         *
         * @param owner The owner of this polygon.
         * @param verticesIndex The vertices index i.e. the index to the vertice table
         *                      in the <code>Mesh</code> object.
         * @param color The color of this polygon.
         */
        public Polygon(Mesh owner, int[] verticesIndex, Color color) {
            this.verticesIndex = verticesIndex;
            this.color = color;
            this.owner = owner;
            KSpecular = new RGBTriplet();
            KDiffuse = new RGBTriplet();
            KAmbient = new RGBTriplet();
            N = 1.f;
            calcBoundaries();
        }

        /**
         * Constructor.
         *
         * @param owner The owner of this polygon.
         * @param verticesIndex The vertices index i.e. the index to the vertice table
         *                      in the <code>Mesh</code> object.
         * @param color The color of this polygon.
         * @param Ka Ambient reflection coefficient.
         * @param Kd Diffuse reflection coefficient.
         * @param Ks Specular reflection coefficient.
         * @param n Element of specular reflectance exponent.
         */
        public Polygon(Mesh owner, int[] verticesIndex, Color color, RGBTriplet Ka,
                RGBTriplet Kd, RGBTriplet Ks, float n) {
            this.verticesIndex = verticesIndex;
            this.color = color;
            this.owner = owner;
            KAmbient = Ka;
            KDiffuse = Kd;
            KSpecular = Ks;
            N = n;
            calcBoundaries();
        }

        /**
         * Bounds start at ±infinity so the first vertex sets both min and max. An empty index list
         * leaves min at +infinity and max at -infinity. The plane equation is rebuilt on every
         * call, so it follows vertex changes.
         */
        protected void calcBoundaries() {
            xMin = yMin = zMin = Double.POSITIVE_INFINITY;
            xMax = yMax = zMax = Double.NEGATIVE_INFINITY;

            for (int i = 0; i < verticesIndex.length; i++) {
                Point3D v = owner.vertices[verticesIndex[i]];
                if (v.x < xMin) {
                    xMin = v.x;
                }
                if (v.y < yMin) {
                    yMin = v.y;
                }
                if (v.z < zMin) {
                    zMin = v.z;
                }
                if (v.x > xMax) {
                    xMax = v.x;
                }
                if (v.y > yMax) {
                    yMax = v.y;
                }
                if (v.z > zMax) {
                    zMax = v.z;
                }
            }

            // Calculate the plane equation of this polygon.
            // To avoid re-calculation again and again, we store it.

            equation = new PlaneEquation(this);
        }

        public Object clone() {
            try {
                Polygon theCopy = (Polygon)super.clone();
                // The clone gets its own index array, so editing it leaves the original polygon's
                // indices unchanged.
                int[] newVerticesIndex = new int[verticesIndex.length];

                System.arraycopy(verticesIndex, 0, newVerticesIndex, 0, newVerticesIndex.length);
                theCopy.verticesIndex = newVerticesIndex;

                return theCopy;
            } catch (CloneNotSupportedException e) {
                // this should never happen since we are cloneable
                e.printStackTrace();
                return null;
            }
        }

        public Color getColor() {
            return color;
        }

        public PlaneEquation getEquation() {
            return equation;
        }

        public RGBTriplet getKAmbient() {
            return KAmbient;
        }

        public RGBTriplet getKDiffuse() {
            return KDiffuse;
        }

        public RGBTriplet getKSpecular() {
            return KSpecular;
        }

        public float getN() {
            return N;
        }

        public Mesh getOwner() {
            return owner;
        }

        public int[] getVerticesIndex() {
            return verticesIndex;
        }

        public double getXMax() {
            return xMax;
        }

        public double getXMin() {
            return xMin;
        }
        
        public double getYMax() {
            return yMax;
        }
        
        public double getYMin() {
            return yMin;
        }
        
        public double getZMax() {
            return zMax;
        }
        
        public double getZMin() {
            return zMin;
        }

        public void setN(float n) {
            N = n;
        }

        public String toString() {
            StringBuffer buffer = new StringBuffer();
            Point3D[] vertices = owner.getVertices();

            // Output looks like "name[ {xMin,xMax;yMin,yMax;zMin,zMax} v0 v1 ]".
            buffer.append(owner.toString()).append("[ {").append(xMin).append(',').append(xMax).append(";")
                  .append(yMin).append(',').append(yMax).append(";")
                  .append(zMin).append(',').append(zMax).append("} ");

            for (int i = 0; i < verticesIndex.length; i++) {
                buffer.append(vertices[verticesIndex[i]]).append(" ");
            }

            buffer.append("]");

            return buffer.toString();
        }
    }

    public static class SameSurface implements Cloneable {
        protected Mesh owner;
        protected int[] polygonIndex;

        SameSurface(Mesh owner, int[] polygonIndex) {
            this.owner = owner;
            this.polygonIndex = polygonIndex;
        }
    }
}
