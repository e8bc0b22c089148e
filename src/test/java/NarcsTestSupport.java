import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Base of the tests: writes a small summary file in the layout NARCS reads, starts the program and
 * drives its windows on the event thread, and closes them after each test.
 */
public abstract class NarcsTestSupport {

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @After public void closeWindows() throws Exception {
    closeAll();
  }

  /** Starts the program and opens a new summary file through File > Open. */
  NARCS open() throws Exception {
    return openNarcs(writeSummaryFile(folder.newFile()));
  }

  static final String[] LEVELS = {"Surface", "850 mb", "700 mb", "500 mb", "Moisture 500 mb"};
  static final int[] LEVEL_TYPES = {0, 0, 0, 0, 1};
  static final String[] GROUPS = {"Alpha Sat", "Beta Sat"};
  static final int MAX_GROUPS = 4;
  /** Thursday 28 January to Wednesday 3 February 2010: two weeks, two months. */
  static final int[] DATES = {20100128, 20100129, 20100130, 20100131, 20100201, 20100202, 20100203};

  /** Radiosonde count of day d at hour slot h (0 for 00z .. 3 for 18z). */
  static int radiosonde(int d, int h) { return 10 * (h + 1) + d; }
  static int groupSize(int g, int d) { return 100 * (g + 1) + d; }
  static int groupPassed(int g, int d) { return 50 * (g + 1) + d; }
  /** Count, mean*1000 and std dev*1000 of group g, level l, day d, surface s, cloud c, qc q. */
  static int count(int g, int l, int d, int s, int c, int q) { return 1 + g + l + d + 3 * s + c + 2 * q; }
  static int mean(int g, int l, int d, int s, int c, int q) { return 1000 * l + 100 * d - 50 * s + 10 * c + 200 * q + 300 * g; }
  static int std(int g, int l, int d, int s, int c, int q) { return 500 + 100 * d + 10 * s + c + 100 * q; }

  static File writeSummaryFile(File file) throws IOException {
    return writeSummaryFile(file, LEVELS.length);
  }

