/*
 * Base renderer that holds a Metafile and draws from it: it paints a background grid, builds 4x4
 * Jama projection matrices, and moves the camera or a named coordinate system. setMetafile must
 * run before any method that reads metafile or viewPlane. Each mutator ends by calling
 * notifyDataChanged, which is empty here, while render and paint do nothing in this class.
 */
import Jama.Matrix;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

public class Renderer
{
   protected ViewPlane viewPlane;
   protected Metafile metafile;
   protected Component owner;
   protected Image backingStore;

	public static final String CS_REALWORLD = "RealWorld";
	/**
	 * Ambient light adds 0.1 per channel; with the attenuation constants a light at distance d
	 * gives the denominator 0.25 + 0.25d + 0.5d², which equals 1 at d = 1.
	 */
	protected static final float AMBIENT_RED = 0.1f,
								 AMBIENT_GREEN = 0.1f,
								 AMBIENT_BLUE = 0.1f;
	// Faktor atenuasi
	protected static final float FATT_C1 = 0.25f,
								 FATT_C2 = 0.25f,
								 FATT_C3 = 0.5f;

   public Renderer(Component owner)
   {
      this.owner = owner;
   }

	/**
	 * Draws in the flipped, centred coordinates that setupCartesian sets, so the axes sit at 0;
	 * cellWidth and cellHeight must be positive, otherwise the loops never advance.
	 */
	public void drawGrid(Graphics2D g2d, int cellWidth, int cellHeight)
	{
		WindowBoundaries bounds = metafile.getWindowBoundaries();

		g2d.setColor(Color.black);
		g2d.fillRect(bounds.xmin, bounds.ymin,
					 bounds.xmax - bounds.xmin,
					 bounds.ymax - bounds.ymin);

		Color lineColor = Color.green.darker(),
			 gridColor = lineColor.darker();

		g2d.setColor(lineColor);
		g2d.drawLine(0, bounds.ymin, 0, bounds.ymax);
		g2d.drawLine(bounds.xmin, 0, bounds.xmax, 0);

		g2d.setColor(gridColor);

		// Grid lines step outward from the origin in both directions, so they stay aligned with
		// the axes whatever the bounds are.
		for (int x = cellWidth; x <= bounds.xmax; x += cellWidth)
			g2d.drawLine(x, bounds.ymin, x, bounds.ymax);
		for (int x = -cellWidth; x >= bounds.xmin; x -= cellWidth)
			g2d.drawLine(x, bounds.ymin, x, bounds.ymax);
		for (int y = cellHeight; y <= bounds.ymax; y += cellHeight)
			g2d.drawLine(bounds.xmin, y, bounds.xmax, y);
		for (int y = -cellHeight; y >= bounds.ymin; y -= cellHeight)
			g2d.drawLine(bounds.xmin, y, bounds.xmax, y);

		g2d.setColor(lineColor);
		int lw = bounds.xmax - bounds.xmin,
			lh = bounds.ymax - bounds.ymin;
		g2d.drawRect(bounds.xmin, bounds.ymin, lw, lh);
		// Leaves the colour white for whatever is drawn next.
		g2d.setColor(Color.white);
	}

   public Metafile getMetafile()
   { return metafile; }

   public Dimension getSize()
   {
      // For example, xmin -200 and xmax 200 give a width of 400.
      return new Dimension(metafile.boundaries.xmax - metafile.boundaries.xmin,
						   metafile.boundaries.ymax - metafile.boundaries.ymin);
   }

   protected void initBackingStore()
   {
		WindowBoundaries b = metafile.getWindowBoundaries();
		// With no owner component the image is an off-screen BufferedImage; otherwise the owner's
		// createImage makes it.
		if (owner==null)
			backingStore = new BufferedImage(b.xmax-b.xmin, b.ymax-b.ymin,
											 BufferedImage.TYPE_3BYTE_BGR);
		else
			backingStore = owner.createImage(b.xmax-b.xmin, b.ymax-b.ymin);
   }

	protected Matrix makeParallelProjection()
	{
		// An identity matrix: a parallel view keeps x, y and z unchanged.
		double[][] pp = new double[][]
			{ { 1, 0, 0, 0 },
			  { 0, 1, 0, 0 },
			  { 0, 0, 1, 0 },
			  { 0, 0, 0, 1 } };
		return new Matrix(pp, 4, 4);
	}

	protected Matrix makePerspectiveProjection()
	{
		WindowBoundaries b = metafile.getWindowBoundaries();
		// A quarter of width plus height; a 400 by 300 window gives 175, so the w row becomes
		// z/175 and dividing by it scales x and y by 175/z. For zero-size bounds the smallest
		// positive double replaces 0, so the reciprocal avoids an exact division by zero.
		double dimenFactor = Math.abs((b.xmax - b.xmin +
									   b.ymax - b.ymin)) / 4;
		if (dimenFactor==0) dimenFactor = Double.MIN_VALUE;
		// Perspective projection with center of projection at origin
		double[][] pp = new double[][]
			{ { 1, 0,             0, 0 },
			  { 0, 1,             0, 0 },
			  { 0, 0,             1, 0 },
			  { 0, 0, 1 / dimenFactor, 0 } };
		return new Matrix(pp, 4, 4);
	}

