/*
 * Drives MeshDemo the way a user starts it. start writes a scene file, passes its path to main,
 * and takes the showing JFrame and the MeshDemo inside it. Each test then clicks buttons, menu
 * items or keys on the EDT. It checks the status label, the dialogs and the painted canvas, using
 * leftEdge and drawn in world coordinates. tearDown disposes every window, so the next start finds
 * only its own frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

/**
 * The jobs of the MeshDemo window, each through MeshDemo.main as a user starts it.
 */
public class MeshDemoTest extends SwingTestHelper {
    /**
     * A 40 by 40 square from (20, 20) to (60, 60), so rows 20 to 60 begin at world x 20.
     */
    private static final String SQUARE = square("Square", "RealWorld", 20, 20);

    private JFrame frame;
    private MeshDemo demo;

    @After
    public void tearDown() throws Exception {
        disposeAll();
    }

    /** Starts MeshDemo on a metafile with these records, as its main does. */
    private void start(String records) throws Exception {
        MeshDemo.main(new String[] { write(scene(1, records)).getPath() });
        // Frames left by earlier tests are disposed and no longer showing. The loop keeps the last
        // showing JFrame it finds.
        for (Frame f : Frame.getFrames()) {
            if (f.isShowing() && f instanceof JFrame) {
                frame = (JFrame)f;
            }
        }
        // MeshDemo is itself a component inside the frame's content pane, so the tree is searched
        // for the first one.
        demo = find(frame.getContentPane(), MeshDemo.class, d -> true);
    }

    private Component canvas() {
        return canvas(demo);
    }

    private String status() {
        // Only a label whose parent is demo itself counts. This skips labels inside nested panels,
        // such as the Translate and Rotate captions.
        return find(demo, JLabel.class, l -> l.getParent() == demo).getText();
    }

    // Job 1
    @Test
    public void startDrawsTheFileNamedOnTheCommandLine() throws Exception {
        // main prints a banner to System.out. The stream is swapped to capture it and restored in
        // finally, even if start throws.
        PrintStream out = System.out;
        ByteArrayOutputStream banner = new ByteArrayOutputStream();
        System.setOut(new PrintStream(banner));
        try {
            start(SQUARE);
        } finally {
            System.setOut(out);
        }
        assertTrue(banner.toString().startsWith("MeshDemo version 1.0"));
        assertEquals(demo.getInfo(), frame.getTitle());
        // The name comes from createTempFile with prefix "scene" and suffix ".txt".
        assertTrue(status().matches("File loaded: scene.*\\.txt"));
        assertTrue(button(demo, "Reload").isVisible());
        BufferedImage image = paint(canvas());
        assertEquals(20, leftEdge(image, 40), 1);
    }

    private JFileChooser openChooser() throws Exception {
        JMenuItem open = frame.getJMenuBar().getMenu(0).getItem(0);
        assertEquals("Open", open.getText());
        // The Open menu item shows a modal chooser, so the click is queued with invokeLater and
        // dialog() waits for the chooser to appear.
        SwingUtilities.invokeLater(open::doClick);
        JDialog dialog = dialog(d -> find(d.getContentPane(), JFileChooser.class, c -> true) != null);
        return find(dialog.getContentPane(), JFileChooser.class, c -> true);
    }

    // Job 2
    @Test
    public void openCancelledAndOpenFailed() throws Exception {
        start(SQUARE);
        JFileChooser chooser = openChooser();
        assertEquals(new File(".").getCanonicalFile(), chooser.getCurrentDirectory().getCanonicalFile());
        onEdt(chooser::cancelSelection);
        // The status is set by the queued click once its modal call returns, which can be after
        // onEdt has come back, so it is polled.
        waitFor(() -> status().equals("Open cancelled.") ? true : null);

        File broken = write("-100 100 -100\n");
        JFileChooser chooser2 = openChooser();
        onEdt(() -> {
            chooser2.setSelectedFile(broken);
            chooser2.approveSelection();
        });
        JDialog error = dialog(d -> "Open File failed".equals(d.getTitle()));
        JOptionPane pane = find(error.getContentPane(), JOptionPane.class, p -> true);
        assertTrue(pane.getMessage().toString().contains("Line 1: "));
        assertEquals("Open file failed.", status());
        onEdt(() -> error.setVisible(false));
    }

