/*
 * Checks the Sample Size tab, the level tabs and drag zoom against totals recomputed from the same
 * formulas NarcsTestSupport uses to write the file. radiosondeTotal and weighted rebuild the
 * expected sums. ctrlClick posts real mouse events through the system queue. The data are seven
 * days from Thursday 28 January to Wednesday 3 February 2010. That makes two Sunday-based weeks
 * (days 0 to 2 and 3 to 6) and two months (days 0 to 3 and 4 to 6), which the weekly and monthly
 * checks rely on.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JCheckBox;

import org.junit.Test;

/** Jobs 3, 4 and 5: the Sample Size tab, the level tabs and zoom by dragging. */
public class GraphTest extends NarcsTestSupport {

  /**
   * Adds all four hour slots of each day from from to to, both ends included. For example,
   * radiosondeTotal(0, 0) is 10 + 20 + 30 + 40 = 100.
   */
  private static int radiosondeTotal(int from, int to) {
    int total = 0;
    for (int d = from; d <= to; d++)
      for (int h = 0; h < 4; h++) total += radiosonde(d, h);
    return total;
  }

  /** The count-weighted mean (or std dev) of group 0 at a level over the given days and cells. */
  private static double weighted(int level, int from, int to, int[] qcs, int[] surfaces, int[] clouds,
                                 boolean std) {
    // Each cell's value is weighted by its count. The count formula is at least 1 for these
    // arguments, so counts is never 0 and the division is defined.
    double sum = 0, counts = 0;
    for (int d = from; d <= to; d++)
      for (int q : qcs)
        for (int s : surfaces)
          for (int c : clouds) {
            int count = count(0, level, d, s, c, q);
            int value = std ? std(0, level, d, s, c, q) : mean(0, level, d, s, c, q);
            // The file stores means and std devs times 1000, so each value is scaled back before
            // weighting.
            sum += count * value / 1000.0;
            counts += count;
          }
    return sum / counts;
  }

  @Test public void sampleSizeTabSumsTheCountsByDayWeekAndMonth() throws Exception {
    NARCS narcs = open();
    selectTab(narcs, 0);
    SampleSizePanel panel = (SampleSizePanel) tabs(narcs).getComponentAt(0);
    SampleSizeGraph graph = find(panel, SampleSizeGraph.class, g -> true);

    // Column 0 is the day's radiosonde total, columns 1 to 4 are the hour slots 00z to 18z, and
    // columns 5 and 6 are the two groups. total_qc_counts uses the same columns for the numbers
    // that passed QC.
    int[][] counts = (int[][]) field(graph, "total_counts");
    int[][] passed = (int[][]) field(graph, "total_qc_counts");
    assertEquals(7, counts.length);
    for (int d = 0; d < 7; d++) {
      assertEquals(radiosondeTotal(d, d), counts[d][0]);
      for (int h = 0; h < 4; h++) assertEquals(radiosonde(d, h), counts[d][h + 1]);
      for (int g = 0; g < 2; g++) {
        assertEquals(groupSize(g, d), counts[d][g + 5]);
        assertEquals(groupPassed(g, d), passed[d][g + 5]);
      }
    }

    click(panel, "Weekly");
    counts = (int[][]) field(graph, "total_counts");
    // Weeks are labelled by their Sunday: 24 January holds days 0 to 2, and 31 January holds days
    // 3 to 6.
    assertArrayEquals(new String[] {"1/24/10", "1/31/10"}, (String[]) field(graph, "date_string"));
    assertEquals(radiosondeTotal(0, 2), counts[0][0]);
    assertEquals(radiosondeTotal(3, 6), counts[1][0]);

    click(panel, "Monthly");
    counts = (int[][]) field(graph, "total_counts");
    // January holds days 0 to 3 (28 to 31 January) and February holds days 4 to 6.
    assertArrayEquals(new String[] {"1/2010", "2/2010"}, (String[]) field(graph, "date_string"));
    assertEquals(radiosondeTotal(0, 3), counts[0][0]);
    assertEquals(radiosondeTotal(4, 6), counts[1][0]);
  }

  @Test public void weeklyKeepsBothWeeksWhenTheWindowStartsOnASaturday() throws Exception {
    NARCS narcs = open();
    new NarcsGlobals().setCurrentStartDate(20100130);
    selectTab(narcs, 0);
    SampleSizePanel panel = (SampleSizePanel) tabs(narcs).getComponentAt(0);
    click(panel, "Weekly");
    SampleSizeGraph sizes = find(panel, SampleSizeGraph.class, g -> true);
    StatGraph stats = find(tabs(narcs).getComponentAt(5), StatGraph.class, g -> true);
    // The count of weeks once hung on the clock's millisecond, so both graphs are read many times.
    onEdt(() -> {
      // All 300 rebuilds run in one event-thread task; only the state after the last one is
      // checked.
      for (int i = 0; i < 300; i++) {
        sizes.newTimeWindow();
        stats.newTimeWindow();
      }
    });
    String[] weeks = {"1/24/10", "1/31/10"};
    assertArrayEquals(weeks, (String[]) field(sizes, "date_string"));
    assertArrayEquals(weeks, (String[]) field(stats, "date_string"));
    // Even with the window starting on 30 January, the first week's total still covers 28 to 30
    // January.
    assertEquals(radiosondeTotal(0, 2), ((int[][]) field(sizes, "total_counts"))[0][0]);
  }

