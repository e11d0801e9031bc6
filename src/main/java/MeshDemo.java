/*
 * Shows a 3D mesh read from a metafile in a Swing panel and lets the user move and rotate the
 * camera and the named coordinate systems of the scene. main builds a frame with a File menu
 * around the panel and, if given a path as its first argument, loads that file at once. Loading
 * runs performFileOpen or performReload into doLoad, which parses the file, picks a Renderer
 * subclass by render mode, gives it to the drawing canvas and fills the coordinate-system tree.
 * Buttons and the Open item all go to actionPerformed, which reads the increment fields and the
 * tree selection, then calls a helper that forwards to the renderer and repaints. Key presses on
 * the canvas are turned into clicks on the matching buttons of the visible tab.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;

public final class MeshDemo extends JPanel implements ActionListener, TreeSelectionListener,KeyListener{
	
	/**
	 * Canvas whose whole drawing is done by the renderer that doLoad stores in it. It takes focus
	 * on a click because the key listener is registered on this panel alone, so keys only act once
	 * the canvas has been clicked.
	 */
	private static class DrawingPanel extends JPanel implements MouseListener{
		/**
		 * Set by doLoad to the same object as the outer renderer field, so painting and the move
		 * and rotate calls share one camera and scene state.
		 */
		public Renderer renderer;
		public DrawingPanel(){
			addMouseListener(this);
		}
		public boolean isFocusTraversable(){
			return true;
		}
		public void mouseClicked(MouseEvent e){
			requestFocus();
		}
		public void mouseReleased(MouseEvent e){}
		public void mousePressed(MouseEvent e){}
		public void mouseEntered(MouseEvent e){}
		public void mouseExited(MouseEvent e){}
		/**
		 * Before the first successful load there is no renderer, and the panel returns without
		 * drawing anything.
		 */
		public void paintComponent(Graphics g){
			if(renderer==null) 
				return;
			renderer.paint((Graphics2D)g);
		}
	}
	
	/**
	 * Path of the last file chosen in the dialog or given on the command line; Reload parses this
	 * same path again from disk.
	 */
	private File curFile;
	private WindowBoundaries windowBoundaries;
	/**
	 * Null until the first doLoad reaches its renderer switch; each camera and coordinate-system
	 * helper returns early while it is null.
	 */
	private Renderer renderer;
	
	//Components
	
	//<editor-fold defaultstate="collapsed" desc="Components">
	private JPanel pnCoorSys;
	/**
	 * Public so main can store the menu item here; actionPerformed knows an Open event only by
	 * comparing its source with this field.
	 */
	public JMenuItem mnFileOpen;
	private JTextField[][] txtCoorSysMatrix;
	private JTree treeCoorSys;
	private DefaultListModel lsmCoorSys;
	private JLabel lbCurCoorSysMatrix;
	
	//CoorSysTranslate
	private JTextField tfCoorSysMoveDelta;
	private JButton btCoorSysMoveDown;
	private JButton btCoorSysMoveUp;
	private JButton btCoorSysMoveLeft;
	private JButton btCoorSysMoveRight;
	private JButton btCoorSysMoveIn;
	private JButton btCoorSysMoveOut;
	
	//CoorSysRotate
	private javax.swing.JTextField tfCoorSysRotateDelta;
	private javax.swing.JButton btCoorSysRotateLeft;
	private javax.swing.JButton btCoorSysRotateRight;
	private javax.swing.JButton btCoorSysRotateUp;
	private javax.swing.JButton btCoorSysRotateDown;
	private javax.swing.JButton btCoorSysTiltLeft;
	private javax.swing.JButton btCoorSysTiltRight;
	
	private javax.swing.JLabel lbCoorSysTranslate;
	private javax.swing.JLabel lbCoorSysRotate;
	
	private javax.swing.JPanel pnCamera;
	private javax.swing.JTextField[] txtCameraVRP;
	private javax.swing.JTextField[] txtCameraVUP;
	private javax.swing.JTextField[] txtCameraVPN;
	private javax.swing.JPanel pnCameraPos;
	private javax.swing.JButton btCameraMoveUp;
	private javax.swing.JButton btCameraMoveDown;
	private javax.swing.JButton btCameraMoveLeft;
	private javax.swing.JButton btCameraMoveRight;
	private javax.swing.JButton btCameraMoveIn;
	private javax.swing.JButton btCameraMoveOut;
	private javax.swing.JTextField tfCameraMoveDelta;
	private javax.swing.JPanel pnCameraView;
	private javax.swing.JButton btCameraRotateUp;
	private javax.swing.JButton btCameraRotateDown;
	private javax.swing.JButton btCameraRotateLeft;
	private javax.swing.JButton btCameraRotateRight;
	private javax.swing.JButton btCameraTiltLeft;
	private javax.swing.JButton btCameraTiltRight;
	private javax.swing.JTextField tfCameraRotateDelta;
	
	private DrawingPanel canvas;
	private JTabbedPane rightTabs;
	private JLabel statusBar;
	
	//Right Toolbar
	private javax.swing.JToolBar toolBar;
	private javax.swing.JButton btRedraw;
	private javax.swing.JButton btReload;
	private javax.swing.JButton btAbout;
	
	//</editor-fold>
	
	public MeshDemo(){
		layoutComponents();
	}
	
	/**
	 * Runs for every button and for the Open item, whichever was used. All four increment fields
	 * are parsed on each event, and a field that is not a number keeps its fallback, so "abc" in
	 * the camera move field moves the camera by 10.
	 */
	public void actionPerformed(ActionEvent e){
		Object src=e.getSource();
		double CameraMoveDelta=10,CameraRotateDelta=15,CoorSysMoveDelta=10,CoorSysRotateDelta=10;
		String coorsys=null;
		try{
			CameraMoveDelta=Double.parseDouble(tfCameraMoveDelta.getText());
		}catch (NumberFormatException ex){
		}
		try{
			CameraRotateDelta=Double.parseDouble(tfCameraRotateDelta.getText());
		}catch (NumberFormatException ex){
		}
		try{
			CoorSysMoveDelta=Double.parseDouble(tfCoorSysMoveDelta.getText());
		}catch (NumberFormatException ex){
		}
		try{
			CoorSysRotateDelta=Double.parseDouble(tfCoorSysRotateDelta.getText());
		}catch (NumberFormatException ex){
		}
		// The coordinate system is named by the toString of the selected tree node. With nothing
		// selected the call yields null, the exception is caught and a null name is passed on to
		// the renderer.
		try{
			coorsys=treeCoorSys.getLastSelectedPathComponent().toString();
		}catch(NullPointerException ex){
		}catch(ArrayIndexOutOfBoundsException ex){
		}
		// Sources are matched by identity, so each button must be the exact object registered in
		// layoutComponents.
		if (src==btRedraw){
			System.gc();
			performRedraw();
		}else if (src==mnFileOpen && mnFileOpen!=null){
			performFileOpen();
			System.gc();
		}else if (src==btReload){
			performReload();
			System.gc();
		}else if (src==btAbout){
			performAbout();
		}
		else if (src==btCameraMoveLeft){
			moveCamera(-CameraMoveDelta,0,0);
		}else if (src==btCameraMoveRight){
			moveCamera(CameraMoveDelta,0,0);
		}else if (src==btCameraMoveUp){
			moveCamera(0,CameraMoveDelta,0);
		}else if (src==btCameraMoveDown){
			moveCamera(0,-CameraMoveDelta,0);
		}else if (src==btCameraMoveIn){
			moveCamera(0,0,CameraMoveDelta);
		}else if (src==btCameraMoveOut){
			moveCamera(0,0,-CameraMoveDelta);
		}
		else if (src==btCameraRotateLeft){
			rotateCameraY(CameraRotateDelta);
		}else if (src==btCameraRotateRight){
			rotateCameraY(-CameraRotateDelta);
		}else if (src==btCameraRotateUp){
			rotateCameraX(CameraRotateDelta);
		}else if (src==btCameraRotateDown){
			rotateCameraX(-CameraRotateDelta);
		}
		else if (src==btCameraTiltLeft){
			rotateCameraZ(-CameraRotateDelta);
		}
		else if (src==btCameraTiltRight){
			rotateCameraZ(CameraRotateDelta);
		}
		else if (src==btCoorSysMoveLeft){
			translateCoorSys(coorsys,-CoorSysMoveDelta,0,0);
		}else if (src==btCoorSysMoveRight){
			translateCoorSys(coorsys,CoorSysMoveDelta,0,0);
		}else if (src==btCoorSysMoveUp){
			translateCoorSys(coorsys,0,CoorSysMoveDelta,0);
		}else if (src==btCoorSysMoveDown){
			translateCoorSys(coorsys,0,-CoorSysMoveDelta,0);
		}else if (src==btCoorSysMoveIn){
			translateCoorSys(coorsys,0,0,-CoorSysMoveDelta);
		}else if (src==btCoorSysMoveOut){
			translateCoorSys(coorsys,0,0,CoorSysMoveDelta);
		}else if (src==btCoorSysRotateLeft){
			rotateCoorSysY(coorsys,-CoorSysRotateDelta);
		}else if (src==btCoorSysRotateRight){
			rotateCoorSysY(coorsys,CoorSysRotateDelta);
		}else if (src==btCoorSysRotateUp){
			rotateCoorSysX(coorsys,CoorSysRotateDelta);
		}else if (src==btCoorSysRotateDown){
			rotateCoorSysX(coorsys,-CoorSysRotateDelta);
		}else if (src==btCoorSysTiltLeft){
			rotateCoorSysZ(coorsys,CoorSysRotateDelta);
		}else if (src==btCoorSysTiltRight){
			rotateCoorSysZ(coorsys,-CoorSysRotateDelta);
		}
	}
	
	/**
	 * Relabels the Translate and Rotate groups with the selected node's name, or "(none)" when the
	 * selection is cleared.
	 */
	private void coorSys_valueChanged(){
		Object obj=treeCoorSys.getLastSelectedPathComponent();
		if (obj!=null){
			String name=obj.toString();
			displayCoorSys(name);
		}else displayCoorSys("(none)");
	}
	
	private void displayCoorSys(String coorSysName){
		lbCoorSysTranslate.setText("Translate "+coorSysName);
		lbCoorSysRotate.setText("Rotate "+coorSysName);
	}
	
	/**
	 * Parses a whole metafile from the reader and replaces the renderer, the canvas content and
	 * the tree. If read throws, the exception leaves before the switch, so the previous renderer
	 * and tree stay as they were.
	 */
	public void doLoad(Reader r)throws IOException{
		Metafile metaFile=new ErioMetafile2();
		// The reader is closed here, whether or not it parses, so callers need not close it.
		try{
			metaFile.read(r);
		}finally{
			r.close();
		}
		switch (metaFile.getRenderMode()){
				// An unknown render mode is reported, then falls through into the wireframe case, so
				// any value other than 2, 3 or 4 gives a wireframe renderer.
				default:
					System.err.println("Unknown render mode: "+metaFile.getRenderMode()+" defaulting to WIREFRAME.");
				case Metafile.RENDERMODE_WIREFRAME:
					renderer= new WireframeRenderer(canvas);
					break;
				case Metafile.RENDERMODE_FLAT:
					renderer= new FlatRenderer(canvas);
					break;
				case Metafile.RENDERMODE_GOURAUD:
					renderer= new GouraudRenderer(canvas);
					break;
				case Metafile.RENDERMODE_PHONG:
					renderer= new PhongRenderer(canvas);
					break;
		}
		// The metafile must be set before loadCoorSys, which reads the root coordinate system back
		// through renderer.getMetafile.
		renderer.setMetafile(metaFile);
		canvas.renderer=renderer;
		loadCoorSys();
		// The canvas takes the renderer's size as its size, minimum and preferred size, so the
		// surrounding scroll pane can scroll over the whole image; validate then lays the panel
		// out again.
		Dimension dim=renderer.getSize();
		canvas.setSize(dim);
		canvas.setMinimumSize(dim);
		canvas.setPreferredSize(dim);
		// Hidden while loading; performReload shows it again only after doLoad returns without an
		// exception.
		btReload.setVisible(false);
		System.gc();
		validate();
	}
	
	/**
	 * Used by main as the window title.
	 */
	public String getInfo(){
		return "MeshDemo(C) Jane Doe, 2001";
	}
	
	/**
	 * Keys act on whichever tab is showing, through doClick, so they use the same increment fields
	 * and code path as the buttons. Arrows move, Page Up and Page Down rotate about X, Home and
	 * End tilt. Any other key falls through to its character: '.' or '>' rotates right, ',' or '<'
	 * rotates left, '-' moves out and '+' moves in.
	 */
	public void keyPressed(KeyEvent evt){
		Component c=rightTabs.getSelectedComponent();
		if (c==pnCamera){
			switch (evt.getKeyCode()){
				case KeyEvent.VK_LEFT:
					btCameraMoveLeft.doClick();break;
				case KeyEvent.VK_RIGHT:
					btCameraMoveRight.doClick();break;
				case KeyEvent.VK_UP:
					btCameraMoveUp.doClick();break;
				case KeyEvent.VK_DOWN:
					btCameraMoveDown.doClick();break;
				case KeyEvent.VK_PAGE_UP:
					btCameraRotateUp.doClick();break;
				case KeyEvent.VK_PAGE_DOWN:
					btCameraRotateDown.doClick();break;
				case KeyEvent.VK_HOME:
					btCameraTiltLeft.doClick();break;
				case KeyEvent.VK_END:
					btCameraTiltRight.doClick();break;
				default:
					switch (evt.getKeyChar()){
						case '>':
						case '.':btCameraRotateRight.doClick();break;
						case ',':
						case '<':btCameraRotateLeft.doClick();break;
						case '-':btCameraMoveOut.doClick();break;
						case '+':btCameraMoveIn.doClick();break;
					}
			}
		}else if (c==pnCoorSys){
			switch (evt.getKeyCode()){
				case KeyEvent.VK_LEFT:
					btCoorSysMoveLeft.doClick();break;
				case KeyEvent.VK_RIGHT:
					btCoorSysMoveRight.doClick();break;
				case KeyEvent.VK_UP:
					btCoorSysMoveUp.doClick();break;
				case KeyEvent.VK_DOWN:
					btCoorSysMoveDown.doClick();break;
				case KeyEvent.VK_PAGE_UP:
					btCoorSysRotateUp.doClick();break;
				case KeyEvent.VK_PAGE_DOWN:
					btCoorSysRotateDown.doClick();break;
				case KeyEvent.VK_HOME:
					btCoorSysTiltLeft.doClick();break;
				case KeyEvent.VK_END:
					btCoorSysTiltRight.doClick();break;
				default:
					switch (evt.getKeyChar()){
						case '>':
						case '.':btCoorSysRotateRight.doClick();break;
						case ',':
						case '<':btCoorSysRotateLeft.doClick();break;
						case '-':btCoorSysMoveOut.doClick();break;
						case '+':btCoorSysMoveIn.doClick();break;
					}
			}
		}
	}
	
	public void keyReleased(KeyEvent evt){
	}
	
	public void keyTyped(KeyEvent evt){
	}
	
	/**
	 * Builds the Camera and CoorSys tabs and the Redraw, Reload and About bar on the right, the
	 * scrolled canvas in the centre and the status line below, then registers this object as
	 * listener. The Open menu item is not created here; main adds it.
	 */
	private void layoutComponents(){
		JPanel pn,pnPos,pnView;
		JPanel pnBtnPos,pnBtnView;
		
		//Right panel
		//<editor-fold defaultstate="collapsed" desc="Layout Right Panel">
		
		//CameraSetting Panel
		pn=pnCamera=new JPanel();
		pn.setLayout(new BorderLayout());
		
		JPanel pnScroll=new JPanel();
		// The camera controls sit in a vertical box inside a scroll pane, so they stay reachable
		// when the window is short.
		pnScroll.setLayout(new BoxLayout(pnScroll,BoxLayout.Y_AXIS));
		pn.add(new JScrollPane(pnScroll),BorderLayout.CENTER);
		pnScroll.add(pnView=new JPanel());
		pnView.setLayout(new BoxLayout(pnView,BoxLayout.Y_AXIS));
		
		pnView.add(pnCameraPos=pnPos=new JPanel());
		pnPos.setLayout(new BorderLayout());
		pnPos.add(new JLabel("Camera Position"),BorderLayout.NORTH);
		pnPos.add(pnBtnPos=new JPanel(),BorderLayout.CENTER);
		// Grid of two rows and three columns: IN, UP, OUT above LEFT, DOWN, RIGHT, which puts the
		// buttons in a cross.
		pnBtnPos.setLayout(new GridLayout(2,3,4,4));
		
		btCameraMoveUp=new JButton("UP");
		btCameraMoveDown=new JButton("DOWN");
		btCameraMoveLeft=new JButton("LEFT");
		btCameraMoveRight=new JButton("RIGHT");
		btCameraMoveIn=new JButton("IN");
		btCameraMoveOut=new JButton("OUT");
		pnBtnPos.add(btCameraMoveIn);
		pnBtnPos.add(btCameraMoveUp);
		pnBtnPos.add(btCameraMoveOut);
		pnBtnPos.add(btCameraMoveLeft);
		pnBtnPos.add(btCameraMoveDown);
		pnBtnPos.add(btCameraMoveRight);
		
		
		
		JPanel pn2=new JPanel();
		pn2.setLayout(new BoxLayout(pn2,BoxLayout.X_AXIS));
		pnPos.add(pn2,BorderLayout.SOUTH);
		pn2.add(new JLabel("Move increment:"));
		
		// The initial 10 equals actionPerformed's fallback when this field cannot be parsed.
		tfCameraMoveDelta=new JTextField("10");
		pn2.add(tfCameraMoveDelta);
		
		// Single-space label used only as a vertical gap between the position and view groups.
		pnView.add(new JLabel(" "));
		// The receiver is evaluated first, so the new view panel goes into the outer box
		pnView.add(pnCameraView=pnView=new JPanel());
		pnView.setLayout(new BorderLayout());
		pnView.add(new JLabel("Camera View"),BorderLayout.NORTH);
		pnView.add(pnBtnView=new JPanel(),BorderLayout.CENTER);
		// Same two-by-three grid: TILT L, UP, TILT R above LEFT, DOWN, RIGHT.
		pnBtnView.setLayout(new GridLayout(2,3,4,4));
		
		btCameraRotateLeft=new JButton("LEFT");
		btCameraRotateRight=new JButton("RIGHT");
		btCameraRotateUp=new JButton("UP");
		btCameraRotateDown=new JButton("DOWN");
		btCameraTiltLeft=new JButton("TILT L");
		btCameraTiltRight=new JButton("TILT R");
		pnBtnView.add(btCameraTiltLeft);
		pnBtnView.add(btCameraRotateUp);
		pnBtnView.add(btCameraTiltRight);
		pnBtnView.add(btCameraRotateLeft);
		pnBtnView.add(btCameraRotateDown);
		pnBtnView.add(btCameraRotateRight);
		
		JPanel pn3=new JPanel();
		pn3.setLayout(new BoxLayout(pn3,BoxLayout.X_AXIS));
		pnView.add(pn3,BorderLayout.SOUTH);
		pn3.add(new JLabel("Rotation angle"));
		
		// The initial 15 equals actionPerformed's fallback of 15 for the camera rotation.
		tfCameraRotateDelta=new JTextField("15");
		pn3.add(tfCameraRotateDelta);
		
		//CoorSys Setting Panel
		pn=pnCoorSys=new JPanel();
		pn.setLayout(new BorderLayout());
		
		// Starts with an empty tree; loadCoorSys swaps in a model built from the loaded scene.
		treeCoorSys=new JTree(new Vector());
		pn.add(new JScrollPane(treeCoorSys),BorderLayout.CENTER);
		pn2=new JPanel();
		pn2.setLayout(new BoxLayout(pn2,BoxLayout.Y_AXIS));
		{
			JPanel pn4=new JPanel();
			pn4.setLayout(new BorderLayout());
			pn4.add(lbCoorSysTranslate=new JLabel("Translate",JLabel.LEFT),BorderLayout.NORTH);
			pn4.add(pnBtnPos=new JPanel(),BorderLayout.CENTER);
			pnBtnPos.setLayout(new GridLayout(2,3,4,4));
			
			btCoorSysMoveLeft=new JButton("X-");
			btCoorSysMoveRight=new JButton("X+");
			btCoorSysMoveUp=new JButton("Y+");
			btCoorSysMoveDown=new JButton("Y-");
			btCoorSysMoveIn=new JButton("Z-");
			btCoorSysMoveOut=new JButton("Z+");
			pnBtnPos.add(btCoorSysMoveIn);
			pnBtnPos.add(btCoorSysMoveUp);
			pnBtnPos.add(btCoorSysMoveOut);
			pnBtnPos.add(btCoorSysMoveLeft);
			pnBtnPos.add(btCoorSysMoveDown);
			pnBtnPos.add(btCoorSysMoveRight);
			
			pn3=new JPanel();
			pn3.setLayout(new BorderLayout());
			pn4.add(pn3,BorderLayout.SOUTH);
			pn3.add(new JLabel("Translate delta"),BorderLayout.WEST);
			
			// The initial 10 equals the coordinate-system move fallback in actionPerformed.
			tfCoorSysMoveDelta=new JTextField("10");
			pn3.add(tfCoorSysMoveDelta,BorderLayout.CENTER);
			
			pn2.add(pn4);
			pn2.add(new JLabel(" "));
			
			pn4=new JPanel();
			pn4.setLayout(new BorderLayout());
			pn4.add(lbCoorSysRotate=new JLabel("Rotate",JLabel.LEFT),BorderLayout.NORTH);
			pn4.add(pnBtnView=new JPanel(),BorderLayout.CENTER);
			pnBtnView.setLayout(new GridLayout(2,3,4,4));
			
			btCoorSysRotateLeft=new JButton("Y\u00b0-");
			btCoorSysRotateRight=new JButton("Y\u00b0+");
			btCoorSysRotateUp=new JButton("X\u00b0+");
			btCoorSysRotateDown=new JButton("X\u00b0-");
			btCoorSysTiltLeft=new JButton("Z\u00b0+");
			btCoorSysTiltRight=new JButton("Z\u00b0-");
			pnBtnView.add(btCoorSysTiltLeft);
			pnBtnView.add(btCoorSysRotateUp);
			pnBtnView.add(btCoorSysTiltRight);
			pnBtnView.add(btCoorSysRotateLeft);
			pnBtnView.add(btCoorSysRotateDown);
			pnBtnView.add(btCoorSysRotateRight);
			
			pn3=new JPanel();
			pn3.setLayout(new BorderLayout());
			pn4.add(pn3,BorderLayout.SOUTH);
			pn3.add(new JLabel("Rotation angle"),BorderLayout.WEST);
			
			// This field starts at 15, but an unparsable entry makes actionPerformed use 10, so
			// clearing it turns the step from 15 to 10 degrees.
			tfCoorSysRotateDelta=new JTextField("15");
			pn3.add(tfCoorSysRotateDelta,BorderLayout.CENTER);
			
			pn2.add(pn4);
		}
		
		pn.add(pn2,BorderLayout.SOUTH);
		//</editor-fold>
		
		
		canvas=new DrawingPanel();
		statusBar=new JLabel("Ready");
		
		//<editor-fold defaultstate="collapsed" desc="Create Right Toolbar">
		btRedraw=new JButton("Redraw");
		btReload=new JButton("Reload");
		btAbout=new JButton("About");
		
		toolBar=new JToolBar();
		
		toolBar.add(btRedraw);
		toolBar.add(btReload);
		toolBar.add(btAbout);
		
		toolBar.setFloatable(false);
		//</editor-fold>
		
		rightTabs=new JTabbedPane(JTabbedPane.TOP);
		rightTabs.add("Camera",pnCamera);
		rightTabs.add("CoorSys",pnCoorSys);
		
		// A vertical tool bar holds the tabs and the button bar and sits on the east side of the
		// panel.
		JToolBar dumbToolBar=new JToolBar(JToolBar.VERTICAL);
		
		this.setLayout(new BorderLayout());
		this.add(new JScrollPane(canvas),BorderLayout.CENTER);
		pn=new JPanel();
		pn.setLayout(new BorderLayout());
		pn.add(rightTabs,BorderLayout.CENTER);
		pn.add(toolBar,BorderLayout.SOUTH);
		dumbToolBar.add(pn);
		this.add(dumbToolBar,BorderLayout.EAST);
		this.add(statusBar,BorderLayout.SOUTH);
		
		//Activate Listeners
		btRedraw.addActionListener(this);
		btReload.addActionListener(this);
		btAbout.addActionListener(this);
		// Keys are heard on the canvas only, which is why the canvas asks for focus when clicked.
		canvas.addKeyListener(this);
		treeCoorSys.addTreeSelectionListener(this);
		btCameraMoveUp.addActionListener(this);
		btCameraMoveDown.addActionListener(this);
		btCameraMoveLeft.addActionListener(this);
		btCameraMoveRight.addActionListener(this);
		btCameraMoveIn.addActionListener(this);
		btCameraMoveOut.addActionListener(this);
		btCameraRotateUp.addActionListener(this);
		btCameraRotateLeft.addActionListener(this);
		btCameraRotateRight.addActionListener(this);
		btCameraRotateDown.addActionListener(this);
		btCameraTiltLeft.addActionListener(this);
		btCameraTiltRight.addActionListener(this);
		btCoorSysMoveLeft.addActionListener(this);
		btCoorSysMoveRight.addActionListener(this);
		btCoorSysMoveUp.addActionListener(this);
		btCoorSysMoveDown.addActionListener(this);
		btCoorSysMoveIn.addActionListener(this);
		btCoorSysMoveOut.addActionListener(this);
		btCoorSysRotateUp.addActionListener(this);
		btCoorSysRotateDown.addActionListener(this);
		btCoorSysRotateLeft.addActionListener(this);
		btCoorSysRotateRight.addActionListener(this);
		btCoorSysTiltLeft.addActionListener(this);
		btCoorSysTiltRight.addActionListener(this);
		// Reload stays hidden until a file has loaded through performReload, since before that
		// there is no curFile to reload.
		btReload.setVisible(false);
	}
	
	/**
	 * Loads the coordinate system tree from the current metafile
	 */
	public void loadCoorSys(){
		// The CoorSys root is given straight to DefaultTreeModel, so it is the tree's node type,
		// and each node's toString is the name that actionPerformed sends to the renderer.
		CoorSys root=renderer.getMetafile().getCoorSys(Renderer.CS_REALWORLD);
		
		treeCoorSys.setModel(new DefaultTreeModel(root));
		treeCoorSys.setRootVisible(true);
	}
	/**
	 * Builds the frame and menu, shows them, then loads the first argument if one was given. A
	 * failed load only shows an error dialog and leaves an empty window.
	 */
	public static void main(String args[])throws IOException{
		int MainFormWidth=600,MainFormHeight=400;
		System.out.println("MeshDemo version 1.0, Copyright(C) 2001 Jane Doe <jane.doe@mail.example>\n"
		+"See the author's home page at http://jdoe.example/\n"
		+"MeshDemo is distributed under the terms of the Gnu General Public Licence\n"
		+"and comes with ABSOLUTELY NO WARRANTY.\n");
		final JFrame window=new JFrame();
		MeshDemo demo=new MeshDemo();
		JMenu fileMenu=new JMenu("File");
		JMenuItem openItem=new JMenuItem("Open");
		JMenuItem exitItem=new JMenuItem("Exit");
		JMenuBar mainMenu=new JMenuBar();
		// The demo becomes the Open item's listener and stores the item here, so its
		// actionPerformed can match the event by source.
		demo.mnFileOpen=openItem;
		
		
		window.setTitle(demo.getInfo());
		
		// Both the Exit item and closing the window end the whole JVM.
		ActionListener exitListener=new ActionListener(){
			public void actionPerformed(ActionEvent e){
				System.exit(0);
			}
		};
		window.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
						System.exit(0);
			}
		});
		exitItem.addActionListener(exitListener);
		openItem.addActionListener(demo);
		
		
		window.setJMenuBar(mainMenu);
		mainMenu.add(fileMenu);
		fileMenu.add(openItem);
		fileMenu.add(exitItem);
		fileMenu.setMnemonic('F');
		openItem.setMnemonic('O');
		exitItem.setMnemonic('X');
		
		window.getContentPane().add("Center",demo);
		Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the window for its fixed 600 by 400 size; on a 1280 by 1024 screen it is placed
		// at (340, 312).
		window.setLocation(screenSize.width/2-MainFormWidth/2,screenSize.height/2-MainFormHeight/2);
		
		window.setSize(MainFormWidth,MainFormHeight);
		window.setVisible(true); 
		
		if (args.length>0){
			demo.curFile=new File(args[0]);
			demo.performReload();
			System.gc();
		}
	}
	
	/**
	 * Each move and rotate helper below follows the same pattern: it does nothing until a file has
	 * loaded, then changes the renderer's state and schedules a repaint.
	 */
	public void moveCamera(double dx, double dy, double dz){
		if (renderer==null) return;
		renderer.moveCamera(dx, dy, dz);
		performRedraw();
	}
	
	public void performAbout(){
		JOptionPane.showMessageDialog(this, 
		"<html><font face='Dialog'><b>MeshDemo 1.0</b><br>Copyright(C) 2001 Jane Doe &lt;jane.doe@mail.example&gt;<br>You may copy this program freely under the terms of the<br>Gnu General Public Licence.</font></html>", 
		"About MeshDemo", JOptionPane.PLAIN_MESSAGE);
	}
	
	/**
	 * The chooser starts in the working directory. Cancelling only sets the status text and leaves
	 * curFile and the shown scene unchanged.
	 */
	public void performFileOpen(){
		JFileChooser dlg=new JFileChooser(".");
		dlg.setDialogTitle("Select metafile to display");
		if (dlg.showOpenDialog(this)==JFileChooser.APPROVE_OPTION){
			curFile=dlg.getSelectedFile();
			performReload();
		}else{
			setStatus("Open cancelled.");
		}
	}
	
	/**
	 * repaint only schedules painting; the canvas is drawn later on the event thread through
	 * DrawingPanel.paintComponent.
	 */
	public void performRedraw(){
		repaint();
	}
	
	/**
	 * Does nothing until a file has been chosen. A missing file throws from the FileReader
	 * constructor and is handled in the same catch as a parse error. doLoad closes the reader, so
	 * it is not closed here.
	 */
	public void performReload(){
		if (curFile==null) return;
		try{	
			Reader r=new FileReader(curFile);
			doLoad(r);
			setStatus("File loaded: "+curFile.getName());
			performRedraw();
			btReload.setVisible(true);
		}catch (IOException ex){
			// On failure the trace is printed, the status line and a dialog report it, and Reload
			// stays hidden if doLoad had already hidden it.
			ex.printStackTrace();
			setStatus("Open file failed.");
			JOptionPane.showMessageDialog(this,ex,"Open File failed",JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void rotateCameraX(double dx){
		if (renderer==null) return;
		renderer.rotateCameraX(dx);
		performRedraw();
	}
	public void rotateCameraY(double dy){
		if (renderer==null) return;
		renderer.rotateCameraY(dy);
		performRedraw();
	}
	public void rotateCameraZ(double dz){
		if (renderer==null) return;
		renderer.rotateCameraZ(dz);
		performRedraw();
	}
	/**
	 * The name comes from the tree selection and can be null; it is passed to the renderer
	 * unchanged.
	 */
	public void rotateCoorSysX(String name,double dx){
		if (renderer==null) return;
		renderer.rotateCoorSysX(name,dx);
		performRedraw();
	}
	public void rotateCoorSysY(String name,double dy){
		if (renderer==null) return;
		renderer.rotateCoorSysY(name,dy);
		performRedraw();
	}
	public void rotateCoorSysZ(String name,double dz){
		if (renderer==null) return;
		renderer.rotateCoorSysZ(name,dz);
		performRedraw();
	}
	public void setStatus(String s){
		statusBar.setText(s);
	}
	public void translateCoorSys(String name,double dx,double dy,double dz){
		if (renderer==null) return;
		renderer.translateCoorSys(name,dx,dy,dz);
		performRedraw();
	}
	/**
	 * Only selection changes from the coordinate-system tree relabel the translate and rotate
	 * groups.
	 */
	public void valueChanged(TreeSelectionEvent evt){
		if (evt.getSource()==treeCoorSys){
			coorSys_valueChanged();
		}
	}
}
