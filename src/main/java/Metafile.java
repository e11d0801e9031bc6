import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Named scene parts are kept in Hashtables, so a null name or value passed to any getter or setter
 * throws NullPointerException.
 */
public abstract class Metafile
{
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

	/**
	 * Replaces all four maps with new empty ones; key sets returned earlier by the getters keep
	 * viewing the old maps.
	 */
	protected void clear()
	{
		meshes = new Hashtable();
		coorsys = new Hashtable();
		transformations = new Hashtable();
		lights = new Hashtable();
	}

   /**
    * Returns the live key view, so removing a name from it removes that coordinate system.
    */
   public Set getCoorSys()
   { return coorsys.keySet(); }

   public CoorSys getCoorSys(String name)
   { return (CoorSys)coorsys.get(name); }

   public Set getLight()
   { return lights.keySet(); }

   public Light getLight(String s)
   { return (Light)lights.get(s); }

   public Set getMesh()
   { return meshes.keySet(); }

   public Mesh getMesh(String s)
   { return (Mesh)meshes.get(s); }

   public int getRenderMode()
   { return renderMode; }

   public Transformation getTransformation(String s)
   { return (Transformation)transformations.get(s); }

   public int getViewMode()
   { return viewMode; }

	public ViewPlane getViewPlane()
	{ return viewPlane; }

   public WindowBoundaries getWindowBoundaries()
   { return boundaries; }

   public abstract void read(Reader reader) throws IOException;

   /**
    * Setting a name that already exists replaces its entry.
    */
   public void setCoorSys(String s, CoorSys coorsys1)
   { coorsys.put(s, coorsys1); }

   public void setLight(String s, Light light1)
   { lights.put(s, light1); }

   public void setMesh(String s, Mesh mesh1)
   { meshes.put(s, mesh1); }

   public void setTransformation(String s, Transformation transformation1)
   { transformations.put(s, transformation1); }
}
