import Jama.Matrix;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A named coordinate system, a node in the tree of systems. The forward matrix takes points of
 * this system into its parent's; toString gives the name.
 */
public class CoorSys extends DefaultMutableTreeNode
{
	public static final CoorSys REAL_WORLD = new CoorSys(Renderer.CS_REALWORLD);

	protected Matrix forwardMatrix = Matrix.identity(4, 4);

	public CoorSys(String name)
	{ super(name); }

	public Matrix getForwardMatrix()
	{ return forwardMatrix; }

	public void setForwardMatrix(Matrix forwardMatrix)
	{ this.forwardMatrix = forwardMatrix; }
}
