/*
 * Checks the output commands on a level tab by driving the open program's menu items and dialogs,
 * then reading back what they produce. The Save Image tests type a size into the Image Size
 * dialog, pick a file type in the chooser and read the saved file. The Page Setup and Print tests
 * only reach the system dialog, or the no-printer notice, and close it. Print Preview and print
 * are checked against a landscape page, and the output must contain the red of the graph lines.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.junit.Test;

/** Jobs 8 to 11: Save Image, Page Setup, Print Preview and Print, on a level tab. */
public class OutputTest extends NarcsTestSupport {

  /** Whether the image holds the red of the first data group's lines. */
  private static boolean hasGraphLines(BufferedImage image) {
    // Scans column by column and stops at the first pixel that is strongly red: (255,0,0) passes,
    // but (255,128,128) fails because its green is 128, not below 90.
    for (int x = 0; x < image.getWidth(); x++)
      for (int y = 0; y < image.getHeight(); y++) {
        Color c = new Color(image.getRGB(x, y));
        if (c.getRed() > 200 && c.getGreen() < 90 && c.getBlue() < 90) return true;
      }
    return false;
  }

  private static PageFormat landscapePage() {
    // The default page of the default printer job, turned to landscape so its width is the long
    // side; the preview and print tests measure against it.
    PageFormat format = PrinterJob.getPrinterJob().defaultPage();
    format.setOrientation(PageFormat.LANDSCAPE);
    return format;
  }

  private List<JTextField> openImageSize(NARCS narcs) throws Exception {
    clickLater(narcs.miSave);
    // Every text field in the Image Size dialog; the tests use the first as the width and the
    // second as the height.
    return findAll(waitForWindow("Image Size"), JTextField.class, f -> true);
  }

  /** File > Save Image at the given size, to the name with the filter of the given type. */
  private File save(NARCS narcs, String type) throws Exception {
    List<JTextField> size = openImageSize(narcs);
    onEdt(() -> {
      // 400 by 300 is a size different from the window's, so the read-back checks prove the typed
      // size was used.
      size.get(0).setText("400");
      size.get(1).setText("300");
    });
    click(showing("Image Size"), "OK");
    JFileChooser chooser = find(waitForWindow("Save"), JFileChooser.class, c -> true);
    onEdt(() -> {
      for (FileFilter filter : chooser.getChoosableFileFilters())
        if (filter.getDescription().equals("*." + type)) chooser.setFileFilter(filter);
      // The name is given without an extension, so the returned plot.png or plot.jpg is only there
      // if the program adds the extension of the chosen filter.
      chooser.setSelectedFile(new File(folder.getRoot(), "plot"));
      chooser.approveSelection();
    });
    click(waitForWindow("Image Saved"), "OK");
    return new File(folder.getRoot(), "plot." + type);
  }

  @Test public void saveImageWritesPngAndJpegOfTheChosenSize() throws Exception {
    NARCS narcs = open();
    BufferedImage png = ImageIO.read(save(narcs, "png"));
    assertEquals(400, png.getWidth());
    assertEquals(300, png.getHeight());
    assertTrue(hasGraphLines(png));

    // For the JPEG, only the format that the reader detects and the width of image 0 are checked,
    // without decoding the pixels.
    try (ImageInputStream jpg = ImageIO.createImageInputStream(save(narcs, "jpg"))) {
      ImageReader reader = ImageIO.getImageReaders(jpg).next();
      assertEquals("jpeg", reader.getFormatName().toLowerCase());
      reader.setInput(jpg);
      assertEquals(400, reader.getWidth(0));
    }
  }

  @Test public void imageSizeRefusesABadWidthAndCancelSavesNothing() throws Exception {
    NARCS narcs = open();
    List<JTextField> size = openImageSize(narcs);
    Window dialog = showing("Image Size");
    // The width field starts out holding the frame's own width.
    assertEquals(narcs.getWidth() + "", size.get(0).getText());
    onEdt(() -> size.get(0).setText("abc"));
    click(dialog, "OK");
    // A width that is not a number keeps the dialog open and marks the field red, rather than
    // going on to the chooser.
    assertTrue(dialog.isShowing());
    assertEquals(Color.red, size.get(0).getBackground());

    click(dialog, "Cancel");
    waitFor(() -> !dialog.isShowing());
    // The pause gives a Save chooser time to appear, so the null check is not passed just because
    // it had not opened yet.
    Thread.sleep(500);
    assertNull(showing("Save"));
  }

  /**
   * Closes the system dialog that the menu item puts up, or the notice that there is no printer,
   * with Cancel where it has one.
   */
  private static Window closeSystemDialog(String title) throws Exception {
    Window dialog = waitForWindow(title, "Message");
    AbstractButton cancel = button(dialog, "Cancel");
    // Cancel when the dialog has it; otherwise OK, as on a notice that has only that button.
    onEdt((cancel != null ? cancel : button(dialog, "OK"))::doClick);
    waitFor(() -> !dialog.isShowing());
    return dialog;
  }

  @Test public void pageSetupStartsLandscape() throws Exception {
    NARCS narcs = open();
    clickLater(narcs.miPageSetup);
    Window dialog = waitForWindow("Page Setup", "Message");
    AbstractButton landscape = find(dialog, JRadioButton.class, b -> b.getText().equals("Landscape"));
    // The Landscape button is checked only when it is found, since the notice that there is no
    // printer has none.
    if (landscape != null) assertTrue(landscape.isSelected());
    closeSystemDialog("Page Setup");
  }

  @Test public void printPreviewShowsTheTabOnOneLandscapePage() throws Exception {
    NARCS narcs = open();
    clickLater(narcs.miPrintPreview);
    Window preview = waitForWindow("Print Preview");
    List<JLabel> pages = findAll(preview, JLabel.class, l -> l.getIcon() != null);
    // Exactly one icon label means the tab fits on a single preview page.
    assertEquals(1, pages.size());
    BufferedImage page = (BufferedImage) ((ImageIcon) pages.get(0).getIcon()).getImage();
    // The page image is as wide as the landscape page, cut to an int, and wider than tall.
    assertEquals((int) landscapePage().getWidth(), page.getWidth());
    assertTrue(page.getWidth() > page.getHeight());
    assertTrue(hasGraphLines(page));
    click(preview, "Close");
    assertFalse(preview.isShowing());
  }

  @Test public void printSendsTheSelectedTabOnOnePage() throws Exception {
    NARCS narcs = open();
    PageFormat format = landscapePage();
    BufferedImage page = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics2D graphics = page.createGraphics();
    // An array holds the two return values, because the lambda run on the event thread cannot
    // assign to locals.
    int[] results = new int[2];
    onEdt(() -> {
      results[0] = narcs.print(graphics, format, 0);
      // Page index 1 must be refused, so that a print job stops after one page.
      results[1] = narcs.print(graphics, format, 1);
    });
    assertEquals(Printable.PAGE_EXISTS, results[0]);
    assertEquals(Printable.NO_SUCH_PAGE, results[1]);
    assertTrue(hasGraphLines(page));

    // File > Print asks first; Cancel prints nothing.
    clickLater(narcs.miPrint);
    closeSystemDialog("Print");
  }
}
