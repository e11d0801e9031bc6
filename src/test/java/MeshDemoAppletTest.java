/*
 * Runs MeshDemoApplet in a JFrame under a stub and a proxy context built here. The stub serves
 * parameters from a map, and the context collects status texts in a list. The test checks that
 * init builds the Mesh menu from meshnameN/meshfileN pairs, that an entry loads and draws its
 * file, and that an entry whose file is missing raises an error dialog.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Job 9: the applet under a stub of this test's own that answers its parameters.
 */
@SuppressWarnings("removal")
public class MeshDemoAppletTest extends SwingTestHelper {
    @After
    public void tearDown() throws Exception {
        disposeAll();
    }

    @Test
    public void initBuildsTheMeshMenuAndItsEntriesLoadTheirFiles() throws Exception {
        // The scene's temp folder becomes the code base, so the bare file name resolves against
        // it, as the URL check below expects.
        File file = write(scene(1, square("Square", "RealWorld", 20, 20)));
        // The pairs are a real file, a file that does not exist and an unknown URL scheme. Only
        // the first two are expected as menu entries, and the third is expected to report "Bad
        // URL: ".
        Map<String, String> params = Map.of(
                "meshname0", "Square", "meshfile0", file.getName(),
                "meshname1", "Missing", "meshfile1", "missing.txt",
                "meshname2", "Bad", "meshfile2", "nosuchscheme:x");
        URL codeBase = file.getParentFile().toURI().toURL();
        List<String> statuses = new ArrayList<>();
        // Every proxy call returns null. showStatus also appends its text, so statuses.get(0) is
        // the first status the applet showed.
        AppletContext context = (AppletContext)Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { AppletContext.class }, (proxy, method, args) -> {
                    if (method.getName().equals("showStatus")) {
                        statuses.add((String)args[0]);
                    }
                    return null;
                });
        MeshDemoApplet applet = new MeshDemoApplet();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return codeBase; }
            public URL getCodeBase() { return codeBase; }
            public String getParameter(String name) { return params.get(name); }
            public AppletContext getAppletContext() { return context; }
            public void appletResize(int width, int height) { }
        });
        JFrame frame = new JFrame();
        frame.getContentPane().add(applet);
        // invokeAndWait runs init on the EDT and returns only when init is done, so the menu
        // exists before the checks below.
        onEdt(applet::init);
        frame.setSize(600, 400);
        frame.setVisible(true);

        JMenu menu = applet.getJMenuBar().getMenu(0);
        assertEquals("Mesh", menu.getText());
        assertEquals(2, menu.getItemCount());
        assertEquals("Square", menu.getItem(0).getText());
        assertEquals("Missing", menu.getItem(1).getText());
        assertTrue(statuses.get(0).startsWith("Bad URL: "));

        JMenuItem square = menu.getItem(0);
        onEdt(square::doClick);
        JLabel status = find(applet.getContentPane(), JLabel.class, l -> l.getText().startsWith("URL loaded: "));
        assertEquals("URL loaded: " + new URL(codeBase, file.getName()), status.getText());
        // The square's lower left corner is at (20, 20), so on row 40 the first drawn pixel should
        // be at world x 20, give or take one.
        assertEquals(20, leftEdge(paint(canvas(applet)), 40), 1);

        // invokeLater is used because the error is a modal dialog. Showing it blocks the click,
        // which would hang invokeAndWait, so dialog() polls for the dialog instead.
        SwingUtilities.invokeLater(menu.getItem(1)::doClick);
        JDialog error = dialog(d -> find(d.getContentPane(), JOptionPane.class,
                p -> p.getMessage().toString().startsWith("Error loading mesh: ")) != null);
        // Hiding the modal dialog lets the blocked click return.
        onEdt(() -> error.setVisible(false));
    }
}
