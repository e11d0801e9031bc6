/*
 * Renders meshes with Gouraud shading on top of FlatRenderer's scan conversion. normalizeMeshes
 * transforms a clone of every metafile mesh into view space and stores a MeshInfo of averaged
 * vertex normals for it in meshTable. initPolygonTable then wraps each polygon in a PolygonInfoEx,
 * whose EdgeTableEx attaches lit per-vertex colors to every edge. fillPixels interpolates those
 * colors down each edge and across each span under a depth test. normalizeMeshes must run before
 * initPolygonTable, because the polygon lookup reads meshTable, and notifyDataChanged discards
 * meshTable and lights.
 */
import Jama.Matrix;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A simple Gouraud-shading based mesh renderer.
 */
public class GouraudRenderer extends FlatRenderer {
    /**
     * Maps each normalized mesh to its MeshInfo; Mesh hashes and compares by name, so two meshes
     * with the same name share one entry and the later put wins.
     */
    protected Map meshTable;

    public GouraudRenderer(Component canvas) {
        super(canvas);
    }

    /**
     * Fill the pixels of the Z-buffer and the color buffer.
     *
     * @param polyInfo The current polygon info.
     * @param table The current active edge table.
     * @param xStart The x coordinate that corresponds to the first element of the buffers.
     * @param y The row number of the to-be-processed row.
     */
    protected void fillPixels(PolygonInfo polyInfo, ActiveEdgeTable table, int xStart, int y) {
        // The active edge table is read two entries at a time, each pair giving the left and right
        // edge of one span on row y.
        Iterator iter = table.iterator();
        float[] intensity1 = new float[3];
        float[] intensity2 = new float[3];
        float[] intensity = new float[3];

        while(iter.hasNext()) {
            EdgeEntryEx leftEdge = (EdgeEntryEx)iter.next();
            EdgeEntryEx rightEdge = (EdgeEntryEx)iter.next();

            int xMin = leftEdge.getX();
            int xMax = rightEdge.getX();
            int deno1 = leftEdge.getDenominator();
            int deno2 = rightEdge.getDenominator();
            int n1 = leftEdge.getYMax() - y;
            int n2 = rightEdge.getYMax() - y;
            // l is the rows left up to yMax over the edge's denominator; the color runs from the
            // end value at l = 0 toward the start value at l = 1, e.g. yMax 10, y 6 and
            // denominator 8 give l = 0.5, the midpoint of both colors.
            final float l = (float)n1 / deno1;
            final float r = (float)n2 / deno2;

            float[] inten = leftEdge.getStartIntensity();
            final float[] intenEnd = leftEdge.getEndIntensity();
            intensity1[0] = intenEnd[0] - (intenEnd[0] - inten[0]) * l;
            intensity1[1] = intenEnd[1] - (intenEnd[1] - inten[1]) * l;
            intensity1[2] = intenEnd[2] - (intenEnd[2] - inten[2]) * l;

            inten = rightEdge.getStartIntensity();
            final float[] intenEnd2 = rightEdge.getEndIntensity();
            intensity2[0] = intenEnd2[0] - (intenEnd2[0] - inten[0]) * r;
            intensity2[1] = intenEnd2[1] - (intenEnd2[1] - inten[1]) * r;
            intensity2[2] = intenEnd2[2] - (intenEnd2[2] - inten[2]) * r;

            // A zero width means the loop below never runs, so the division by lineWidth never
            // sees zero.
            final int lineWidth = xMax - xMin;

            // xMax itself is excluded, so the right edge's column belongs to no span on this side.
            for (int x = xMin; x < xMax; x++) {
                double z = polyInfo.getZ(x, y);
                int offset = x - xStart;

                try {
                    // Larger z wins: a pixel is replaced only when its z exceeds what the depth
                    // buffer already holds.
                    if (depthBuffer[offset] < z) {
                        // l1 is 1 at xMin, giving intensity1, and falls toward 0 near xMax, giving
                        // intensity2; e.g. xMin 0, xMax 4, x 1 gives l1 = 0.75, three quarters of
                        // the left color.
                        float l1 = (xMax - x) / (float)lineWidth;
                        intensity[0] = intensity2[0] - (intensity2[0] - intensity1[0]) * l1;
                        intensity[1] = intensity2[1] - (intensity2[1] - intensity1[1]) * l1;
                        intensity[2] = intensity2[2] - (intensity2[2] - intensity1[2]) * l1;

                        // The float Color constructor takes channels in 0..1; calcIntensities caps
                        // every vertex channel at 1 and interpolation stays between those values.
                        colorBuffer[offset] = new Color(intensity[0], intensity[1], intensity[2]);
                        depthBuffer[offset] = z;
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                    ;
                }
            }
        }
    }

    /**
     * One PolygonInfoEx per polygon of every projected mesh; the MeshInfo is found through the
     * polygon's owner, which Mesh.clone points at the normalized copy, matching the meshTable key.
     */
    protected void initPolygonTable() {
        polygonTable = new LinkedList();

        for (Iterator iter = projectedMeshes.iterator(); iter.hasNext();) {
            Mesh mesh = (Mesh)iter.next();
            Mesh.Polygon[] polygons = mesh.getPolygons();

            for (int i = 0; i < polygons.length; i++) {
                Mesh.Polygon polygon = polygons[i];
                polygonTable.add(new PolygonInfoEx(polygon, (MeshInfo)meshTable.get(polygon.getOwner()), lights));
            }
        }
    }

    protected Mesh normalizeMesh(Mesh mesh) {
        // M is the composite matrix
        Matrix M = viewPlane.getForwardMatrix().times(makeCoorSysMatrices(mesh.getCoorSys()));
        // Only the clone receives transformed coordinates; Mesh.clone copies vertices and
        // polygons, so the metafile mesh keeps its original ones.
        Mesh normalMesh = (Mesh)mesh.clone();
        Point3D[] vertices = mesh.getVertices();
        Point3D[] newVertices = new Point3D[vertices.length];
        // Reused as the input of every multiplication; each result becomes a new Point3D.
        Vector3D vect = new Vector3D();

        // Apply the normalize algorithm to every vertex in the vertex table.
        for (int i = 0; i < vertices.length; i++) {
            vect.set(vertices[i]);
            Matrix res = M.times(vect);
            newVertices[i] = new Point3D(res);
        }

        // setVertices recomputes each polygon's bounds and plane equation from the new
        // coordinates, and MeshInfo is built only afterwards so its normals come from those
        // updated equations.
        normalMesh.setVertices(newVertices);
        meshTable.put(normalMesh, new MeshInfo(normalMesh));

        return normalMesh;
    }

    protected void normalizeMeshes() {
        Iterator iter = metafile.getMesh().iterator();

        // Both collections are rebuilt on every call, so meshes from a previous metafile are not
        // kept.
        meshTable = new Hashtable();
        projectedMeshes = new LinkedList();

        while (iter.hasNext()) {
            String meshName = (String)iter.next();
            Mesh mesh = normalizeMesh(metafile.getMesh(meshName));

            projectedMeshes.add(mesh);
        }
    }

    protected void notifyDataChanged() {
        super.notifyDataChanged();
        // After the superclass reset, normals and lights derived from the old data are dropped as
        // well.
        meshTable = null;
        lights = null;
    }

    protected void paintLights(Graphics g) {
        // Lights are not drawn by this renderer.
        ;
    }

    //////////////////////////////////////////////////////////////
    //
    // Inner Classes
    //
    //////////////////////////////////////////////////////////////

    protected static class EdgeEntryEx extends EdgeEntry {
        /**
         * RGB values per polygon vertex; these are the same arrays the owning PolygonInfoEx holds,
         * not copies.
         */
        protected float[] startIntensity;
        protected float[] endIntensity;

        public EdgeEntryEx(Mesh.Polygon polygon, int startX, int startY, int endX, int endY,
                           float[] startI, float[] endI) {
            super(polygon, startX, startY, endX, endY);
            startIntensity = startI;
            endIntensity = endI;
        }

        public float[] getEndIntensity() {
            return endIntensity;
        }

        public float[] getStartIntensity() {
            return startIntensity;
        }
    }

    protected static class PolygonInfoEx extends PolygonInfo {
        protected float[][] intensities;
        protected MeshInfo meshInfo;

        protected PolygonInfoEx() {
            intensities = null;
        }

        /**
         * meshInfo and lights are set before the EdgeTableEx is built, because building it calls
         * getIntensity, which lights vertices using both.
         */
        public PolygonInfoEx(Mesh.Polygon polygon, MeshInfo meshInfo, List lights) {
            this.polygon = polygon;
            equation = new PlaneEquation(polygon);

            this.meshInfo = meshInfo;
            this.lights = lights;
            intensities = null;

            ET = new EdgeTableEx(this);
            AET = new ActiveEdgeTable();
        }

        /**
         * For each polygon vertex, sums over all lights an attenuated diffuse term (N·L floored at
         * 0) and specular term ((N·H)^n, zero when N·H is not positive), adds ambient, scales by
         * the base color in 0..1 and caps each channel at 1; row k matches the k-th verticesIndex
         * entry, not the mesh vertex index.
         */
        protected void calcIntensities() {
            Point3D[] vertices = polygon.getOwner().getVertices();
            final int[] verticesIndex = polygon.getVerticesIndex();
            intensities = new float[verticesIndex.length][3];
            final Color color = polygon.getColor();

            // Calculate view vector.
            Vector3D V = new Vector3D(0.0, 0.0, 1.0);
            float Cbr = (float)color.getRed() / 255, Cbg = (float)color.getGreen() / 255, Cbb = (float)color.getBlue() / 255;
            final RGBTriplet Ka = polygon.getKAmbient(), Kd = polygon.getKDiffuse(),
                             Ks = polygon.getKSpecular();
            final float n = polygon.getN();

            for (int k = 0; k < verticesIndex.length; k++ ) {
                // Get the normal vector of the current vertice.
                Vector3D N = meshInfo.getNormalVector(verticesIndex[k]);
                float lr = 0, lg = 0, lb = 0;

                for (Iterator iter = lights.iterator(); iter.hasNext();) {
                    Light light = (Light)iter.next();
                    Color Cl = light.getColor();
                    Point3D vertice = vertices[verticesIndex[k]];
                    Point3D pLight = light.getPosition();
                    double xp = vertice.x - pLight.x;
                    double yp = vertice.y - pLight.y;
                    double zp = vertice.z - pLight.z;
                    // L points from the light to the vertex; d2, their squared distance, feeds the
                    // attenuation polynomial.
                    Vector3D L = Vector3D.normalized(xp, yp, zp);
                    double d2 = xp * xp + yp * yp + zp * zp;
                    float fatt = (float)Math.max(1 / (FATT_C1 + FATT_C2 * Math.sqrt(d2) + FATT_C3 * d2), 1);
                    Vector3D H = Vector3D.add(L, V, true);
                    float NdotL = (float)Math.max(N.dot(L), 0);
                    double dot = N.dot(H);
                    float NdotH = dot > 0 ? (float)Math.pow(dot, n) : 0;
                    float lightR = (float)Cl.getRed() / 255, lightG = (float)Cl.getGreen() / 255, lightB = (float)Cl.getBlue() / 255;

                    lr += fatt * lightR * (Kd.R * NdotL + Ks.R * NdotH);
                    lg += fatt * lightG * (Kd.G * NdotL + Ks.G * NdotH);
                    lb += fatt * lightB * (Kd.B * NdotL + Ks.B * NdotH);
                }

                float r = lr + Ka.R * AMBIENT_RED, g = lg + Ka.G * AMBIENT_GREEN, b = lb + Ka.B * AMBIENT_BLUE;

                r = r * Cbr;
                g = g * Cbg;
                b = b * Cbb;

                intensities[k][0] = Math.min(r, 1.0f);
                intensities[k][1] = Math.min(g, 1.0f);
                intensities[k][2] = Math.min(b, 1.0f);
            }
        }

        public Color getColor() {
            return polygon.getColor();
        }

        /**
         * All vertex intensities are computed together on the first call and reused afterwards.
         */
        public float[] getIntensity(int index) {
            if (intensities == null) {
                calcIntensities();
            }

            return intensities[index];
        }
    }

    protected static class EdgeTableEx extends EdgeTable {
        protected PolygonInfoEx info;

        protected EdgeTableEx() {
            ;
        }

        public EdgeTableEx(PolygonInfoEx info) {
            this.info = info;

            Mesh.Polygon polygon = info.getPolygon();
            // Buckets cover the polygon's rounded y range before addPolygon files its edges.
            initBucket(roundCoord(polygon.getYMin()), roundCoord(polygon.getYMax()));
            addPolygon(polygon);
        }

        protected void addEdge(Mesh.Polygon polygon, int startX, int startY, int endX, int endY,
                               int indexStart, int indexEnd, int nextY) {
            EdgeEntryEx entry;

            // When nextY lies past endY the polygon continues monotonically through that vertex,
            // so the edge stops one row short and the shared row is counted once, by the next
            // edge; e.g. an edge from y 2 to 5 with nextY 8 is stored as 2 to 4.
            if (endY < nextY) {
                entry = new EdgeEntryEx(polygon, startX, startY, endX, endY - 1, info.getIntensity(indexStart),
                                        info.getIntensity(indexEnd));
            } else {
                entry = new EdgeEntryEx(polygon, startX, startY, endX, endY, info.getIntensity(indexStart),
                                        info.getIntensity(indexEnd));
            }

            // Entries are filed under their lower y, and a bucket is created on first use.
            EdgeBucket bucket = getBucket(startY);

            if (bucket == null) {
                bucket = new EdgeBucket();
                setBucket(startY, bucket);
            }

            bucket.add(entry);
        }

        protected void addPolygon(Mesh.Polygon polygon) {
            Point3D[] vertices = polygon.getOwner().getVertices();
            final int[] verticesIndex = polygon.getVerticesIndex();
            final int size = verticesIndex.length;
            // The walk starts with the closing edge from the last vertex to the first, so yNext
            // begins as the y of the vertex before the last.
            int yNext = roundCoord(vertices[verticesIndex[size - 2]].y);
            int lastIndex = size - 1;
            Point3D beginPoint = vertices[verticesIndex[lastIndex]];
            Point3D endPoint;

            for (int index = 0; index < size; index++) {
                endPoint = vertices[verticesIndex[index]];

                // Edges that are horizontal after rounding are skipped; they add no crossings.
                if (roundCoord(beginPoint.y) != roundCoord(endPoint.y)) {
                    // edge is not horizontal
                    if (roundCoord(beginPoint.y) < roundCoord(endPoint.y)) {
                        addEdge(polygon, roundCoord(beginPoint.x), roundCoord(beginPoint.y),
                                roundCoord(endPoint.x), roundCoord(endPoint.y), lastIndex, index, yNext(index,
                                vertices, verticesIndex));
                    } else {
                        // A descending edge is stored from its lower end too, with intensity
                        // indices swapped, and the vertex before beginPoint decides the
                        // shortening.
                        addEdge(polygon, roundCoord(endPoint.x), roundCoord(endPoint.y),
                                roundCoord(beginPoint.x), roundCoord(beginPoint.y), index, lastIndex, yNext);
                    }
                }

                yNext = roundCoord(beginPoint.y);
                beginPoint = endPoint;
                lastIndex = index;
            }
        }
    }

    protected static class MeshInfo {
        protected Vector3D[] normalVectors;
        protected Mesh mesh;

        public MeshInfo(Mesh mesh) {
            this.mesh = mesh;

            calcVertices();
        }

        /**
         * Each vertex normal sums the plane normals of the polygons that list it, once per polygon
         * thanks to the break, divides by the sum of their lengths and normalizes; e.g. (0,0,2)
         * and (1,0,0) give (1/3, 0, 2/3) before normalizing. A vertex in no polygon gets 0/0, i.e.
         * NaN components. Every polygon is scanned for every vertex.
         */
        protected void calcVertices() {
            Point3D[] vertices = mesh.getVertices();
            normalVectors = new Vector3D[vertices.length];
            Mesh.Polygon[] polygons = mesh.getPolygons();
            List normals = new LinkedList();

            for (int i = 0; i < vertices.length; i++) {
                normals.clear();

                // Determine which polygons should be included.
                for (int j = 0; j < polygons.length; j++) {
                    int[] verticesIndex = polygons[j].getVerticesIndex();

                    for (int k = 0; k < verticesIndex.length; k++) {
                        if (verticesIndex[k] == i) {
                            normals.add(polygons[j].getEquation().getNormalVector());
                            break;
                        }
                    }
                }

                double x = 0, y = 0, z = 0, sum = 0;

                for (Iterator iter = normals.iterator(); iter.hasNext();) {
                    final Vector3D v = (Vector3D)iter.next();
                    x += v.getX();
                    y += v.getY();
                    z += v.getZ();
                    sum += v.norm();
                }

                normalVectors[i] = Vector3D.normalized(x / sum, y / sum, z / sum);
            }
        }

        public Vector3D getNormalVector(int index) {
            return normalVectors[index];
        }
    }
}
