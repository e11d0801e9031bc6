import Jama.Matrix;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public class FlatRenderer extends Renderer {
    protected List lights;
    protected double[] depthBuffer;
    protected Color[] colorBuffer;
    protected int xmin;
    protected List projectedMeshes;
    protected List polygonTable;

    public FlatRenderer(Component c) {
        super(c);
    }

    // Rasterizes one scan line. pi is the PolygonInfo object we are rasterizing
    // aet is the ActiveEdgeTable and xmin is the coordinate of the first pixel
    // of the scan line and y is the y value of the scan line.
    protected void fillPixels(PolygonInfo pi, ActiveEdgeTable aet, int xmin, int y) {
        try {
            // Spans are built from pairs of edges, so an odd count would leave one edge unpaired.
            // The whole scan line is then skipped for this polygon.
            if(aet.size() % 2 != 0) {
                return;
            }

            Iterator iter = aet.iterator();
            while(iter.hasNext()) {
                EdgeEntry e1 = (EdgeEntry) iter.next();
                EdgeEntry e2 = (EdgeEntry) iter.next();
                // This fills from the left edge up to, but not including, the right edge. Both
                // edge pixels are written afterwards with the darker colour.
                for(int i = e1.getX(); i < e2.getX(); ++i) {
                    double z = pi.getZ(i, y);
                    int bsi = i-xmin;
                    try {
                        // Buffers start at negative infinity, so the first polygon always wins and
                        // afterwards the larger z wins. Only a pixel outside the buffer is skipped
                        // here.
                        if(depthBuffer[bsi] < z) {
                            colorBuffer[bsi] = pi.getColor();
                            depthBuffer[bsi] = z;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        continue;
                    }
                }

                // skip shading edge of polygon. instead, we want to fill
                // the edges with the darker of the two surrounding colors.
                Color color = pi.getColor().darker();

                // add left side
                int start = e1.getX();
                int bsi = start-xmin;
                double z = pi.getZ(start, y);
                // Using <= lets an edge pixel overwrite an interior pixel of equal depth. An edge
                // pixel outside the buffer is skipped, like the span's own pixels.
                if (bsi >= 0 && bsi < depthBuffer.length && depthBuffer[bsi] <= z) {
                    depthBuffer[bsi] = z;
                    colorBuffer[bsi] = color;
                }

                // add right side
                start = e2.getX();
                bsi = start-xmin;
                z = pi.getZ(start, y);
                if (bsi >= 0 && bsi < depthBuffer.length && depthBuffer[bsi] <= z) {
                    depthBuffer[bsi] = z;
                    colorBuffer[bsi] = color;
                }
            }
        } catch (NoSuchElementException e) {
            return;
        }
    } // end fillPixels

    // returns what the projection matrix would be based on
    // the view mode for the metafile.
    protected Matrix getProjectionMatrix() {
        Matrix projectionMatrix;
        int vm = metafile.getViewMode();
        switch(vm) {
            case Metafile.VIEWMODE_PERSPECT :
                projectionMatrix = makePerspectiveProjection();
                break;
            // Deliberately falls through to the parallel case, so any unknown mode still yields a
            // matrix.
            default :
                System.err.println("Unknown view mode: " + vm +
                        " defaulting to parallel.");
                // drop through
            case Metafile.VIEWMODE_PARALLEL :
                projectionMatrix = makeParallelProjection();
                break;
        }
        return projectionMatrix;
    } // end getProjectionMatrix

    // initialize depth and colour buffer.
    // length is the size of the buffer.
    protected void initLineBuffers(int length) {
        depthBuffer = new double[length];
        colorBuffer = new Color[length];

        // initialize depth
        for(int i = 0; i < length; ++i) {
            depthBuffer[i] = Double.NEGATIVE_INFINITY;
        }
    }

    // initialize a table of PolygonInfo objects using the projected meshes.
    protected void initPolygonTable() {
        polygonTable = new LinkedList();
        for(Iterator iter = projectedMeshes.iterator(); iter.hasNext();) {
            Mesh m = (Mesh) iter.next();
            Mesh.Polygon[] polygons = m.getPolygons();
            for(int i = 0; i < polygons.length; ++i) {
                Mesh.Polygon polygon = polygons[i];
                polygonTable.add(new PolygonInfo(polygon, lights));
            }
        }
    } // end initPolygonTable

    // Calculates a matrix that transforms from the owner's coordinate system
    // to the coordinate of the owner's parent, etc.
    protected Matrix makeCoorSysMatrices(CoorSys owner) {
        // build a single transformation matrix from a single
        // coordinate system.
        LinkedList cs = new LinkedList();
        // The list holds the owner first, then each parent up to the root. A null owner makes
        // removeFirst throw NoSuchElementException.
        CoorSys c = owner;
        while (c != null) {
            cs.addLast(c);
            c = (CoorSys) c.getParent();
        }
        Matrix m = ((CoorSys) cs.removeFirst()).getForwardMatrix();
        while((cs.isEmpty() == false)) {
            c = (CoorSys) cs.removeFirst();
            // Each parent multiplies on the left, so owner A under B under C gives C*B*A, applying
            // A first.
            m = c.getForwardMatrix().times(m);
        }
        return m;
    }

    // returns a copy of m, normalized to view coordinates.
    protected Mesh normalizeMesh(Mesh m) {
        Matrix f = viewPlane.getForwardMatrix();
        Matrix g = makeCoorSysMatrices(m.getCoorSys());
        // Vertices go from mesh coordinates through every parent, then into view coordinates.
        Matrix fg = f.times(g);

        // transform vertices of mesh.
        Point3D[] vertices = m.getVertices();
        // Points are written to a new array, so the vertices of the source mesh are not
        // overwritten.
        Point3D[] vr = new Point3D[vertices.length];
        Vector3D vec = new Vector3D();
        for(int i = 0; i < vertices.length; ++i) {
            vec.set(vertices[i]); // we must use a vector here, not a Point.
            Matrix t = fg.times(vec);
            vr[i] = new Point3D(t);
        }

        // copy Mesh and set vertices.
        Mesh m1 = (Mesh) m.clone();
        m1.setVertices(vr);

        return m1;
    } // end normalizeMesh

    // normalize all meshes for the metafile
    protected void normalizeMeshes() {
        Iterator meshIter = metafile.getMesh().iterator();
        projectedMeshes = new LinkedList();
        while(meshIter.hasNext()) {
            String meshName = (String) meshIter.next();
            Mesh m = normalizeMesh(metafile.getMesh(meshName));
            projectedMeshes.add(m);
        }
    } // end normalizeMeshes

    // invalidate cached projected meshes and polygon table.
    protected void notifyDataChanged() {
        projectedMeshes = null;
        polygonTable = null;
        lights = null;
    }

    public void paint(Graphics2D g) {
        // initialize projected meshes and polygon table.
        if(projectedMeshes == null) {
            render();
        }

        if(g != null && backingStore != null) {
            g.drawImage(backingStore, 0, 0, null, null);
        }
    }

    protected void processPolygon(PolygonInfo pi, int y) {
        // skip scan lines outside the polygon's edge table
        EdgeTable et = pi.getET();
        if(et.inside(y) == false) {
            return;
        }
        ActiveEdgeTable aet = pi.getAET();

        // create new active edge table entries.
        EdgeBucket eb = et.getBucket(y);
        if(eb != null) {
            aet.add(eb.removeYMin(y));
        }

        // scan line filling
        if(aet.size() != 0) {
            // Order matters. New edges are added first, then sorted so pairs form spans left to
            // right. Rows are filled before edges ending at y are removed, so their top row is
            // still drawn. Only the surviving edges are stepped to the next row.
            aet.sort();
            fillPixels(pi, aet, xmin, y);
            aet.removeYMax(y);
            aet.nextX();
        }
    } // end processPolygon

    // fills the buffers for one scanline of pixels.
    protected void processScanLine(Graphics2D g) {
        WindowBoundaries wb = metafile.getWindowBoundaries();
        xmin = wb.xmin;
        int xmax = wb.xmax;
        int ymin = wb.ymin;
        int ymax = wb.ymax;

        // Both ends are inclusive, so xmin=-100 and xmax=100 give 201 entries.
        int bufferSize = xmax - xmin + 1;
        // For example, ymin=0 and ymax=99 give a start row of -50.
        int halfWay = ymin - (ymax-ymin+1)/2;
        initLineBuffers(bufferSize);

        // scanline filling
        int x, bsi;
        for(int y = halfWay; y <= ymax; ++y) {
            for(Iterator iter = polygonTable.iterator(); iter.hasNext();) {
                PolygonInfo pi = (PolygonInfo) iter.next();
                processPolygon(pi, y);
            }

            // paint pixels using backing store
            for(x = xmin; x <= xmax; ++x) {
                bsi = x-xmin;
                if (colorBuffer[bsi] != null) {
                    g.setColor(colorBuffer[bsi]);
                    g.drawLine(x,y,x,y);
                    // Depth and colour are always written together, so resetting only the drawn
                    // entries leaves every buffer slot cleared for the next row.
                    depthBuffer[bsi] = Double.NEGATIVE_INFINITY;
                    colorBuffer[bsi] = null;
                }
            }
        }
    } // end processScanLine

    // Projects m by transform by the view plane, the projection matrix, and
    // finally multiplies it by t. If t is null, the 3rd param is omitted.
    protected Matrix projectMatrix(Matrix t) {
        Matrix m1 = viewPlane.getForwardMatrix();
        Matrix proj = getProjectionMatrix();

        if(t != null) {
            // Applied to a column vector, t acts first, then the view plane, then the projection.
            return proj.times(m1).times(t);
        } else {
            return proj.times(m1);
        }
    }

    // Projects the vertices of mesh m to screen coordinates.
    // this method modifies m and does not create a deep copy of it.
    protected void projectMesh(Mesh m) {
        Matrix projMat = getProjectionMatrix();
        Point3D[] vertices = m.getVertices();
        Vector3D vec = new Vector3D();
        for(int i = 0; i < vertices.length; ++i) {
            vec.set(vertices[i]);
            Matrix p = projMat.times(vec);
            // Each projected point replaces the entry in the array from getVertices, which is then
            // set back on the mesh.
            vertices[i] = new Point3D(p);

        }
        m.setVertices(vertices);
    }

    // projects all meshes to screen coordinates.
    protected void projectMeshes() {
        for(Iterator iter = projectedMeshes.iterator(); iter.hasNext();) {
            Mesh m = (Mesh) iter.next();
            projectMesh(m);
        }

    }

    // render image.
    public synchronized void render() {
        // Lights are placed first because each PolygonInfo computes its colour from them once, on
        // construction. The polygon table needs the projected vertices, since its edge tables are
        // built from them.
        transformLights();
        normalizeMeshes();
        projectMeshes();
        initPolygonTable();
        initBackingStore();
        Graphics2D backingGraphics = (Graphics2D) backingStore.getGraphics();
        setupCartesian(backingGraphics);
        drawGrid(backingGraphics, 10, 10);
        processScanLine(backingGraphics);
        backingGraphics.dispose();
    }

    /**
     * Math.round(double) returns long, while Math.round(float) returns int and rounds half up, so
     * 2.5 gives 3 and -2.5 gives -2. Every edge-table coordinate goes through this, so all table
     * rows and x values share one rounding rule.
     */
    protected static final int roundCoord(double coord) {
        // we do this slightly awkward cast to specify round
        // instead of floor.
        return Math.round((float) coord);
    }

    // puts lights in view coordinates.
    protected void transformLights() {
        Matrix f = viewPlane.getForwardMatrix();
        lights = new LinkedList();
        for(Iterator iter = metafile.getLight().iterator(); iter.hasNext();) {
            String lightName = (String) iter.next();
            Light light = metafile.getLight(lightName);
            Light light1 = (Light) light.clone();
            Vector3D vec = new Vector3D();
            vec.set(light.getPosition());
            Matrix pos = f.times(vec);
            light1.setPosition(new Point3D(pos));
            lights.add(light1);
        }
    } // end transformLights

    protected static class EdgeTable {
        protected int ymin, ymax;
        protected EdgeBucket[] buckets;

        protected EdgeTable() {
        }

        public EdgeTable(int ymin, int ymax) {
            initBucket(ymin, ymax);
        }

        // creates new edge table buckets for the polygon p and adds
        // all edges of p to them.
        public EdgeTable(Mesh.Polygon p) {
            this(roundCoord(p.getYMin()), roundCoord(p.getYMax()));
            addPolygon(p);
        }

        // Adds a single edge e = (xb,yb)->(xe,ye). yNext is the y value of the
        // next edge (going counter clockwise). yNext is used to test for edge
        // cases mentioned in the text.
        protected void addEdge(Mesh.Polygon p, int xb,
                             int yb, int xe, int ye, int yNext)
        {
            EdgeEntry ee;
            // When the next vertex lies above ye, that shared vertex also starts the next edge, so
            // this edge stops one row short and the vertex is counted once per scan line. For
            // example, with yb=2, ye=5 and yNext=8, the entry ends at row 4 and the next edge
            // takes row 5. At a peak or valley it is kept, so both edges count it.
            if(ye < yNext) {
                ee = new EdgeEntry(p, xb, yb, xe, ye - 1);
            } else {
                ee = new EdgeEntry(p, xb, yb, xe, ye);
            }

            // add EdgeEntry to proper bucket
            EdgeBucket eb = getBucket(yb);
            if(eb == null) {
                eb = new EdgeBucket();
                setBucket(yb, eb);
            }
            eb.add(ee);
        } // end addEdge

        // adds all polygons that make up mesh m to this edge table.
        public void addMesh(Mesh m) {
            Mesh.Polygon[] polygons = m.getPolygons();
            for(int i = 0; i < polygons.length; ++i) {
                addPolygon(polygons[i]);
            }
        }

        // Add all edges in the polygon p to this EdgeTable.
        protected void addPolygon(Mesh.Polygon p) {
            Point3D[] vertices = p.getOwner().getVertices();
            int[] verticesIndex = p.getVerticesIndex();
            int size = verticesIndex.length;
            // assume polygon is closed
            int yNext = roundCoord(vertices[verticesIndex[size-2]].y);
            Point3D p1 = vertices[verticesIndex[size-1]];
            Point3D p2;
            for(int i = 0; i < size; ++i) {
                // initialize p1 and p2
                p2 = vertices[verticesIndex[i]];

                // add edge to edge table.
                if (roundCoord(p1.y) != roundCoord(p2.y)) {
                    if (roundCoord(p1.y) < roundCoord(p2.y)) {
                        addEdge(p, roundCoord(p1.x), roundCoord(p1.y),
                            roundCoord(p2.x), roundCoord(p2.y), yNext(i, vertices, verticesIndex));
                    } else {
                        // For a downward edge the upper end is p1, and its other neighbour is the
                        // vertex before p1, which is exactly the current yNext.
                        addEdge(p, roundCoord(p2.x), roundCoord(p2.y),
                            roundCoord(p1.x), roundCoord(p1.y), yNext);
                    }
                }

                // update yNext and p1
                yNext = roundCoord(p1.y);
                p1 = p2;
            }
        }

        // Returns the bucket at row y, or null if empty.
        public EdgeBucket getBucket(int y) {
            // A row outside the table is reported as null, the same as an empty row.
            try {
                return buckets[getIndex(y)];
            } catch (ArrayIndexOutOfBoundsException e) {}
            return null;
        }

        // converts indices to row numbers.
        protected int getIndex(int row) {
            return row-ymin;
        }

        // create buckets for edge table.
        protected void initBucket(int ymin, int ymax) {
            this.ymin = ymin;
            this.ymax = ymax;
            buckets = new EdgeBucket[ymax - ymin + 1];
        }

        // Returns true if row y is inside this edge table.
        // in otherwords, if ymin <= y <= ymax
        public boolean inside(int y) {
            if(this.ymin <= y && y <= this.ymax)
                return true;
            return false;
        }

        // removes row y
        public EdgeBucket removeBucket(int y) {
            int index = getIndex(y);
            // Unlike getBucket, a row outside the table throws here.
            EdgeBucket eb = buckets[index];
            buckets[index] = null;
            return eb;
        }

        // set bucket for row y. ignored if y is not inside the edge table.
        public void setBucket(int y, EdgeBucket eb) {
            try {
                buckets[getIndex(y)] = eb;
            } catch (ArrayIndexOutOfBoundsException e) {}
        }

        public String toString() {
            StringBuffer s = new StringBuffer();
            s.append("ET[ ");
            for(int i = 0; i < buckets.length; ++i) {
                if(buckets[i] != null) {
                    s.append(i+ymin).append(":").append(buckets[i]).append(" ");
                }
            }
            s.append("]");
            return s.toString();
        }

        /**
         * Only called for an edge from vertex i-1 to vertex i whose y values differ. The search
         * therefore stops, at worst after wrapping back to i-1. Equal y is compared unrounded, but
         * the result is rounded.
         */
        protected static int yNext(int i, Point3D[] vertices, int[] verticesIndex) {
            int size = verticesIndex.length;

            // find index of the next point
            int iNext;
            if(i+1 > size-1) iNext = 0;
            else iNext = i+1;

            // search for iNext such that iVertex.y != iVertex.next.y
            while( vertices[verticesIndex[i]].y == vertices[verticesIndex[iNext]].y ) {
                if(iNext+1 > size-1) iNext = 0;
                else ++iNext;
            }

            // return iNext.y
            return roundCoord(vertices[verticesIndex[iNext]].y);
        }
    } // end EdgeTable

    protected static class ActiveEdgeTable {
        protected static final Comparator xIntersectCmp =
                new Comparator() {
                    public int compare(Object a, Object b) {
                        EdgeEntry ea = (EdgeEntry) a;
                        EdgeEntry eb = (EdgeEntry) b;
                        return ea.getX() - eb.getX();
                    }
                };

        protected List edges;

        public ActiveEdgeTable() {
            edges = new LinkedList();
        }

        // adds edges to this active edge table.
        public void add(List l) {
            for(Iterator iter = l.iterator(); iter.hasNext();) {
                edges.add(iter.next());
            }
        }

        // returns an iterator for this aet. The iterator's element will be
        // EdgeEntry objects.
        public Iterator iterator() {
            return edges.iterator();
        }

        // increments all non-vertical edges
        public void nextX() {
            Iterator iter = edges.iterator();
            while(iter.hasNext()) {
                EdgeEntry ee = (EdgeEntry) iter.next();
                // numerator 0 already gives dxPerScan 0, so skipping vertical edges leaves x
                // unchanged either way.
                if(ee.isVertical() == false) {
                    ee.nextX();
                }
            }

        }

        // removes all edges whose ymax = y
        public void removeYMax(int y) {
            Iterator iter = edges.iterator();
            while(iter.hasNext()) {
                EdgeEntry ee = (EdgeEntry) iter.next();
                if(ee.getYMax() == y) {
                    iter.remove();
                }
            }
        }

        // number of edges in this aet.
        public int size() {
            return edges.size();
        }

        // perform a stable sort by xIntersection.
        public void sort() {
            // Collections.sort is stable, so edges with the same rounded x keep their bucket
            // order.
            Collections.sort(edges, xIntersectCmp);
        }

        public String toString() {
            StringBuffer s = new StringBuffer();
            Iterator iter = edges.iterator();
            s.append("AET [");
            while(iter.hasNext()) {
                s.append(((EdgeEntry) iter.next()).toString());
            }
            s.append("]");
            return s.toString();
        }
    } // end AET

    protected static class EdgeBucket {
        protected List entries;

        public EdgeBucket() {
            entries = new LinkedList();
        }

        // add an edge to the bucket.
        public void add(EdgeEntry ee) {
            // keep the bucket in ascending order of XMin by traversing
            // the bucket and inserting the new entry in sorted order.
            ListIterator iter = entries.listIterator();
            while(iter.hasNext()) {
                // Skip elements whose XMin <= ee.XMin and insert ee
                // before the first element with a greater XMin.
                EdgeEntry e = (EdgeEntry) iter.next();
                // Entries with an equal XMin are passed over, so ties stay in insertion order.
                if(e.getXMin() <= ee.getXMin()) {
                    continue;
                }
                iter.previous(); // back up one element
                iter.add(ee); // insert element before cursor
                return;
            }
            iter.add(ee);
        }

        // Removes and returns all edges whose yMin = y.
        public List removeYMin(int y) {
            List edges = new LinkedList();
            for(Iterator iter = entries.iterator(); iter.hasNext();) {
                EdgeEntry ee = (EdgeEntry) iter.next();
                if (ee.getYMin() == y) {
                    edges.add(ee);
                    iter.remove();
                }
            }
            return edges;
        }

        public int size() {
            return entries.size();
        }

        public String toString() {
            StringBuffer s = new StringBuffer();
            s.append("B [");
            for(Iterator iter = entries.iterator(); iter.hasNext();) {
                s.append(iter.next()).append(" ");
            }
            s.append("]");
            return s.toString();
        }
    } // end EdgeBucket

    protected static class EdgeEntry {
        protected int increment;
        protected int numerator;
        protected int denominator;
        protected int xmin;
        protected int ymin;
        protected int ymax;
        protected Mesh.Polygon owner;
        protected float x;
        protected float dxPerScan;

        public EdgeEntry(Mesh.Polygon owner, int xmin, int ymin, int xending,
                  int ymax)
        {
            this.owner = owner;
            this.ymax = ymax;
            this.xmin = xmin;
            this.ymin = ymin;
            numerator = xending - xmin;
            denominator = ymax - ymin;
            // For an edge from (10,0) to (20,5), x steps by 2 per row: 10, 12, 14, and so on. getX
            // rounds each value.
            dxPerScan = ((float)numerator)/denominator;
            // x starts at the x of the lower end, stored as xmin, and not at the smaller x of the
            // edge.
            x = xmin;
            increment = 0;
        }

        protected int getDenominator() {
            return denominator;
        }

        protected int getNumerator() {
            return numerator;
        }

        public Mesh.Polygon getOwner() {
            return owner;
        }

        public int getX() {
            return Math.round(x);
        }

        public int getXMin() {
            return xmin;
        }

        public int getYMax() {
            return ymax;
        }

        public int getYMin() {
            return ymin;
        }

        public boolean isHorizontal() {
            if(denominator != 0) return false;
            return true;
        }

        public boolean isVertical() {
            if(numerator != 0) return false;
            return true;
        }

        // Moves x to the next x value.
        public void nextX() {
            x += dxPerScan;
        }

        public String toString() {
            StringBuffer s = new StringBuffer();
            s.append("{").append("(").append(ymin).append("~")
                    .append(ymax).append(")").append(",").append(xmin)
                    .append(",").append(x).append(",").append(numerator)
                    .append("/").append(denominator).append("}");
            return s.toString();
        }
    } // end EdgeEntry

    protected static class PolygonInfo {
        protected Mesh.Polygon polygon;
        protected PlaneEquation equation;
        protected EdgeTable ET;
        protected ActiveEdgeTable AET;
        protected List lights;
        protected Color color;

        protected PolygonInfo() { }

        public PolygonInfo(Mesh.Polygon polygon, List lights) {
            this.polygon = polygon;
            equation = polygon.equation;
            ET = new EdgeTable(polygon);
            AET = new ActiveEdgeTable();
            this.lights = lights;
            // Colour is computed once per polygon with the lights given here, so every pixel of
            // the polygon gets the same colour.
            color = calcLumColor();
        }

        protected Color calcLumColor() {
            Color ca = polygon.getColor();
            Vector3D eyeVector = new Vector3D(0.0, 0.0, 1.0);
            Vector3D normalVector = equation.getNormalVector();
            Light light;
            Point3D pointLight;

            // shortcut if no lights.
            if(lights.size() == 0) {
                return ca;
            }
            float lightR, lightG, lightB;
            float dr = ca.getRed() / 255f;
            float dg = ca.getGreen() / 255f;
            float db = ca.getBlue() / 255f;
            RGBTriplet ka = polygon.getKAmbient();
            RGBTriplet kd = polygon.getKDiffuse();
            RGBTriplet ks = polygon.getKSpecular();
            float n = polygon.getN();

            // color
            float red = 0;
            float green = 0;
            float blue = 0;

            // helper variables
            Vector3D pointLightVec;                     // Vector to pointlight
            Vector3D halfwayVec;                        // halfVector
            Color lightColor;                           // light color
            float NdotL;                                // N.L > 0 ? N.L : 0
            float NdotH;                                // (N.H)^n or zero;
            double d2, d;                               // squared and plain distance
            float attenuation;                          // attenuation factor
            // The centre of the polygon's bounding box stands in for its position in all light
            // calculations.
            double xPlygCtr = (polygon.getXMax() + polygon.getXMin())/2.0;
            double yPlygCtr = (polygon.getYMax() + polygon.getYMin())/2.0;
            double zPlygCtr = (polygon.getZMax() + polygon.getZMin())/2.0;

            // color contribution from all lights
            for(Iterator iter = lights.iterator(); iter.hasNext();) {
                light = (Light) iter.next();
                pointLight = light.getPosition(); // location of light source
                lightColor = light.getColor();

                pointLightVec = new Vector3D(xPlygCtr - pointLight.x,
                        yPlygCtr - pointLight.y, zPlygCtr - pointLight.z);
                halfwayVec = Vector3D.add(pointLightVec, eyeVector, true);
                d2 = pointLightVec.getX()*pointLightVec.getX()
                        + pointLightVec.getY()*pointLightVec.getY()
                        + pointLightVec.getZ()*pointLightVec.getZ();
                d = Math.sqrt(d2);
                attenuation = (float) Math.max(1/(FATT_C1+FATT_C2*d+FATT_C3*d2), 1.0);

                pointLightVec.normalize(); // N.L takes the unit vector to the light
                NdotL = (float) Math.max(normalVector.dot(pointLightVec),0.0);
                NdotH = 0;
                double dot = normalVector.dot(halfwayVec);
                if(dot > 0.0) {
                    NdotH = (float) Math.pow(dot, n);
                }

                lightR = lightColor.getRed() / 255f;
                lightG = lightColor.getGreen() / 255f;
                lightB = lightColor.getBlue() / 255f;

                red +=attenuation * lightR * (kd.R * NdotL + ks.R * NdotH);
                green += attenuation*lightG*(kd.G*NdotL + ks.G*NdotH);
                blue += attenuation*lightB*(kd.B*NdotL + ks.B*NdotH);
            }

            // now factor in ambient light. for now, we arbitrarily assume
            // the light intensity to be 10% of what it is under white light.
            red += ka.R * AMBIENT_RED;
            green += ka.G * AMBIENT_GREEN;
            blue += ka.B * AMBIENT_BLUE;

            // now multiply with the base color (the color that would be used
            // if there was no light at all).
            dr *= red;
            dg *= green;
            db *= blue;

            // bound the values.
            dr = Math.min(dr,1f);
            dg = Math.min(dg,1f);
            db = Math.min(db,1f);

            return new Color(dr,dg,db);
        }

        public ActiveEdgeTable getAET() {
            return AET;
        }

        public Color getColor() {
            return color;
        }

        public EdgeTable getET() {
            return ET;
        }

        public Mesh.Polygon getPolygon() {
            return polygon;
        }

        /**
         * The depth at a pixel comes from the polygon's plane equation evaluated at that x and y.
         */
        public double getZ(double x, double y) {
            return equation.calcZ(x, y);
        }
    }
}
