/*
 * Reads a text scene description into the inherited collections of meshes, lights and other named
 * objects. read wraps the input in a LineNumberReader and consumes the header through readHeader.
 * It then loops over lines of the form "name type" until a line equal to END, and hands each
 * object to a reader for its type. Each reader consumes its own data lines from the same
 * LineNumberReader, so the loop resumes at the next object line. Every parse failure is rethrown
 * as an IOException carrying the current line number. parseColor turns a name or hex code into a
 * Color for lights and polygons.
 */
import java.awt.Color;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/*
	Erio metafile reader (inherited)
*/

public class ErioMetafile2 extends ErioMetafile
{
	/**
	 * Lookup table for color names, keyed in lower case because parseColor lowercases its input
	 * before the lookup.
	 */
	private static final Map colorNames = new Hashtable(13);
	static
	{
		colorNames.put("black", Color.black);
		colorNames.put("blue", Color.blue);
		colorNames.put("cyan", Color.cyan);
		colorNames.put("darkgray", Color.darkGray);
		colorNames.put("gray", Color.gray);
		colorNames.put("green", Color.green);
		colorNames.put("lightgray", Color.lightGray);
		colorNames.put("magenta", Color.magenta);
		colorNames.put("orange", Color.orange);
		colorNames.put("pink", Color.pink);
		colorNames.put("red", Color.red);
		colorNames.put("white", Color.white);
		colorNames.put("yellow", Color.yellow);
	}

	/**
	 * Parse Color
	 *
	 * @param colorName
	 *            color name
	 * @return color
	 * @exception NumberFormatException
	 *                format error
	 */
	public static final Color parseColor(String colorName) throws NumberFormatException
	{
		colorName = colorName.toLowerCase();

		Color c = (Color) colorNames.get(colorName);
		// A name not in the table tries the '#' form first, then Color.getColor, which reads a
		// system property of that name, and finally Color.decode, whose NumberFormatException
		// reaches the caller.
		if (c == null)
		{
			// A '#' form must carry six hex digits right after the mark, e.g. "#ff8000" gives red
			// 255, green 128, blue 0; any characters after the seventh are ignored. A shorter form
			// is a format error.
			if (colorName.charAt(0) == '#')
			{
				if (colorName.length() < 7) throw new NumberFormatException("invalid color: " + colorName);
				int red = Integer.parseInt(colorName.substring(1, 3), 16);
				int green = Integer.parseInt(colorName.substring(3, 5), 16);
				int blue = Integer.parseInt(colorName.substring(5, 7), 16);
				c = new Color(red, green, blue);
			}
			else
				if ((c = Color.getColor(colorName)) == null) c = Color.decode(colorName);
		}
		return c;
	}

	/**
	 * Read metadata
	 * 
	 * @param reader java.io.Reader
	 */
	public void read(Reader reader) throws IOException
	{
		clear();
		LineNumberReader lnr = null;
		// An existing LineNumberReader is reused, so line numbers in error messages keep counting
		// from the caller's position.
		if (reader instanceof LineNumberReader) lnr = (LineNumberReader) reader;
		else
			lnr = new LineNumberReader(reader);
		// The header is read through the same reader, so the loop below starts on the line after
		// it.
		readHeader(lnr);
		try
		{
			for (;;)
			{
				String line = lnr.readLine();
				// Running out of input before the END line is an error.
				if (line == null) throw new IOException("Line " + lnr.getLineNumber() + ": Unexpected end of stream.");
				if (line.equals("END")) break;
				// Tokens after the second are ignored. A line with fewer than two tokens,
				// including a blank line, raises NoSuchElementException, which is turned into the
				// "name type" error below.
				StringTokenizer st = new StringTokenizer(line);
				String name = st.nextToken();
				String type = st.nextToken();
				if (type.equals("MESH")) readMesh(lnr, name);
				else
					if (type.equals("TRANSFORMATION")) readTransformation(lnr, name);
					else
						if (type.equals("COORSYS")) readCoorSys(lnr, name);
						else
							if (type.equals("LIGHT")) readLight(lnr, name);
							else
								throw new IOException("Line " + lnr.getLineNumber() + ": unknown object type: " + type);
			}
		}
		catch (NoSuchElementException e0)
		{
			throw new IOException("Line " + lnr.getLineNumber() + ": object data must be in the form: name type");
		}
	}

