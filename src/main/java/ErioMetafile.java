import Jama.Matrix;

import java.io.IOException;
import java.io.LineNumberReader;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/*
	Erio metafile reader: the header and the TRANSFORMATION and COORSYS records
*/

public abstract class ErioMetafile extends Metafile
{
	/**
	 * Every read starts with a fresh root "RealWorld" system, the identity with no parent.
	 */
	protected void clear()
	{
		super.clear();
		setCoorSys(Renderer.CS_REALWORLD, new CoorSys(Renderer.CS_REALWORLD));
	}

	/**
	 * Read the next line as tokens
	 */
	protected static StringTokenizer readTokens(LineNumberReader lnr) throws IOException
	{
		String line = lnr.readLine();
		if (line == null) throw new IOException("Line " + lnr.getLineNumber() + ": Unexpected end of stream.");
		return new StringTokenizer(line);
	}

	/**
	 * Read header: window boundaries, VRP, VUP, VPN, then view mode and render mode, a line each
	 */
	protected void readHeader(LineNumberReader lnr) throws IOException
	{
		try
		{
			StringTokenizer st = readTokens(lnr);
			boundaries = new WindowBoundaries();
			boundaries.xmin = Integer.parseInt(st.nextToken());
			boundaries.xmax = Integer.parseInt(st.nextToken());
			boundaries.ymin = Integer.parseInt(st.nextToken());
			boundaries.ymax = Integer.parseInt(st.nextToken());

			double[][] v = new double[3][3];
			for (int i = 0; i < 3; i++)
			{
				st = readTokens(lnr);
				for (int j = 0; j < 3; j++)
					v[i][j] = Double.parseDouble(st.nextToken());
			}
			viewPlane = new ViewPlane(new Point3D(v[0][0], v[0][1], v[0][2]),
					new Vector3D(v[1][0], v[1][1], v[1][2]),
					new Vector3D(v[2][0], v[2][1], v[2][2]));

			st = readTokens(lnr);
			viewMode = Integer.parseInt(st.nextToken());
			renderMode = Integer.parseInt(st.nextToken());
		}
		catch (NoSuchElementException e0)
		{
			throw new IOException("Line " + lnr.getLineNumber() + ": invalid header data.");
		}
		catch (NumberFormatException e1)
		{
			throw new IOException("Line " + lnr.getLineNumber() + ": invalid number format in header.");
		}
	}

	/**
	 * Read transformation data: four lines of four numbers, the rows of the matrix
	 */
	protected void readTransformation(LineNumberReader lnr, String name) throws IOException
	{
		double[][] m = new double[4][4];
		try
		{
			for (int i = 0; i < 4; i++)
			{
				StringTokenizer st = readTokens(lnr);
				for (int j = 0; j < 4; j++)
					m[i][j] = Double.parseDouble(st.nextToken());
			}
		}
		catch (NoSuchElementException e0)
		{
			throw new IOException("Line " + lnr.getLineNumber() + ": invalid transformation data.");
		}
		catch (NumberFormatException e1)
		{
			throw new IOException("Line " + lnr.getLineNumber() + ": invalid number format in transformation data.");
		}
		setTransformation(name, new Transformation(name, new Matrix(m, 4, 4)));
	}

	/**
	 * Read coordinate system data: parentName [transformationName]. Both must be defined earlier in
	 * the file.
	 */
	protected void readCoorSys(LineNumberReader lnr, String name) throws IOException
	{
		CoorSys cs = new CoorSys(name);
		CoorSys parent;
		try
		{
			StringTokenizer st = readTokens(lnr);
			String parentName = st.nextToken();
			parent = getCoorSys(parentName);
			if (parent == null) throw new IOException("Line " + lnr.getLineNumber() + ": unknown coordinate system: " + parentName);
			if (st.hasMoreTokens())
			{
				String transformationName = st.nextToken();
				Transformation t = getTransformation(transformationName);
				if (t == null) throw new IOException("Line " + lnr.getLineNumber() + ": unknown transformation: " + transformationName);
				cs.setForwardMatrix(t.getMatrix());
			}
		}
		catch (NoSuchElementException e0)
		{
			throw new IOException("Line " + lnr.getLineNumber() + ": invalid coordinate system data.");
		}
		parent.add(cs);
		setCoorSys(name, cs);
	}
}
