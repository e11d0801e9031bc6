/*
 * Tests reading a metafile through ErioMetafile2. The first test reads a header, a TRANSFORMATION,
 * two COORSYS records and a MESH, then checks the window, both modes, the view plane, the system
 * tree and the mesh's system. The second test reads broken texts and expects each IOException
 * message to start with the number of the line where reading stopped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.StringReader;

import Jama.Matrix;

import org.junit.Test;

/**
 * Job 4: reading a metafile.
 */
public class ErioMetafileTest {
    private static final String HEADER = "-200 200 -150 150\n1 2 3\n0 1 0\n0 0 1\n2 3\n";

    private static ErioMetafile2 read(String text) throws IOException {
        ErioMetafile2 metafile = new ErioMetafile2();
        metafile.read(new StringReader(text));
        return metafile;
    }

    @Test
    public void readsTheHeaderTheCoorSysTreeAndAMeshInItsSystem() throws IOException {
        // Box hangs from RealWorld with Shift's matrix, whose last column moves points by (5, 6,
        // 7). Lid names no transformation, and the "Lid 3 1" line places Tri in Lid.
        ErioMetafile2 metafile = read(HEADER
                + "Shift TRANSFORMATION\n1 0 0 5\n0 1 0 6\n0 0 1 7\n0 0 0 1\n"
                + "Box COORSYS\nRealWorld Shift\nLid COORSYS\nBox\n"
                + "Tri MESH\nLid 3 1\n0 0 0\n1 0 0\n0 1 0\n3 0 1 2 red\nEND\n");
        WindowBoundaries b = metafile.getWindowBoundaries();
        assertEquals("-200 200 -150 150", b.xmin + " " + b.xmax + " " + b.ymin + " " + b.ymax);
        assertEquals(Metafile.VIEWMODE_PARALLEL, metafile.getViewMode());
        assertEquals(Metafile.RENDERMODE_GOURAUD, metafile.getRenderMode());
        // The view plane takes the VRP to the origin of the view.
        Point3D vrp = new Point3D(metafile.getViewPlane().getForwardMatrix().times(new Vector3D(1, 2, 3)));
        assertEquals(0, Math.abs(vrp.x) + Math.abs(vrp.y) + Math.abs(vrp.z), 1e-9);

        CoorSys realWorld = metafile.getCoorSys("RealWorld");
        CoorSys box = metafile.getCoorSys("Box");
        CoorSys lid = metafile.getCoorSys("Lid");
        assertNull(realWorld.getParent());
        assertSame(realWorld, box.getParent());
        assertSame(box, lid.getParent());
        // Row 2, column 3 holds Shift's z move of 7, so the rows were read in file order.
        assertEquals(7, box.getForwardMatrix().get(2, 3), 0);
        // The Frobenius norm of the difference is 0 only when Lid kept the identity exactly.
        assertEquals(0, lid.getForwardMatrix().minus(Matrix.identity(4, 4)).normF(), 0);
        assertSame(lid, metafile.getMesh("Tri").getCoorSys());
    }

    private static void assertFails(String text, String start) {
        try {
            read(text);
            fail("read: " + text);
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(start));
        }
    }

    @Test
    public void errorsNameTheirLine() {
        assertFails("-200 200 -150\n", "Line 1: ");
        assertFails("-200 200 -150 150\n0 0 0\n", "Line 2: Unexpected end");
        assertFails(HEADER.replace("1 2 3", "1 x 3"), "Line 2: ");
        assertFails(HEADER + "T TRANSFORMATION\n1 0 0 0\n0 1 0\n", "Line 8: ");
        assertFails(HEADER + "Box COORSYS\nNowhere\nEND\n", "Line 7: unknown coordinate system");
        assertFails(HEADER + "Box COORSYS\nRealWorld Nothing\nEND\n", "Line 7: unknown transformation");
        assertFails(HEADER + "Box COORSYS\n\nEND\n", "Line 7: ");
        assertFails(HEADER + "Lamp LIGHT\n", "Line 6: Unexpected end");
        assertFails(HEADER + "Lamp LIGHT\n0 0 x white\nEND\n", "Line 7: invalid number");
        assertFails(HEADER + "Tri MESH\n3 1\n0 0 0\n1 0 0\n0 1 0\n3 0 1 2 #f00\nEND\n", "Line 11: invalid number");
    }
}
