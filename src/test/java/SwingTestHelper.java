import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Scenes, component lookup, painting and dialog waits shared by the Swing tests. Scenes have a
 * 200 by 200 window, so world point (x, y) is pixel (100 + x, 100 - y).
 */
class SwingTestHelper {
    /** A parallel view with a white light before the scene, then the given records. */
    static String scene(int renderMode, String records) {
        return "-100 100 -100 100\n0 0 0\n0 1 0\n0 0 1\n2 " + renderMode + "\n"
                + "Lamp LIGHT\n0 0 300 white\n" + records + "END\n";
    }

    /** A white 40 by 40 square at z = 0 with its lower left corner at (x, y), facing the light. */
    static String square(String name, String coorSys, int x, int y) {
        return name + " MESH\n" + coorSys + " 4 1\n" + x + " " + y + " 0\n" + (x + 40) + " " + y + " 0\n"
                + (x + 40) + " " + (y + 40) + " 0\n" + x + " " + (y + 40) + " 0\n4 0 1 2 3 white\n";
    }

    static File write(String text) throws Exception {
        File file = File.createTempFile("scene", ".txt");
        file.deleteOnExit();
        Files.writeString(file.toPath(), text);
        return file;
    }

    static void onEdt(Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
    }

    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container)c, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first button with this text, in layout order. */
    static AbstractButton button(Container root, String text) {
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    static void click(Container root, String text) throws Exception {
        AbstractButton b = button(root, text);
        onEdt(b::doClick);
    }

    static BufferedImage paint(Component c) throws Exception {
        BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        onEdt(() -> c.paint(image.getGraphics()));
        return image;
    }

    static int red(BufferedImage image, int x, int y) {
        return image.getRGB(100 + x, 100 - y) >> 16 & 0xff;
    }

    /** Drawn by the scene: the grid has no red, a lit or wireframe mesh has much. */
    static boolean drawn(BufferedImage image, int x, int y) {
        return red(image, x, y) > 100;
    }

    /** The world x of the leftmost drawn pixel on row y. */
    static int leftEdge(BufferedImage image, int y) {
        for (int x = -100; x < 100; x++) {
            if (drawn(image, x, y)) {
                return x;
            }
        }
        return Integer.MAX_VALUE;
    }

    static <T> T waitFor(Supplier<T> probe) throws Exception {
        for (int i = 0; i < 200; i++) {
            T found = probe.get();
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** The showing dialog that passes the test. */
    static JDialog dialog(Predicate<JDialog> test) throws Exception {
        return waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && test.test((JDialog)w)) {
                    return (JDialog)w;
                }
            }
            return null;
        });
    }

    /** The panel that MeshDemo draws on. */
    static Component canvas(Container root) {
        return find(root, Component.class, c -> c.getClass().getSimpleName().equals("DrawingPanel"));
    }

    static void disposeAll() throws Exception {
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }
}