  @Test public void sampleSizeMarksTakeTheColourOfTheirSeries() throws Exception {
    NARCS narcs = open();
    selectTab(narcs, 0);
    SampleSizePanel panel = (SampleSizePanel) tabs(narcs).getComponentAt(0);
    for (String box : new String[] {"Radiosonde", "     00z", "Alpha Sat"}) click(panel, box);
    SampleSizeGraph graph = find(panel, SampleSizeGraph.class, g -> true);
    // Only the 00z line is drawn, once without marks and once with them.
    BufferedImage[] images = new BufferedImage[2];
    for (int i = 0; i < 2; i++) {
      // The first pass draws without data point marks and the second with them, onto separate 600
      // by 400 images.
      new NarcsGlobals().setShowDataPoints(i == 1);
      BufferedImage image = images[i] = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
      onEdt(() -> {
        Graphics2D g = image.createGraphics();
        graph.drawGraph(g, 0, 0, 600, 400);
        g.dispose();
      });
    }
    int marked = 0;
    for (int x = 0; x < 600; x++)
      for (int y = 0; y < 400; y++)
        if (images[0].getRGB(x, y) != images[1].getRGB(x, y)) {
          // Every pixel that differs between the two images must be a mark, and each must have the
          // 00z series colour (200, 200, 200).
          assertEquals(new Color(200, 200, 200).getRGB(), images[1].getRGB(x, y));
          marked++;
        }
    assertTrue(marked > 0);
  }

  @Test public void aFileWithoutASixthTabOpensOnTheDrawnSampleSizeTab() throws Exception {
    // Writing only 3 levels gives a file with fewer level tabs than the usual one.
    NARCS narcs = openNarcs(writeSummaryFile(folder.newFile(), 3));
    assertEquals(0, tabs(narcs).getSelectedIndex());
    SampleSizePanel panel = (SampleSizePanel) tabs(narcs).getComponentAt(0);
    assertTrue(button(panel, "Daily").isSelected());

    int[][] counts = (int[][]) field(find(panel, SampleSizeGraph.class, g -> true), "total_counts");
    assertEquals(7, counts.length);
    for (int d = 0; d < 7; d++) {
      assertEquals(radiosondeTotal(d, d), counts[d][0]);
      // Column 6 is group 1 (Beta Sat), so the second group is still read with fewer levels.
      assertEquals(groupSize(1, d), counts[d][6]);
    }
  }

  @Test public void levelTabShowsCountWeightedStatisticsForTheChosenFilters() throws Exception {
    NARCS narcs = open();
    StatPanel panel = (StatPanel) tabs(narcs).getComponentAt(5);
    StatGraph graph = find(panel, StatGraph.class, g -> true);
    int[] all = {0, 1, 2};

    NarcsDataProfile[][][][][] profile = (NarcsDataProfile[][][][][]) field(graph, "data_profile");
    // By default only group 0's bias and std dev are visible, with every filter at position 2. The
    // file holds both QC results in that setting, so weighted uses qcs 0 and 1.
    assertTrue(profile[0][0][2][2][2].isVisible());
    assertTrue(profile[0][1][2][2][2].isVisible());
    assertFalse(profile[1][0][2][2][2].isVisible());
    assertFalse(profile[0][2][2][2][2].isVisible());
    for (int d = 0; d < 7; d++) {
      // Tab 5 is the fifth level, "Moisture 500 mb", so the expected values use level index 4.
      assertEquals(weighted(4, d, d, new int[] {0, 1}, all, all, false), profile[0][0][2][2][2].getValue(d), 1e-4);
      assertEquals(weighted(4, d, d, new int[] {0, 1}, all, all, true), profile[0][1][2][2][2].getValue(d), 1e-4);
    }

    // Passed QC, Sea (with the undefined surface) and Clear (with the undefined cloud), and counts.
    for (String choice : new String[] {"Passed QC", "Sea", "Clear", "Sample Size"})
      click(panel, choice);
    // These filter choices move the visible profiles to positions 0, 0, 0, and Sample Size makes
    // the count profile (index 2) visible.
    assertTrue(profile[0][0][0][0][0].isVisible());
    assertTrue(profile[0][2][0][0][0].isVisible());
    // Surface and cloud indices 0 and 2 stand for the chosen kind together with its undefined
    // kind.
    int[] sea = {0, 2};
    assertEquals(weighted(4, 2, 2, new int[] {0}, sea, sea, false), profile[0][0][0][0][0].getValue(2), 1e-4);
    int count = 0;
    for (int s : sea)
      for (int c : sea) count += count(0, 4, 2, s, c, 0);
    // The count profile holds the plain sum of the counts in the chosen cells, with no weighting.
    assertEquals(count, profile[0][2][0][0][0].getValue(2), 0);

    click(panel, "Weekly");
    profile = (NarcsDataProfile[][][][][]) field(graph, "data_profile");
    // Weekly leaves two points, and point 1 is the count-weighted mean of days 3 to 6.
    assertEquals(2, profile[0][0][2][2][2].getNumberOfPoints());
    assertEquals(weighted(4, 3, 6, new int[] {0, 1}, all, all, false), profile[0][0][2][2][2].getValue(1), 1e-4);
  }

