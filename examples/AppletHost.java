/*
 * The host's part of an applet viewer, for running MeshDemoApplet here, where no applet viewer
 * runs. It creates the applet, answers its parameters from the command line
 * (meshname0=Cube meshfile0=cube.txt ...) with this examples folder as the code base, prints the
 * status text that the applet shows, puts the applet into a window and calls init() and start().
 *
 * From the project folder, after the build:
 *   java -cp target/meshdemo.jar examples/AppletHost.java meshname0=Cube meshfile0=cube.txt
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

@SuppressWarnings("removal")
public class AppletHost {
    public static void main(String[] args) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            params.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        URL codeBase = new File("examples").toURI().toURL();
        // Of the context, only showStatus is used by the applet.
        AppletContext context = (AppletContext)Proxy.newProxyInstance(AppletContext.class.getClassLoader(),
                new Class<?>[] { AppletContext.class }, (proxy, method, methodArgs) -> {
                    if (method.getName().equals("showStatus")) {
                        System.out.println(methodArgs[0]);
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

        JFrame frame = new JFrame(applet.getAppletInfo());
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(applet);
        applet.init();
        applet.start();
        frame.setSize(600, 450);
        frame.setVisible(true);
    }
}
