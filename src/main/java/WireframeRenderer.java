import Jama.Matrix;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class WireframeRenderer extends Renderer
{
   // A cache of polygons which converted from the 3D views.
   private List cachedPolygons;
   
   // projection mode (currently unused)
   private int prjMode;


   // create a wireframe renderer for the given component.
   public WireframeRenderer(Component component)
   {
      super(component);
   }

   // calculate the transformation path to convert the model to the window.
   //Because there is no way to turn on and off, we will always to re-calculate.
   protected void calculatePolygons()
   {
      // Each call starts a new list, so polygons from earlier meshes or runs are dropped.
      cachedPolygons = new LinkedList();
      Set meshNames = metafile.getMesh();
      for (Iterator i = meshNames.iterator(); i.hasNext();)
      {
         String meshName = (String)i.next();
         makePolygon(metafile.getMesh(meshName));
      }
   }

   private void makePolygon(Mesh mesh)
   {
      //make a list of coordinate system
      LinkedList coorSysList = new LinkedList();
      // Collects the chain from the mesh's own system up to the root, which has a null parent.
      CoorSys cs = mesh.getCoorSys();
      while (cs != null)
      {
         coorSysList.addLast(cs);
         cs = (CoorSys)cs.getParent();
      }

      //combine coordinate system from specific to generic
      Matrix meshForwardMatrix = ((CoorSys)coorSysList.removeFirst()).getForwardMatrix();
      while (!coorSysList.isEmpty())
      {
         CoorSys tmpCoorSys = (CoorSys)coorSysList.removeFirst();
         // Each parent multiplies on the left, so the mesh's own matrix is applied to points
         // first.
         meshForwardMatrix = (tmpCoorSys.getForwardMatrix()).times(meshForwardMatrix);
      }
      //local variable, so no need to synchronize.

      Matrix windowForwardMatrix = viewPlane.getForwardMatrix();

      // Combined below as proj * view * mesh: a vertex goes into world space, then into view
      // coordinates, then is projected.
      Matrix projMatrix;
      int viewMode = metafile.getViewMode();
      // Only modes 1 (perspective) and 2 (parallel) are accepted; any other value throws.
      switch (viewMode)
      {
         case Metafile.VIEWMODE_PERSPECT:
            projMatrix = makePerspectiveProjection();
            break;
         case Metafile.VIEWMODE_PARALLEL:
            projMatrix = makeParallelProjection();
            break;
         default:
            throw new IllegalStateException("Unknown view mode: " + viewMode);
      }

      //Create the current transform matrix
      Matrix transformMatrix = ((projMatrix.times(windowForwardMatrix)).times
                                (meshForwardMatrix));


      Point3D[] modelVertices = mesh.getVertices();
      Point3D[] polygonVertices = new Point3D[modelVertices.length];

      // One vector is reused for every vertex. set(Point3D) resets h to 1 each time.
      Vector3D mv = new Vector3D();
      for (int v = 0; v < modelVertices.length; v++)
      {
         mv.set(modelVertices[v]);
         //make the transform to polygonVertices[v]
         Matrix primeVertex = transformMatrix.times(mv);
         polygonVertices[v] = new Point3D(primeVertex);

      }
            Polygon prjPolygon;
            Mesh.Polygon[] meshPolygons = mesh.getPolygons();
            for (int p = 0; p < meshPolygons.length; p++)
            {
               // Each index refers into polygonVertices; an index out of range throws.
               int[] verticesIndex = meshPolygons[p].getVerticesIndex();
               int[] x = new int[verticesIndex.length];
               int[] y = new int[verticesIndex.length];
               for (int i = 0; i < verticesIndex.length; i++)
               {

                  // Round the projected coordinates x and y, then convert to integer
                  x[i] = (int)Math.round(polygonVertices[verticesIndex[i]].x);
                  // Only x and y are kept, and z is dropped. Math.round rounds half up: 2.5 gives
                  // 3, -2.5 gives -2.
                  y[i] = (int)Math.round(polygonVertices[verticesIndex[i]].y);
               }
               prjPolygon = new Polygon(x, y, x.length);
               cachedPolygons.add(prjPolygon);
            }

   }

   // tell the renderer that the model has been changed so  it should be
   // recalculated and rerendered
   public void notifyDataChanged()
   {
      // A null cache makes the next paint call render again.
      cachedPolygons = null;
   }

   public void paint(Graphics2D g)
   {
      // if it is null, then we have to render it first.
      // then paint the bufferback graphic to the screen
      if (metafile == null)
      {
         g.drawString("WireframeRenderer: no metafile defined", 0, 0);
         return;
      }

      // Rendering happens only when the cache is null; otherwise the existing backing store image
      // is drawn.
      if (cachedPolygons == null)
      {
         // no cached polygons, let's re-render it.
         render();
      }

      g.drawImage(backingStore, 0, 0, null, null);
   }

   // recalculate the polygons and draw them into the backing store
   public void render()
   {
      // setup the back-buffered graphics;
      calculatePolygons();
      initBackingStore();

      Graphics2D g = (Graphics2D)backingStore.getGraphics();
      setupCartesian(g);

      // The grid is drawn first, so polygon outlines appear over it.
      drawGrid(g, 10, 10);

      for(Iterator i = cachedPolygons.iterator(); i.hasNext();){
          Shape p = (Shape)i.next();
          g.draw(p);
      }
      g.dispose();
   }

}
