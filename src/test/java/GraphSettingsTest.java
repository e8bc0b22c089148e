/*
 * Tests the Graph Options and Change Graph Lines dialogs through the running program, and tests
 * ShapeStroke directly. Each dialog test opens a generated summary file with open(). It opens a
 * dialog with clickLater, because a direct click on the event thread would block inside the modal
 * dialog. It edits the fields on the event thread. It then checks the values stored in
 * NarcsGlobals and the graphs' private fields, which it reads by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.Test;

/** Jobs 6 and 7: Graph Options and Change Lines. */
public class GraphSettingsTest extends NarcsTestSupport {

  /**
   * Builds the Date the way DateChooserPanel.toDate does: clear() zeroes the time fields, and the
   * 1-based month becomes Calendar's 0-based one. Spinner values then compare equal, for example
   * day(2010, 1, 28) against the start spinner.
   */
  private static Date day(int year, int month, int day) {
    Calendar calendar = Calendar.getInstance();
    calendar.clear();
    calendar.set(year, month - 1, day);
    return calendar.getTime();
  }

  /**
   * clickLater is needed here because the button opens a modal dialog; the test thread then waits
   * until a window with this title shows.
   */
  private static Window openGraphOptions(java.awt.Component panel) throws Exception {
    clickLater(button(panel, "Graph Options"));
    return waitForWindow("Change Graph Settings");
  }

  @Test public void graphOptionsDatesSetTheTimeWindowAndResetDatesBringsAllBack() throws Exception {
    NARCS narcs = open();
    selectTab(narcs, 0);
    java.awt.Component panel = tabs(narcs).getComponentAt(0);
    SampleSizeGraph graph = find(panel, SampleSizeGraph.class, g -> true);

    Window dialog = openGraphOptions(panel);
    List<JSpinner> dates = findAll(dialog, JSpinner.class, s -> true);
    // The generated file covers 20100128 to 20100203, so the first spinner (start) and the second
    // (end) open on those two days.
    assertEquals(day(2010, 1, 28), dates.get(0).getValue());
    assertEquals(day(2010, 2, 3), dates.get(1).getValue());
    // Typed as a user types them, a start after the end, which is swapped.
    onEdt(() -> {
      ((JSpinner.DefaultEditor) dates.get(0).getEditor()).getTextField().setText("02/02/2010");
      ((JSpinner.DefaultEditor) dates.get(1).getEditor()).getTextField().setText("01/29/2010");
    });
    // Nothing has committed the typed text yet; OK reads it only because getSelectedDate calls
    // commitEdit first.
    click(dialog, "OK");
    // After the swap the window runs from 29 January to 2 February, five days inclusive, so the
    // daily graph has five labels once it rebuilds.
    waitFor(() -> ((String[]) field(graph, "date_string")).length == 5);
    assertEquals(20100129, new NarcsGlobals().getCurrentStartDate());
    assertEquals(20100202, new NarcsGlobals().getCurrentEndDate());
    // Labels are month/day/two-digit year, with no leading zeros.
    assertEquals("1/29/10", ((String[]) field(graph, "date_string"))[0]);

    Window again = openGraphOptions(panel);
    click(again, "Reset Dates");
    click(again, "OK");
    // Reset Dates restores the whole file, 28 January to 3 February, which is seven daily labels.
    waitFor(() -> ((String[]) field(graph, "date_string")).length == 7);
  }

