/*
 * Checks starting the program, opening a summary file, the About box and both ways of quitting.
 * The start test writes summary_file.dat into the working directory, starts the program and checks
 * its menus and tabs. Another test builds a StackLayout panel and checks its sizes and child
 * bounds. The quit test runs this class's main in a fresh JVM, once per way of quitting. There,
 * main closes the program and exits with 3 if it is still running after 30 seconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Jobs 1, 2, 12 and 13: start, open a summary file, About and Quit. */
public class StartTest extends NarcsTestSupport {

  @Test public void startOpensTheSummaryFileInTheWorkingDirectory() throws Exception {
    // The file is written in the working directory, where start-up looks for it, and deleted in
    // finally so later tests don't find it.
    File file = writeSummaryFile(new File("summary_file.dat"));
    try {
      NARCS narcs = startNarcs();
      JMenuBar bar = narcs.getJMenuBar();
      int menus = bar.getMenuCount();
      // The menus are counted from the end, so only the last three must be File, Graph and Help.
      assertEquals("File", bar.getMenu(menus - 3).getText());
      assertEquals("Graph", bar.getMenu(menus - 2).getText());
      assertEquals("Help", bar.getMenu(menus - 1).getText());
      JTabbedPane tabs = tabs(narcs);
      assertEquals(6, tabs.getTabCount());
      // Six tabs, with the last, index 5, selected after start-up.
      assertEquals(5, tabs.getSelectedIndex());
    } finally {
      file.delete();
    }
  }

  @Test public void fileOpenShowsATabPerLevelAndStacksTheGroupBoxes() throws Exception {
    NARCS narcs = open();
    JTabbedPane tabs = tabs(narcs);
    assertEquals("Sample Size", tabs.getTitleAt(0));
    for (int l = 0; l < LEVELS.length; l++)
      assertEquals(LEVELS[l], tabs.getTitleAt(l + 1));
    assertTrue(narcs.miSave.isEnabled() && narcs.miPageSetup.isEnabled()
               && narcs.miPrintPreview.isEnabled() && narcs.miPrint.isEnabled());

    selectTab(narcs, 0);
    List<JCheckBox> boxes = findAll(tabs.getComponentAt(0), JCheckBox.class,
        b -> b.getParent().getLayout() instanceof StackLayout);
    assertEquals(7, boxes.size());
    for (int i = 1; i < boxes.size(); i++) {
      assertEquals(boxes.get(0).getX(), boxes.get(i).getX());
      assertEquals(boxes.get(0).getWidth(), boxes.get(i).getWidth());
      // Same left edge and width, and each box starts where the one above ends, so there are no
      // gaps.
      assertEquals(boxes.get(i - 1).getY() + boxes.get(i - 1).getHeight(), boxes.get(i).getY());
    }
  }

  @Test public void stackLayoutSizeIsTheWidestByTheSumOfHeightsPlusInsets() throws Exception {
    JPanel panel = new JPanel(new StackLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(1, 2, 3, 4));
    JLabel wide = new JLabel();
    wide.setPreferredSize(new Dimension(50, 10));
    JLabel tall = new JLabel();
    tall.setPreferredSize(new Dimension(20, 30));
    panel.add(wide);
    panel.add(tall);
    // The border is top 1, left 2, bottom 3, right 4: width max(50, 20) + 2 + 4 = 56, height 10 +
    // 30 + 1 + 3 = 44.
    assertEquals(new Dimension(56, 44), panel.getPreferredSize());
    assertEquals(new Dimension(56, 44), panel.getMinimumSize());
    panel.setSize(100, 100);
    panel.doLayout();
    // In a 100 by 100 panel each child starts at the left inset 2 and is 100 - 2 - 4 = 94 wide.
    // The first child takes its preferred height from the top inset 1, and the second starts at 1
    // + 10 = 11.
    assertEquals(new java.awt.Rectangle(2, 1, 94, 10), wide.getBounds());
    assertEquals(new java.awt.Rectangle(2, 11, 94, 30), tall.getBounds());
  }

  @Test public void aboutShowsTheVersion() throws Exception {
    NARCS narcs = startNarcs();
    onEdt(narcs.miAbout::doClick);
    Window about = waitForWindow("About NPROVS Archive Statistical Summary (NARCS)");
    String text = find(about, JTextArea.class, t -> true).getText();
    assertTrue(text.contains("Version 1.4.0"));
    click(about, "OK");
    assertTrue(!about.isVisible());
  }

  @Test public void quitAndClosingTheWindowEndTheProgram() throws Exception {
    for (String way : new String[] {"menu", "close"}) {
      Process program = new ProcessBuilder(
          new File(System.getProperty("java.home"), "bin/java").getPath(),
          "-cp", System.getProperty("java.class.path"), "StartTest", way)
          .directory(folder.getRoot()).inheritIO().start();
      assertTrue(way, program.waitFor(60, TimeUnit.SECONDS));
      // Exit code 0 shows the program ended itself, and not main's fallback exit with 3.
      assertEquals(way, 0, program.exitValue());
    }
  }

  /** Starts the program and quits it by File > Quit or by closing its window. */
  public static void main(String[] args) throws Exception {
    NARCS narcs = startNarcs();
    if (args[0].equals("menu"))
      SwingUtilities.invokeLater(narcs.miQuit::doClick);
    else
      SwingUtilities.invokeLater(() -> narcs.dispatchEvent(new WindowEvent(narcs, WindowEvent.WINDOW_CLOSING)));
    // The 30-second fallback is shorter than the test's 60-second wait, so a program that fails to
    // quit gives code 3 instead of a timeout.
    Thread.sleep(30000);
    System.exit(3);
  }
}
