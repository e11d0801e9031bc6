/*
 * Offers the meshes named in the applet parameters in a Mesh menu and shows the chosen one in a
 * MeshDemo component. init reads meshname0/meshfile0, meshname1/meshfile1 and so on, resolves each
 * file against the code base and maps the new menu item to that URL. actionPerformed looks up the
 * clicked item and loadMesh streams its file into the demo. main hands its arguments to
 * MeshDemo.main.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JApplet;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * MeshDemoApplet is a GUI that offers the meshes listed in its parameters
 * in a menu and shows the selected one.
 */
public final class MeshDemoApplet extends JApplet implements ActionListener {
    private Map meshes;
    private MeshDemo demo = new MeshDemo();

    public static final String PARAM_MESHNAME_PREFIX = "meshname";
    public static final String PARAM_MESHFILE_PREFIX = "meshfile";

    /**
     * Constructor.
     */
    public MeshDemoApplet() {
        // Keyed by menu item, with the resolved mesh file URL as value.
        meshes = new Hashtable();
        getContentPane().removeAll();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(demo, BorderLayout.CENTER);
    }

    /**
     * Implements ActionListener.
     */
    public void actionPerformed(ActionEvent ev) {
        Object source = ev.getSource();

        if (source instanceof JMenuItem) {
            // Items are registered only in init, each together with its URL, so the lookup finds
            // the file for the clicked entry.
            loadMesh((URL)meshes.get(source));
        }
    }

    /**
     * Implements Applet.getAppletInfo().
     *
     * @return Information string about this applet.
     */
    public String getAppletInfo() {
        return demo.getInfo();
    }

    /**
     * Implements Applet.getParameterInfo().
     *
     * @return Parameters supported by this applet.
     */
    public String[][] getParameterInfo() {
        return new String[][] {
            { "meshname(n)", "String", "the name of the mesh. The parameter is appended by an integer starting from 0" },
            { "meshfile(n)", "String", "the URL of the corresponding mesh file" }
        };
    }

    /**
     * Implements Applet.init().
     */
    public void init() {
        JMenuBar menuBar = new JMenuBar();
        JMenu menu = new JMenu("Mesh");
        String meshName;
        String meshFile;

        setJMenuBar(menuBar);
        menuBar.add(menu);

        URL url = null;
        int i = 0;

        // Indices are read from 0 upward and the loop ends at the first index missing either
        // parameter; with only meshname0, meshfile0 and meshname1 set, one item appears, and pairs
        // after a gap are ignored.
        while (true) {
            meshName = getParameter(PARAM_MESHNAME_PREFIX + i);
            meshFile = getParameter(PARAM_MESHFILE_PREFIX + i);

            if (meshName == null || meshFile == null) {
                break;
            }

            try {
                // Relative file names resolve against the code base; a malformed one adds no item
                // but the index still advances.
                url = new URL(getCodeBase(), meshFile);
                JMenuItem item = new JMenuItem(meshName);
                item.addActionListener(this);
                menu.add(item);
                meshes.put(item, url);
            } catch (MalformedURLException e) {
                String s = "Bad URL: " + e;
                System.err.println(s);
                System.err.println(e);
                showStatus(s);
            }

            i++;
        }
    }

    /**
     * Load the mesh from the given URL.
     *
     * @param meshUrl The URL to a valid mesh file.
     */
    public void loadMesh(URL meshUrl) {
        try {
            showStatus("Loading: " + meshUrl);
            // The mesh is read through a character reader over the URL's stream.
            demo.doLoad(new InputStreamReader(meshUrl.openStream()));
            demo.setStatus("URL loaded: " + meshUrl);
            validate();
            repaint();
            showStatus("Mesh loaded.");
        } catch (IOException e) {
            e.printStackTrace();
            // The dialog shows the message with the exception text as its title.
            JOptionPane.showMessageDialog(this, "Error loading mesh: " + meshUrl,
                                          e.toString(), JOptionPane.ERROR_MESSAGE);
            showStatus("Error loading mesh: " + meshUrl);
        }
    }

    public static void main(String[] argv) throws IOException {
        MeshDemo.main(argv);
    }
}