  /** Writes the file with only the first levels of LEVELS. */
  static File writeSummaryFile(File file, int levels) throws IOException {
    int groups = GROUPS.length;
    int header_length = 20 * 4 + levels * 44 + 8 + MAX_GROUPS * 4 + groups * 44;
    // Each record holds one block per group and an empty block.
    int blocks = groups + 1;
    int record_length = 40 + blocks * (40 + levels * 216);
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
      int[] head = new int[20];
      head[1] = 14;
      head[2] = header_length;
      head[8] = DATES.length;
      head[19] = levels;
      for (int value : head) out.writeInt(value);
      for (int l = 0; l < levels; l++) {
        out.writeInt(LEVEL_TYPES[l]);
        out.writeInt(5000);
        writeText(out, LEVELS[l]);
      }
      out.writeInt(MAX_GROUPS);
      out.writeInt(groups);
      for (int i = 0; i < MAX_GROUPS; i++) out.writeInt(i);
      for (int g = 0; g < groups; g++) {
        out.writeInt(g);
        out.writeInt(0);
        writeText(out, GROUPS[g]);
      }
      for (int d = 0; d < DATES.length; d++) {
        int[] record = {record_length, DATES[d] / 10000, DATES[d] % 10000, 0, 0,
                        radiosonde(d, 0), radiosonde(d, 1), radiosonde(d, 2), radiosonde(d, 3), blocks};
        for (int value : record) out.writeInt(value);
        for (int b = 0; b < blocks; b++) {
          boolean empty = b == groups;
          int[] block = {empty ? -32768 : b, empty ? 0 : groupSize(b, d), empty ? 0 : groupPassed(b, d),
                         0, 0, 0, 0, 0, 0, 0};
          for (int value : block) out.writeInt(value);
          for (int l = 0; l < levels; l++)
            for (int s = 0; s < 3; s++)
              for (int c = 0; c < 3; c++)
                for (int q = 0; q < 2; q++) {
                  out.writeInt(empty ? 0 : count(b, l, d, s, c, q));
                  out.writeInt(empty ? 0 : mean(b, l, d, s, c, q));
                  out.writeInt(empty ? 0 : std(b, l, d, s, c, q));
                }
        }
      }
    }
    return file;
  }

  private static void writeText(DataOutputStream out, String text) throws IOException {
    byte[] bytes = new byte[36];
    System.arraycopy(text.getBytes("US-ASCII"), 0, bytes, 0, text.length());
    out.write(bytes);
  }

  /** Loads the settings' first values again, as at program start. */
  static void resetGlobals() throws Exception {
    Field initialized = NarcsGlobals.class.getDeclaredField("variables_initialized");
    initialized.setAccessible(true);
    initialized.setBoolean(null, false);
    new NarcsGlobals();
  }

  /** Starts the program as its users do, through NARCS.main, and returns its window. */
  static NARCS startNarcs() throws Exception {
    resetGlobals();
    NARCS.main(new String[0]);
    NARCS[] narcs = new NARCS[1];
    waitFor(() -> {
      for (Window window : Window.getWindows())
        if (window instanceof NARCS && window.isShowing()) narcs[0] = (NARCS) window;
      return narcs[0] != null;
    });
    return narcs[0];
  }

  /** Starts the program and opens the file through File > Open and its file chooser. */
  static NARCS openNarcs(File file) throws Exception {
    NARCS narcs = startNarcs();
    SwingUtilities.invokeLater(() -> narcs.miOpen.doClick());
    JFileChooser chooser = find(waitForWindow("Open"), JFileChooser.class, c -> true);
    onEdt(() -> {
      chooser.setSelectedFile(file.getAbsoluteFile());
      chooser.approveSelection();
    });
    waitFor(() -> tabs(narcs).getTabCount() > 0);
    return narcs;
  }

  static JTabbedPane tabs(NARCS narcs) {
    return find(narcs.getContentPane(), JTabbedPane.class, c -> true);
  }

  static void selectTab(NARCS narcs, int index) throws Exception {
    onEdt(() -> tabs(narcs).setSelectedIndex(index));
  }

  /** The components of the type under root that pass the test, in the order they were added. */
  @SuppressWarnings("unchecked")
  static <T> List<T> findAll(Component root, Class<T> type, Predicate<T> test) {
    List<T> found = new ArrayList<>();
    if (type.isInstance(root) && test.test((T) root)) found.add((T) root);
    if (root instanceof Container)
      for (Component child : ((Container) root).getComponents()) found.addAll(findAll(child, type, test));
    return found;
  }

  static <T> T find(Component root, Class<T> type, Predicate<T> test) {
    List<T> found = findAll(root, type, test);
    return found.isEmpty() ? null : found.get(0);
  }

  static AbstractButton button(Component root, String text) {
    return find(root, AbstractButton.class, b -> text.equals(b.getText()));
  }

  /** Clicks the button from a later event, since a click may open a modal dialog. */
  static void clickLater(AbstractButton button) {
    SwingUtilities.invokeLater(button::doClick);
  }

  static void click(Component root, String text) throws Exception {
    AbstractButton button = button(root, text);
    onEdt(button::doClick);
  }

  /** The showing window with one of the titles, once there is one. */
  static Window waitForWindow(String... titles) throws Exception {
    Window[] found = new Window[1];
    waitFor(() -> (found[0] = showing(titles)) != null);
    return found[0];
  }

  static Window showing(String... titles) {
    for (Window window : Window.getWindows())
      if (window.isShowing() && Arrays.asList(titles).contains(titleOf(window))) return window;
    return null;
  }

  private static String titleOf(Window window) {
    if (window instanceof java.awt.Dialog) return ((java.awt.Dialog) window).getTitle();
    if (window instanceof java.awt.Frame) return ((java.awt.Frame) window).getTitle();
    return null;
  }

  interface Check { boolean ok() throws Exception; }

  static void waitFor(Check check) throws Exception {
    long end = System.currentTimeMillis() + 20000;
    boolean[] ok = new boolean[1];
    while (System.currentTimeMillis() < end) {
      onEdt(() -> ok[0] = check.ok());
      if (ok[0]) return;
      Thread.sleep(50);
    }
    throw new AssertionError("timed out waiting");
  }

  interface Action { void run() throws Exception; }

  static void onEdt(Action action) throws Exception {
    if (SwingUtilities.isEventDispatchThread()) {
      action.run();
      return;
    }
    Exception[] failure = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        action.run();
      } catch (Exception e) {
        failure[0] = e;
      }
    });
    if (failure[0] != null) throw failure[0];
  }

  /** A private field of the program's object, read on the event thread. */
  static Object field(Object owner, String name) throws Exception {
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    Object[] value = new Object[1];
    onEdt(() -> value[0] = field.get(owner));
    return value[0];
  }

  static void closeAll() throws Exception {
    onEdt(() -> {
      for (Window window : Window.getWindows()) window.dispose();
    });
  }
}
