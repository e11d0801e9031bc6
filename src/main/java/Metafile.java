/*
 * Abstract scene container that keeps meshes, lights, coordinate systems and transformations in
 * four separate name-keyed tables, filled through the setters and read back through the getters.
 * The constructor calls clear, so the tables exist before any setter runs. Subclasses supply read,
 * which parses a Reader, and they set the protected window, view and mode fields.
 */
import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public abstract class Metafile
{
   /**
    * Each table is a Hashtable, so a null name or a null value passed to a setter throws
    * NullPointerException, and a repeated name replaces the earlier entry.
    */
   private Map transformations;
   private Map lights;
   private Map meshes;
   private Map coorsys;

   protected WindowBoundaries boundaries;
   protected ViewPlane view;
   protected ViewPlane viewPlane;
   protected int viewMode;
   protected int renderMode;

   public static final int VIEWMODE_PERSPECT = 1;
   public static final int VIEWMODE_PARALLEL = 2;

   public static final int RENDERMODE_WIREFRAME = 1;
   public static final int RENDERMODE_FLAT = 2;
   public static final int RENDERMODE_GOURAUD = 3;
   public static final int RENDERMODE_PHONG = 4;

   public Metafile()
   {
		clear();
   }

	protected void clear()
	{
		meshes = new Hashtable();
		coorsys = new Hashtable();
		transformations = new Hashtable();
		lights = new Hashtable();
	}

   /**
    * The returned key set is a live view of the table, so names added later through setCoorSys
    * appear in it; the same holds for getLight and getMesh.
    */
   public Set getCoorSys()
   { return coorsys.keySet(); }

   /**
    * Returns null for an unknown name; the cast fails if the table holds another type under that
    * name.
    */
   public CoorSys getCoorSys(String name)
   { return (CoorSys)coorsys.get(name); }

   public Set getLight()
   { return lights.keySet(); }

   public Light getLight(String name)
   { return (Light)lights.get(name); }

   public Set getMesh()
   { return meshes.keySet(); }

   public Mesh getMesh(String name)
   { return (Mesh)meshes.get(name); }

   public int getRenderMode()
   { return renderMode; }

   public Transformation getTransformation(String name)
   { return (Transformation)transformations.get(name); }

   public int getViewMode()
   { return viewMode; }

	public ViewPlane getViewPlane()
	{ return viewPlane; }

   public WindowBoundaries getWindowBoundaries()
   { return boundaries; }

   public abstract void read(Reader reader) throws IOException;

   public void setCoorSys(String name, CoorSys coorSys)
   { coorsys.put(name, coorSys); }

   public void setLight(String name, Light light)
   { lights.put(name, light); }

   public void setMesh(String name, Mesh mesh)
   { meshes.put(name, mesh); }

   public void setTransformation(String name, Transformation transformation)
   { transformations.put(name, transformation); }
}
