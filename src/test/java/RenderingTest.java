/*
 * Reads scenes from text, has a renderer paint them into a 200 by 200 image, and checks pixels
 * through the world-to-pixel mapping of SwingTestHelper. The tests also cover the light's stored
 * position after render, perspective, polygon normals, Mesh.clone, flat shading, Phong's window
 * edge and vertex normals, and where a camera rotation pivots.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;

/**
 * Jobs 5 and 6: what the renderers and the camera make of a scene.
 */
public class RenderingTest extends SwingTestHelper {
    private static Metafile read(String text) throws IOException {
        Metafile metafile = new ErioMetafile2();
        metafile.read(new StringReader(text));
        return metafile;
    }

    /**
     * Each renderer is built with null and paints straight onto the image's Graphics, with no
     * component shown.
     */
    private static BufferedImage draw(Renderer renderer, String text) throws IOException {
        renderer.setMetafile(read(text));
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        renderer.paint(image.createGraphics());
        return image;
    }

    @Test
    public void drawingLeavesTheLightWhereTheFilePutIt() throws IOException {
        // The replacement turns the VRP line "0 0 0" into "5 5 5", so the view transform is no
        // longer the identity. The light read from the file must still be at (0, 0, 300) after
        // render.
        Metafile metafile = read(scene(2, square("Square", "RealWorld", 20, 20)).replace("\n0 0 0\n", "\n5 5 5\n"));
        Renderer renderer = new GouraudRenderer(null);
        renderer.setMetafile(metafile);
        renderer.render();
        Point3D light = metafile.getLight("Lamp").getPosition();
        assertEquals("0.0 0.0 300.0", light.x + " " + light.y + " " + light.z);
    }

    @Test
    public void perspectiveShrinksWithDistance() throws IOException {
        // The window gives a projection distance of (200 + 200) / 4 = 100, so z = 200 halves x.
        String text = scene(1, "Square MESH\n4 1\n20 20 200\n60 20 200\n60 60 200\n20 60 200\n4 0 1 2 3 white\n")
                .replace("\n2 1\n", "\n1 1\n");
        // The header's "2 1" becomes "1 1", which sets view mode 1. At z = 200 both x and y are
        // halved, so x 20 maps to 10 and y 20 to 60 maps to 10 to 30, which puts row 15 inside the
        // square.
        assertEquals(10, leftEdge(draw(new WireframeRenderer(null), text), 15), 1);
    }

    @Test
    public void aPolygonsNormalDoesNotDependOnItsDistance() {
        // At each depth the normal must be exactly (0, 0, -1) with a last coordinate of 1, so the
        // square's distance does not scale it.
        for (double z : new double[] { 0, 50, 300 }) {
            Mesh mesh = new Mesh("Square");
            mesh.setVertices(new Point3D[] { new Point3D(-50, -50, z), new Point3D(50, -50, z),
                new Point3D(50, 50, z), new Point3D(-50, 50, z) });
            Vector3D normal = new PlaneEquation(new Mesh.Polygon(mesh, new int[] { 0, 1, 2, 3 })).getNormalVector();
            assertEquals("z = " + z, "Vector3D [0.0 0.0 -1.0 1.0]", normal.toString());
        }
    }

    @Test
    public void aMeshCloneHasVerticesOfItsOwn() {
        Mesh mesh = new Mesh("Point");
        mesh.setVertices(new Point3D[] { new Point3D(1, 2, 3) });
        ((Mesh) mesh.clone()).getVertices()[0].x = 9;
        assertEquals(1, mesh.getVertices()[0].x, 0);
    }

    @Test
    public void flatShadingDimsAFaceTurnedFromTheLight() throws IOException {
        // Turned's right edge lies 300 back, so its face tilts away from the light at (0, 0, 300).
        // Flat shading should then give it less red than Facing.
        String text = scene(2, square("Facing", "RealWorld", 20, 20)
                + "Turned MESH\n4 1\n-80 20 0\n-40 20 -300\n-40 60 -300\n-80 60 0\n4 0 1 2 3 white\n");
        BufferedImage image = draw(new FlatRenderer(null), text);
        assertTrue(red(image, -60, 40) < red(image, 40, 40));
    }

    @Test
    public void phongLightsTheFaceThatGouraudLights() throws IOException {
        String text = scene(4, square("Square", "RealWorld", 20, 20));
        assertTrue(drawn(draw(new GouraudRenderer(null), text), 40, 40));
        assertTrue(drawn(draw(new PhongRenderer(null), text), 40, 40));
    }

    @Test
    public void phongDrawsWhatIsInsideTheWindowOfASpanThatCrossesItsEdge() throws IOException {
        // The square runs from x -110 to -70, so each span starts 10 pixels left of the window
        // edge at -100. Pixel -90 is inside the window and must still be drawn.
        assertTrue(drawn(draw(new PhongRenderer(null), scene(4, square("Square", "RealWorld", -110, 20))), -90, 40));
    }

    @Test
    public void phongTakesTheNormalsOfThePolygonsOwnVertices() throws IOException {
        // Vertices 0 to 3 belong to a square turned away from the light, 4 to 7 to a lit one.
        String text = scene(4, "Two MESH\n8 2\n-80 20 0\n-80 60 0\n-40 60 0\n-40 20 0\n"
                + "20 20 0\n60 20 0\n60 60 0\n20 60 0\n4 0 1 2 3 white\n4 4 5 6 7 white\n");
        // Only the lit square at (40, 40) is checked. If its vertex normals came from vertices 0
        // to 3, it would be shaded as the turned-away square.
        assertTrue(drawn(draw(new PhongRenderer(null), text), 40, 40));
    }

    @Test
    public void aCameraRotationAfterAMoveTurnsAboutTheCentreOfTheView() throws IOException {
        Metafile metafile = read(scene(1, ""));
        Renderer renderer = new Renderer(null);
        renderer.setMetafile(metafile);
        // The camera moves 50 along x, then turns 90 degrees about y. The world origin must stay
        // 50 units from the view origin in the x-z plane.
        renderer.moveCamera(50, 0, 0);
        renderer.rotateCameraY(90);
        Point3D origin = new Point3D(metafile.getViewPlane().getForwardMatrix().times(new Vector3D(0, 0, 0)));
        assertEquals(50, Math.hypot(origin.x, origin.z), 1e-9);
    }
}