	/**
	 * Read light data
	 */
	protected void readLight(LineNumberReader lnr, String name) throws IOException
	{
		Point3D location;
		double x;
		double y;
		double z;
		Color color;

		try
		{
			// The tokens must give x, y, z and a color in that order, e.g. "0 10 -5 white"; any
			// further tokens are ignored.
			StringTokenizer st = readTokens(lnr);
			x = Double.parseDouble(st.nextToken());
			y = Double.parseDouble(st.nextToken());
			z = Double.parseDouble(st.nextToken());
			color = parseColor(st.nextToken());
		}
		catch (NoSuchElementException e0)
		{
			throw new IOException("Line " + lnr.getLineNumber() + ": invalid light data.");
		}
		catch (NumberFormatException e1)
		{
			// A bad color also lands here, because parseColor signals its errors with
			// NumberFormatException.
			throw new IOException("Line " + lnr.getLineNumber() + ": invalid number format in light data.");
		}
		location = new Point3D(x, y, z);
		// The light is stored under the object's name only after every field has parsed.
		setLight(name, new Light(name, location, color));
	}

	/**
	 * Read mesh data
	 */
	protected void readMesh(LineNumberReader lnr, String name) throws IOException
	{
		//
		// Read header
		//
		int points_count = 0;
		int polygons_count = 0;
		int surfaces_count = 0;
		// This default applies only when the header line has exactly two tokens.
		String coorSysName = Renderer.CS_REALWORLD;
		Mesh mesh = new Mesh(name);
		try
		{
			String line = lnr.readLine();
			if (line == null) throw new IOException("Line " + lnr.getLineNumber() + ": Unexpected end of stream.");
			StringTokenizer st = new StringTokenizer(line);
			try
			{
				// The token count selects the layout, e.g. "world 8 6 2" gives coordinate system
				// world, 8 points, 6 polygons and 2 surfaces, while "8 6" keeps the default system
				// and reads no surfaces.
				switch (st.countTokens())
				{
					case 2:
					{
						//
						// Read points_count, polygons_count
						//
						points_count = Integer.parseInt(st.nextToken());
						polygons_count = Integer.parseInt(st.nextToken());
					}
					break;
					case 3:
					{
						//
						// Read coorSysName, points_count, polygons_count
						//
						coorSysName = st.nextToken();
						points_count = Integer.parseInt(st.nextToken());
						polygons_count = Integer.parseInt(st.nextToken());
					}
					break;
					case 4:
					{
						//
						// Read coorSysName, points_count, polygons_count, surfaces_count
						// 
						coorSysName = st.nextToken();
						points_count = Integer.parseInt(st.nextToken());
						polygons_count = Integer.parseInt(st.nextToken());
						surfaces_count = Integer.parseInt(st.nextToken());
					}
					break;
					default:
						throw new IOException("Line " + lnr.getLineNumber() + ": invalid mesh header data");
				}
			}
			catch (NullPointerException e0)
			{
				/* Default */
			}
			// The named coordinate system must be known to getCoorSys, or reading stops with an
			// error.
			CoorSys cs = getCoorSys(coorSysName);
			if (cs == null) throw new IOException("Line " + lnr.getLineNumber() + ": unknown coordinate system: " + coorSysName);
			mesh.setCoorSys(cs);
		}
		catch (NoSuchElementException e0)
		{
			throw new IOException("Line " + lnr.getLineNumber() + ": invalid mesh header data.");
		}
		catch (NumberFormatException e1)
		{
			throw new IOException("Line " + lnr.getLineNumber() + ": invalid number format in mesh header.");
		}

		//
		// Read points
		//
		if (points_count != 0)
		{
			// Each of the next points_count lines gives x y z as doubles. Any further tokens on a
			// line are ignored.
			Point3D[] points = new Point3D[points_count];
			try
			{
				for (int i = 0; i < points_count; i++)
				{
					String line = lnr.readLine();
					if (line == null) throw new IOException("Line " + lnr.getLineNumber() + ": Unexpected end of stream.");
					StringTokenizer st = new StringTokenizer(line);

					double x = Double.parseDouble(st.nextToken());
					double y = Double.parseDouble(st.nextToken());
					double z = Double.parseDouble(st.nextToken());

					points[i] = new Point3D(x, y, z);
				}
			}
			catch (NoSuchElementException e0)
			{
				throw new IOException("Line " + lnr.getLineNumber() + ": invalid mesh points data.");
			}
			catch (NumberFormatException e1)
			{
				throw new IOException("Line " + lnr.getLineNumber() + ": invalid number format in mesh points data.");
			}
			// A zero count skips this section, and setVertices is not called.
			mesh.setVertices(points);
		}

		//
		// Read polygons
		//
		if (polygons_count != 0)
		{
			Mesh.Polygon[] poly = new Mesh.Polygon[polygons_count];
			try
			{
				for (int i = 0; i < polygons_count; i++)
				{
					String line = lnr.readLine();
					if (line == null) throw new IOException("Line " + lnr.getLineNumber() + ": Unexpected end of stream.");
					StringTokenizer st = new StringTokenizer(line);
					// A polygon line starts with its index count, then that many indices, then
					// optional attributes. For example, "3 0 1 2 red 0.2 0.2 0.2 0.8 0.8 0.8 1 1 1
					// 10" gives indices 0, 1 and 2, color red, ambient 0.2, diffuse 0.8, specular
					// 1 and weight 10.
					int count = Integer.parseInt(st.nextToken());
					int indices[] = new int[count];
					for (int j = 0; j < count; j++)
						indices[j] = Integer.parseInt(st.nextToken());

					//
					// Read polygon attributes
					//
					Color color = Color.lightGray;
					float kaR = 1.0f;
					float kaG = 1.0f;
					float kaB = 1.0f;
					float kdR = 1.0f;
					float kdG = 1.0f;
					float kdB = 1.0f;
					float ksR = 1.0f;
					float ksG = 1.0f;
					float ksB = 1.0f;
					float weight = 1.0f;
					try
					{
						color = parseColor(st.nextToken());
						// The absolute value is taken, so a coefficient written as -0.3 is stored
						// as 0.3.
						kaR = Math.abs(Float.parseFloat(st.nextToken()));
						kaG = Math.abs(Float.parseFloat(st.nextToken()));
						kaB = Math.abs(Float.parseFloat(st.nextToken()));
						kdR = Math.abs(Float.parseFloat(st.nextToken()));
						kdG = Math.abs(Float.parseFloat(st.nextToken()));
						kdB = Math.abs(Float.parseFloat(st.nextToken()));
						ksR = Math.abs(Float.parseFloat(st.nextToken()));
						ksG = Math.abs(Float.parseFloat(st.nextToken()));
						ksB = Math.abs(Float.parseFloat(st.nextToken()));
						weight = Math.abs(Float.parseFloat(st.nextToken()));
					}
					catch (NoSuchElementException e0)
					{
						/* Default */
					}
					catch (NullPointerException e1)
					{
						/* Default */
					}
					poly[i] = new Mesh.Polygon(mesh, indices, //
							color, new RGBTriplet(kaR, kaG, kaB), new RGBTriplet(kdR, kdG, kdB), //
							new RGBTriplet(ksR, ksG, ksB), weight);
				}
			}
			catch (NoSuchElementException e0)
			{
				throw new IOException("Line " + lnr.getLineNumber() + ": invalid mesh polygon data.");
			}
			catch (NumberFormatException e1)
			{
				throw new IOException("Line " + lnr.getLineNumber() + ": invalid number format in mesh polygon data.");
			}
			mesh.setPolygons(poly);
		}

		//
		// Read same surfaces
		//
		if (surfaces_count != 0)
		{
			Mesh.SameSurface[] surfaces = new Mesh.SameSurface[surfaces_count];
			try
			{
				for (int i = 0; i < surfaces_count; i++)
				{
					String line = lnr.readLine();
					if (line == null) throw new IOException("Line " + lnr.getLineNumber() + ": Unexpected end of stream.");
					StringTokenizer st = new StringTokenizer(line);
					// A surface line is a count followed by that many indices, e.g. "2 0 3" gives
					// indices 0 and 3.
					int count = Integer.parseInt(st.nextToken());
					int indices[] = new int[count];
					for (int j = 0; j < count; j++)
						indices[j] = Integer.parseInt(st.nextToken());
					surfaces[i] = new Mesh.SameSurface(mesh, indices);
				}
				// setSameSurface runs only after every surface line has parsed, so a failing line
				// leaves the mesh without surfaces.
				mesh.setSameSurface(surfaces);
			}
			catch (NoSuchElementException e0)
			{
				throw new IOException("Line " + lnr.getLineNumber() + ": invalid same surface data.");
			}
			catch (NumberFormatException e1)
			{
				throw new IOException("Line " + lnr.getLineNumber() + ": number format error in same surface data.");
			}
		}

		//
		// Add mesh to meshes collection
		//
		setMesh(name, mesh);
	}
}