    // Job 5
    @Test
    public void eachRenderModeDrawsTheMeshWhereItLies() throws Exception {
        start(SQUARE);
        for (int mode = 1; mode <= 5; mode++) {
            String text = scene(mode, SQUARE);
            onEdt(() -> {
                try {
                    // doLoad throws checked exceptions, which a Runnable cannot, so they are
                    // rethrown unchecked.
                    demo.doLoad(new StringReader(text));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            BufferedImage image = paint(canvas());
            assertEquals("mode " + mode, 20, leftEdge(image, 40), 1);
            // Modes 2 to 4 fill the lit square; 1 and an unknown mode draw its outline only.
            assertEquals("mode " + mode, mode >= 2 && mode <= 4, drawn(image, 40, 40));
            // World x -40 lies left of the square, so no mode may draw there.
            assertFalse("mode " + mode, drawn(image, -40, 40));
        }
    }

    // Job 6
    @Test
    public void cameraButtonAndKeyMoveTheDrawing() throws Exception {
        start(SQUARE);
        // The move amount field is found by its default text "10". After it is set to "ten", RIGHT
        // is still expected to shift the drawing by 10, from 20 to 30.
        JTextField move = find(demo, JTextField.class, f -> "10".equals(f.getText()));
        onEdt(() -> move.setText("ten"));
        click(demo, "RIGHT");
        assertEquals(30, leftEdge(paint(canvas()), 40), 1);

        Component canvas = canvas();
        // The key event is built by hand and passed straight to the canvas listeners, so keyboard
        // focus plays no part. One more step of 10 takes the edge from 30 to 40.
        KeyEvent right = new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
        onEdt(() -> {
            for (KeyListener l : canvas.getKeyListeners()) {
                l.keyPressed(right);
            }
        });
        assertEquals(40, leftEdge(paint(canvas()), 40), 1);
    }

    // Job 7
    @Test
    public void coorSysButtonsMoveOnlyTheSelectedSystem() throws Exception {
        // Box is an identity child of RealWorld. Boxed starts at (-80, 20) inside Box, and Free
        // starts at (20, 20) in RealWorld.
        start("Box COORSYS\nRealWorld\n" + square("Boxed", "Box", -80, 20) + square("Free", "RealWorld", 20, 20));
        JTree tree = find(demo, JTree.class, t -> true);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
        assertEquals("RealWorld", root.toString());
        // Selects the root's first child, Box, and the panel captions should then name it.
        onEdt(() -> tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode)root.getChildAt(0)).getPath())));
        assertNotNull(find(demo, JLabel.class, l -> "Translate Box".equals(l.getText())));
        assertNotNull(find(demo, JLabel.class, l -> "Rotate Box".equals(l.getText())));

        // Y+ lifts the boxed square off row 25, where the free square stays.
        click(demo, "Y+");
        // Row 25 now starts at Free's edge, 20, so Boxed has left that row. Row 65 lies above both
        // squares' starting tops at 60, and it now starts at -80, so Boxed has risen.
        BufferedImage image = paint(canvas());
        assertEquals(20, leftEdge(image, 25), 1);
        assertEquals(-80, leftEdge(image, 65), 1);

        // With no selection the captions read "(none)". X+ then moves nothing, so both edges must
        // stay where Y+ left them.
        onEdt(tree::clearSelection);
        assertNotNull(find(demo, JLabel.class, l -> "Translate (none)".equals(l.getText())));
        click(demo, "X+");
        image = paint(canvas());
        assertEquals(20, leftEdge(image, 25), 1);
        assertEquals(-80, leftEdge(image, 65), 1);
    }

    // Job 8
    @Test
    public void reloadUndoesMovesAndAboutOpens() throws Exception {
        start(SQUARE);
        click(demo, "RIGHT");
        // The default step of 10 moves the edge on row 50 from 20 to 30.
        assertEquals(30, leftEdge(paint(canvas()), 50), 1);
        click(demo, "Reload");
        // Reload reads the file again, which puts the edge back at 20.
        assertEquals(20, leftEdge(paint(canvas()), 40), 1);

        // About opens a modal dialog, so it is clicked with invokeLater and then awaited.
        SwingUtilities.invokeLater(button(demo, "About")::doClick);
        JDialog about = dialog(d -> "About MeshDemo".equals(d.getTitle()));
        onEdt(() -> about.setVisible(false));
    }
}