  /** A mouse click with Ctrl held, sent through the event queue as the desktop sends it. */
  private static void ctrlClick(Component box) throws Exception {
    // Posting to the system queue, rather than calling dispatchEvent, sends the events through the
    // desktop's normal event handling.
    EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
    long now = System.currentTimeMillis();
    int modifiers = InputEvent.CTRL_DOWN_MASK | InputEvent.BUTTON1_DOWN_MASK;
    queue.postEvent(new MouseEvent(box, MouseEvent.MOUSE_PRESSED, now, modifiers, 5, 5, 1, false, MouseEvent.BUTTON1));
    // The release carries no BUTTON1_DOWN_MASK because the button is already up, just as in a real
    // click.
    queue.postEvent(new MouseEvent(box, MouseEvent.MOUSE_RELEASED, now, InputEvent.CTRL_DOWN_MASK, 5, 5, 1, false,
                                   MouseEvent.BUTTON1));
    // The empty task is queued after the two posted events, so it returns only once they have been
    // handled.
    onEdt(() -> { });
  }

  @Test public void ctrlClickSetsEveryGroupBox() throws Exception {
    NARCS narcs = open();
    StatPanel panel = (StatPanel) tabs(narcs).getComponentAt(5);
    // Beta Sat starts unchecked. Ctrl-click turns it on and copies that state to every group, so
    // both become true.
    ctrlClick(button(panel, "Beta Sat"));
    assertArrayEquals(new boolean[] {true, true}, new NarcsGlobals().getDataGroupSelections());
    NarcsDataProfile[][][][][] profile = (NarcsDataProfile[][][][][])
        field(find(panel, StatGraph.class, g -> true), "data_profile");
    assertTrue(profile[1][0][2][2][2].isVisible());
    // Alpha Sat is now checked, so Ctrl-click turns it off and every group follows, leaving both
    // false.
    ctrlClick(button(panel, "Alpha Sat"));
    assertArrayEquals(new boolean[] {false, false}, new NarcsGlobals().getDataGroupSelections());

    selectTab(narcs, 0);
    // The Sample Size tab's check boxes sit in StackLayout panels. Ctrl-clicking the second of
    // them turns all of them on, and the group selections shared with the level tabs follow.
    List<JCheckBox> boxes = findAll(tabs(narcs).getComponentAt(0), JCheckBox.class,
        b -> b.getParent().getLayout() instanceof StackLayout);
    ctrlClick(boxes.get(1));
    for (JCheckBox box : boxes) assertTrue(box.getText(), box.isSelected());
    assertArrayEquals(new boolean[] {true, true}, new NarcsGlobals().getDataGroupSelections());
  }

  @Test public void draggingAcrossALevelGraphZoomsEveryGraph() throws Exception {
    NARCS narcs = open();
    StatGraph graph = find(tabs(narcs).getComponentAt(5), StatGraph.class, g -> true);
    int[] x = (int[]) field(graph, "date_positions");
    assertEquals(7, x.length);
    onEdt(() -> {
      // The drag starts 3 pixels before day 1's position and ends 3 pixels after day 3's, so the
      // window is 29 to 31 January.
      graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_PRESSED, 0, 0, x[1] - 3, 50, 1, false));
      graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_DRAGGED, 0, 0, x[3] + 3, 150, 0, false));
      graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_RELEASED, 0, 0, x[3] + 3, 150, 1, false));
    });
    assertEquals(20100129, new NarcsGlobals().getCurrentStartDate());
    assertEquals(20100131, new NarcsGlobals().getCurrentEndDate());
    assertArrayEquals(new String[] {"1/29/10", "1/30/10", "1/31/10"}, (String[]) field(graph, "date_string"));

    selectTab(narcs, 0);
    SampleSizeGraph sizes = find(tabs(narcs).getComponentAt(0), SampleSizeGraph.class, g -> true);
    int[][] counts = (int[][]) field(sizes, "total_counts");
    assertEquals(3, counts.length);
    // The zoom is shared, so the Sample Size graph also holds three days, starting with day 1.
    assertEquals(radiosondeTotal(1, 1), counts[0][0]);
  }
}