  @Test public void graphOptionsAfterAMonthlyZoomStartsOnTheEarliestDay() throws Exception {
    NARCS narcs = open();
    java.awt.Component panel = tabs(narcs).getComponentAt(5);
    StatGraph graph = find(panel, StatGraph.class, g -> true);
    click(panel, "Monthly");
    int[] x = (int[]) field(graph, "date_positions");
    // The zoom starts the window on 1 January, before the first day of data.
    onEdt(() -> {
      // In the monthly view x[0] is January's position and x[1] is February's, so the drag spans
      // both months.
      graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_PRESSED, 0, 0, x[0], 50, 1, false));
      graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_RELEASED, 0, 0, x[1], 150, 1, false));
    });
    assertEquals(20100101, new NarcsGlobals().getCurrentStartDate());

    List<JSpinner> dates = findAll(openGraphOptions(panel), JSpinner.class, s -> true);
    // DateChooserPanel clamps the zoom's start of 1 January up to the earliest day in the file, 28
    // January.
    assertEquals(day(2010, 1, 28), dates.get(0).getValue());
    assertEquals(day(2010, 2, 1), dates.get(1).getValue());
  }

  @Test public void badManualRangeKeepsTheDialogOpenAndCancelChangesNothing() throws Exception {
    NARCS narcs = open();
    Window dialog = openGraphOptions(tabs(narcs).getComponentAt(5));
    List<JRadioButton> manual = findAll(dialog, JRadioButton.class, b -> b.getText().equals("Manual: "));
    // The exact-class filter leaves out JTextField subclasses, such as the spinners' formatted
    // text fields, so only the plain min and max fields remain.
    List<JTextField> fields = findAll(dialog, JTextField.class, f -> f.getClass() == JTextField.class);
    // Sample size, temperature and moisture min and max, in that order.
    onEdt(() -> {
      // Manual button 1 belongs to temperature and button 2 to moisture, matching fields 2 and 3
      // and fields 4 and 5.
      manual.get(1).doClick();
      fields.get(2).setText("5");
      fields.get(3).setText("5");
      manual.get(2).doClick();
      fields.get(4).setText("abc");
    });
    click(dialog, "OK");
    assertTrue(dialog.isShowing());
    // A minimum equal to its maximum (5 and 5) marks both fields red. Text that is not a number
    // marks only its own field red.
    assertEquals(Color.red, fields.get(2).getBackground());
    assertEquals(Color.red, fields.get(3).getBackground());
    assertEquals(Color.red, fields.get(4).getBackground());
    // The moisture maximum was never touched, so it keeps its normal background.
    assertNotEquals(Color.red, fields.get(5).getBackground());

    click(dialog, "Cancel");
    waitFor(() -> !dialog.isShowing());
    NarcsGlobals globals = new NarcsGlobals();
    // After Cancel the options stay 0 and the temperature manual minimum keeps its starting value
    // of -1.5, so nothing typed was stored.
    assertEquals(0, globals.getTempMinMaxOption());
    assertEquals(-1.5f, globals.getTempManualMin(), 0);
    assertEquals(0, globals.getWvapMinMaxOption());
  }

  @Test public void changeLinesSetsDotsAndDiamondsAndResetBringsBackSolid() throws Exception {
    NARCS narcs = open();
    StatGraph graph = find(tabs(narcs).getComponentAt(5), StatGraph.class, g -> true);
    Object before = field(graph, "offscreen_image");

    clickLater(narcs.miChangeLines);
    Window dialog = waitForWindow("Change Graph Lines");
    // The profile, thickness and style lists; profile 0 is the bias line and 1 the std dev line.
    List<JComboBox> lists = findAll(dialog, JComboBox.class, c -> true);
    onEdt(() -> {
      // The style and thickness lists act on whichever profile is selected at that moment. So
      // style 3 and thickness 6 go to the bias line, and after the switch to profile 1 style 5
      // goes to the std dev line.
      lists.get(2).setSelectedIndex(3);
      lists.get(1).setSelectedIndex(6);
      lists.get(0).setSelectedIndex(1);
      lists.get(2).setSelectedIndex(5);
    });
    click(dialog, "OK");
    // The graph replaces its offscreen image object when it redraws, so the changed reference
    // shows that the new lines were applied.
    waitFor(() -> field(graph, "offscreen_image") != before);

    NarcsGlobals globals = new NarcsGlobals();
    assertEquals(3, globals.getLineStyle(0, 0, 2, 2, 2));
    assertEquals(6, globals.getLineThickness(0, 0, 2, 2, 2));
    assertEquals(5, globals.getLineStyle(0, 1, 2, 2, 2));
    NarcsDataProfile[][][][][] profile = (NarcsDataProfile[][][][][]) field(graph, "data_profile");
    // The graph's own profiles carry the same styles as NarcsGlobals, so the dialog's OK reached
    // both.
    assertEquals(3, profile[0][0][2][2][2].getLineStyle());
    assertEquals(5, profile[0][1][2][2][2].getLineStyle());

    clickLater(narcs.miChangeLines);
    Window again = waitForWindow("Change Graph Lines");
    click(again, "Reset");
    click(again, "OK");
    waitFor(() -> !again.isShowing());
    // Reset and OK bring style and thickness back to 0, the solid line.
    assertEquals(0, globals.getLineStyle(0, 0, 2, 2, 2));
    assertEquals(0, globals.getLineThickness(0, 0, 2, 2, 2));
  }

  /**
   * Each shape appended by ShapeStroke begins its outline with one SEG_MOVETO, so counting move
   * segments counts the placed shapes.
   */
  private static int countShapes(Shape shape) {
    int shapes = 0;
    for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next())
      if (it.currentSegment(new double[6]) == PathIterator.SEG_MOVETO) shapes++;
    return shapes;
  }

  @Test public void shapeStrokePlacesShapesAlongThePathAtTheAdvance() {
    Shape[] dot = {new Ellipse2D.Float(0, 0, 2, 2)};
    // The line is 20 long with an advance of 5, so dots land at x = 0, 5, 10, 15 and 20. Their 2
    // by 2 outlines, centred on y = 10, give bounds from -1 to 21 across and 9 to 11 down.
    Shape dots = new ShapeStroke(dot, 5).createStrokedShape(new Line2D.Float(0, 10, 20, 10));
    assertEquals(5, countShapes(dots));
    assertEquals(new Rectangle2D.Double(-1, 9, 22, 2), dots.getBounds2D());

    // The spacing runs on round a corner: 3 along, then 2 down the next side.
    Path2D corner = new Path2D.Float();
    corner.moveTo(0, 0);
    corner.lineTo(3, 0);
    corner.lineTo(3, 4);
    // The first dot lands at (0, 0), and the 5 - 3 = 2 left over puts the second at (3, 2). A
    // third would need 7 along a side only 4 long.
    Shape placed = new ShapeStroke(dot, 5).createStrokedShape(corner);
    assertEquals(2, countShapes(placed));
    assertTrue(placed.contains(3, 2));

    // An advance of 0 returns the empty path at once, so the bounds are empty.
    assertTrue(new ShapeStroke(dot, 0).createStrokedShape(new Line2D.Float(0, 0, 20, 0)).getBounds2D().isEmpty());
  }
}
