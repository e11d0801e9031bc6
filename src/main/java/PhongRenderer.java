import java.awt.Color;
import java.awt.Component;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PhongRenderer extends GouraudRenderer
{
	public PhongRenderer(Component owner)
	{ super(owner); }

//	===================================================================

	protected void fillPixels(FlatRenderer.PolygonInfo pi,
							  FlatRenderer.ActiveEdgeTable aet,
							  int left, int scany)
	{
		// Entries are taken in left/right pairs, so the table must hold an even count; with an odd
		// count the second next() throws.
		Iterator i = aet.iterator();
		Mesh.Polygon p = pi.getPolygon();
		RGBTriplet ka = p.getKAmbient(),
				   kd = p.getKDiffuse(),
				   ks = p.getKSpecular();
		float n = p.getN();

		Vector3D L, N, V = new Vector3D(0, 0, 1), H;

		while (i.hasNext())
		{
			EdgeEntryEx eex1 = (EdgeEntryEx)i.next(),
						eex2 = (EdgeEntryEx)i.next();
			int x1 = eex1.getX(), x2 = eex2.getX();

			Vector3D n11 = eex1.getStartNormal(),
					 n12 = eex1.getEndNormal(),
					 n21 = eex2.getStartNormal(),
					 n22 = eex2.getEndNormal();

			int ymin1 = eex1.getYMin(), ymax1 = eex1.getYMax(), d1 = ymax1 - ymin1,
				ymin2 = eex2.getYMin(), ymax2 = eex2.getYMax(), d2 = ymax2 - ymin2;
			Vector3D n1 = null, n2 = null;

			int lineWidth = x2-x1;
			// Pixels outside the buffers are skipped; the rest of the span is still drawn.
			try
			{
				for (int x = x1; x < x2; x++)
				{
					double Z = pi.getZ(x, scany);
					int px = x - left;
					if (px >= 0 && px < depthBuffer.length && depthBuffer[px] < Z)
					{
						// Both span normals are computed once per span, at its first pixel that
						// passes the depth test, and spans with no visible pixel skip the work.
						// The weights sum to 1: with ymin 10, ymax 20 and scany 15, each vertex
						// normal gets 0.5, and at scany = ymin the result is the start normal.
						if (n1 == null && n2 == null)
						{   // Interpolasi linear untuk vektor normal
							// Variabel n1 dan n2 dihitung sekali per span,
							// saat piksel pertama yang terlihat ditemukan
							n1 = Vector3D.add((Vector3D)n11.times((double)(ymax1 - scany) / d1),
											  (Vector3D)n12.times((double)(scany - ymin1) / d1));
							n2 = Vector3D.add((Vector3D)n21.times((double)(ymax2 - scany) / d2),
											  (Vector3D)n22.times((double)(scany - ymin2) / d2));
						}
						// Blends across the span, from n1 at x1 toward n2 as x nears x2. The loop
						// only runs while x1 < x2, so lineWidth is never zero here.
						N = Vector3D.add((Vector3D)n1.times((double)(x2 - x) / lineWidth),
										 (Vector3D)n2.times((double)(x - x1) / lineWidth));

						// L = sumber cahaya, N = normal, V = view
						// H = (L + V)

						float cRed = 0f, cGreen = 0f, cBlue = 0f;
						Color c = pi.getColor();
						float r1 = (float)c.getRed() / 255,
							  g1 = (float)c.getGreen() / 255,
							  b1 = (float)c.getBlue() / 255;

						for (Iterator iter = lights.iterator();
							 iter.hasNext();)
						{
							Light light = (Light)iter.next();
							Color lc = light.getColor();
							Point3D lp = light.getPosition();
							double xLL = x - lp.x,
								   yLL = scany - lp.y,
								   zLL = Z - lp.z;
							L = Vector3D.normalized(xLL, yLL, zLL);
							// Pemberian ke-atenuasi-an (fatt)
							double lLength = xLL*xLL + yLL*yLL + zLL*zLL;
							// fatt is never below 1. With these constants it is 4 for a light at
							// distance 0 and exactly 1 from distance 1 onwards.
							float fatt = (float)Math.max(1/(FATT_C1 +
												FATT_C2*Math.sqrt(lLength) +
												FATT_C3*lLength), 1);

							float lRed = (float)lc.getRed() / 255,
								  lGreen = (float)lc.getGreen() / 255,
								  lBlue = (float)lc.getBlue() / 255;

							H = Vector3D.add(L, V, true);
							float ntl = (float)Math.max(N.dot(L), 0.0);
							double ndh = N.dot(H);
							// Math.pow of a negative base with a fractional exponent gives NaN, so
							// a non-positive N·H adds no specular light.
							float nndh = ndh > 0 ? (float)Math.pow(ndh, n)
												 : 0f;
							cRed += fatt * lRed *
									(kd.R*ntl + // diffuse
											 ks.R*nndh); // specular
							cGreen += fatt * lGreen *
									  (kd.G*ntl + // diffuse
											   ks.G*nndh); // specular
							cBlue += fatt * lBlue *
									 (kd.B*ntl + // diffuse
											  ks.B*nndh); // specular
						}
						cRed += ka.R*AMBIENT_RED;
						cGreen += ka.G*AMBIENT_GREEN;
						cBlue += ka.B*AMBIENT_BLUE;
						// The polygon colour scales the whole sum, ambient included. Each channel
						// is capped at 1 because the float Color constructor rejects values above
						// 1.0.
						colorBuffer[px] = new Color(Math.min(cRed*r1, 1),
												   Math.min(cGreen*g1, 1),
												   Math.min(cBlue*b1, 1));
						// A larger Z wins the depth test.
						depthBuffer[px] = Z;
					}
				}
			}
			catch (ArrayIndexOutOfBoundsException e)
			{}
		}
	}

//	===================================================================

	protected void initPolygonTable()
	{
		polygonTable = new LinkedList();
		for (Iterator i = projectedMeshes.iterator(); i.hasNext();)
		{
			Mesh m = (Mesh)i.next();
			Mesh.Polygon[] polys = m.getPolygons();
			for (int j = 0; j < polys.length; j++)
			{
				Mesh.Polygon p = polys[j];
				polygonTable.add(new PolygonInfoEx(p,
						(MeshInfo)meshTable.get(p.getOwner()),
						lights));
			}
		}
	}

//	===================================================================

	protected class EdgeEntryEx extends FlatRenderer.EdgeEntry
	{
		protected Vector3D startNormal, endNormal;

		public EdgeEntryEx(Mesh.Polygon p, int x, int ymin, int xending, int ymax,
						   Vector3D startNormal, Vector3D endNormal)
		{
			super(p, x, ymin, xending, ymax);
			this.startNormal = startNormal;
			this.endNormal = endNormal;
		}

		public Vector3D getEndNormal()
		{ return endNormal; }

		public Vector3D getStartNormal()
		{ return startNormal; }
	}

//	===================================================================

	protected class PolygonInfoEx extends GouraudRenderer.PolygonInfoEx
	{
		public PolygonInfoEx(Mesh.Polygon p, MeshInfo meshInfo, List lights)
		{
			polygon = p;
			equation = new PlaneEquation(p);
			this.meshInfo = meshInfo;
			this.lights = lights;
			intensities = null;
			// Built after polygon and meshInfo are set, because the edge table reads the polygon
			// and the vertex normals through them.
			ET = new EdgeTableEx(this, meshInfo);
			AET = new FlatRenderer.ActiveEdgeTable();
		}

		public Color getColor()
		{ return polygon.getColor(); }
	}

//	===================================================================

	protected class EdgeTableEx extends GouraudRenderer.EdgeTableEx
	{
		protected MeshInfo meshInfo;

		public EdgeTableEx(PolygonInfoEx pi, MeshInfo meshInfo)
		{
			super();
			// Must come before addPolygon, which reaches addEdge, and addEdge needs meshInfo for
			// the vertex normals.
			this.meshInfo = meshInfo;
			info = pi;
			Mesh.Polygon p = pi.getPolygon();
			// Alokasikan bucket
			initBucket(roundCoord(p.getYMin()), roundCoord(p.getYMax()));
			addPolygon(p);
		}

		protected void addEdge(Mesh.Polygon p, int x, int ymin, int xending, int ymax,
							   int i1, int i2, int yNext)
		{
			EdgeEntryEx eex;
			int[] vi = p.getVerticesIndex();
			// An edge ending below yNext loses its top scanline. In both cases the normals of the
			// mesh vertices at polygon positions i1 and i2 become the start and end normals.
			if (ymax < yNext)
				eex = new EdgeEntryEx(
						p, x, ymin, xending, ymax-1,
						meshInfo.getNormalVector(vi[i1]),
						meshInfo.getNormalVector(vi[i2]));
			else
				eex = new EdgeEntryEx(
						p, x, ymin, xending, ymax,
						meshInfo.getNormalVector(vi[i1]),
						meshInfo.getNormalVector(vi[i2]));
			// Buckets are keyed by ymin and created on first use, so edges that start on the same
			// scanline share one bucket.
			FlatRenderer.EdgeBucket eb = getBucket(ymin);
			// Add to edge bucket
			if (eb == null)
			{
				eb = new FlatRenderer.EdgeBucket();
				setBucket(ymin, eb);
			}
			eb.add(eex);
		}
	}
}