	/**
	 * The camera methods act on viewPlane, the object the metafile holds, so that view plane
	 * itself changes.
	 */
	public void moveCamera(double dx, double dy, double dz)
	{
		viewPlane.translate(dx, dy, dz);
		notifyDataChanged();
	}

	protected void notifyDataChanged()
	{}

   /**
    * Touching ends count as overlap: (1,5) and (5,9) give true. When the second interval starts
    * first the arguments are swapped, so (5,8) with (1,3) checks 5 <= 3 and returns false.
    */
   public static final boolean overlaps(double min1, double max1, double min2, double max2)
   {
		if (min2 < min1) return overlaps(min2, max2, min1, max1);
		if (min1 <= min2 && min2 <= max1) return true;
		return false;
   }

	public void paint(Graphics2D gfx)
	{}

	/**
	 * An oblique projection: x gains d·cos(phi)·z and y gains d·sin(phi)·z, so with d = 1 and phi
	 * = 0 only x shifts, by z.
	 */
	protected static Matrix parallelProjection(double d, double phi)
	{
		// Parallel projection oblique onto xy plane
		double c = Math.cos(phi),
			   s = Math.sin(phi);
		double[][] pp = new double[][]
			{ { 1, 0, d*c, 0 },
			  { 0, 1, d*s, 0 },
			  { 0, 0,  1 , 0 },
			  { 0, 0,  0 , 1 } };
		return new Matrix(pp, 4, 4);
	}

	public void render()
	{}

	public void rotateCameraX(double alpha)
	{
		viewPlane.rotateX(alpha);
		notifyDataChanged();
	}

	public void rotateCameraY(double alpha)
	{
		viewPlane.rotateY(alpha);
		notifyDataChanged();
	}

	public void rotateCameraZ(double alpha)
	{
		viewPlane.rotateZ(alpha);
		notifyDataChanged();
	}

	public void rotateCoorSysX(String name, double alpha)
	{
		// A null or unknown name does nothing and skips notifyDataChanged; the rotation is
		// multiplied on the left of the existing forward matrix.
		if (name==null) return;
		CoorSys cs = metafile.getCoorSys(name);
		if (cs==null) return;

		Matrix matrix = cs.getForwardMatrix();
		cs.setForwardMatrix(Transformation.
			createRotateX(alpha).
			times(matrix));
		notifyDataChanged();
	}

	public void rotateCoorSysY(String name, double alpha)
	{
		if (name==null) return;
		CoorSys cs = metafile.getCoorSys(name);
		if (cs==null) return;

		Matrix matrix = cs.getForwardMatrix();
		cs.setForwardMatrix(Transformation.
			createRotateY(alpha).
			times(matrix));
		notifyDataChanged();
	}

	public void rotateCoorSysZ(String name, double alpha)
	{
		if (name==null) return;
		CoorSys cs = metafile.getCoorSys(name);
		if (cs==null) return;

		Matrix matrix = cs.getForwardMatrix();
		cs.setForwardMatrix(Transformation.
			createRotateZ(alpha).
			times(matrix));
		notifyDataChanged();
	}

   public void setMetafile(Metafile metafile)
   {
      this.metafile = metafile;
      viewPlane = metafile.getViewPlane();
      notifyDataChanged();
   }

	protected void setupCartesian(Graphics2D g2d)
	{
		WindowBoundaries bounds = metafile.getWindowBoundaries();
		// Moves the origin to the window centre, which is pixel (200,150) for a 400 by 300 window,
		// and then negates y so that y grows upward.
		g2d.translate((bounds.xmax - bounds.xmin)/2,
					  (bounds.ymax - bounds.ymin)/2);

		// Tranformasikan ruang piksel ke ruang koordinat
		AffineTransform at = new AffineTransform(1, 0, 0, -1, 0, 0);
		g2d.transform(at);

		// Batasi ke area viewport
		g2d.clipRect(bounds.xmin, bounds.ymin-1,
					 bounds.xmax - bounds.xmin + 1,
					 bounds.ymax - bounds.ymin + 1);
	}

	public void translateCoorSys(String name, double x, double y, double z)
	{
		if (name==null) return;
		CoorSys cs = metafile.getCoorSys(name);
		if (cs==null) return;

		Matrix matrix = cs.getForwardMatrix();
		// The translation is multiplied on the left of the existing forward matrix, in the same
		// way as the rotations.
		cs.setForwardMatrix(Transformation.
			createTranslation(x, y, z).
			times(matrix));
		notifyDataChanged();
	}
}
