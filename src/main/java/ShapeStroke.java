import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;

/**
 * Stroke that places the given shapes one after another along a path, one every advance units of
 * path length from its start, cycling through the array. Each shape is centred on the path at
 * its place, and the path itself is not drawn.
 */
public class ShapeStroke implements Stroke {

  private Shape[] shapes;
  private float advance;

  public ShapeStroke(Shape[] shapes, float advance) {
    this.shapes = shapes;
    this.advance = advance;
  }

  public Shape createStrokedShape(Shape path) {
    GeneralPath result = new GeneralPath();

    // An advance of 0 or less would never move on, so nothing is placed.
    if(advance <= 0) {
      return result;
    }

    PathIterator iterator = new FlatteningPathIterator(path.getPathIterator(null), 1);
    double[] point = new double[6];
    double move_x = 0, move_y = 0;
    double last_x = 0, last_y = 0;
    // Distance still to go along the path before the next shape, so the first lands on the start.
    double next_distance = 0;
    int shape_index = 0;

    while(!iterator.isDone()) {
      int type = iterator.currentSegment(point);
      if(type == PathIterator.SEG_MOVETO) {
        move_x = last_x = point[0];
        move_y = last_y = point[1];
      }
      else {
        if(type == PathIterator.SEG_CLOSE) {
          point[0] = move_x;
          point[1] = move_y;
        }
        double dx = point[0] - last_x;
        double dy = point[1] - last_y;
        double length = Math.sqrt(dx*dx + dy*dy);

        while(next_distance <= length) {
          double fraction = (length > 0) ? next_distance / length : 0;
          Shape shape = shapes[shape_index];
          Rectangle2D bounds = shape.getBounds2D();
          AffineTransform place = AffineTransform.getTranslateInstance(
                                    last_x + dx*fraction - bounds.getCenterX(),
                                    last_y + dy*fraction - bounds.getCenterY());
          result.append(place.createTransformedShape(shape), false);
          shape_index = (shape_index + 1) % shapes.length;
          next_distance += advance;
        }

        next_distance -= length;
        last_x = point[0];
        last_y = point[1];
      }
      iterator.next();
    }

    return result;
  }
}
