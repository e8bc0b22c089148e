import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Main window: tab 0 shows the sample-size panel and tab k (k ≥ 1) shows stat_panel[k - 1], one
 * per level block in the file. Printing and image saving both render whichever tab is selected.
 */
public class NARCS extends JFrame implements ActionListener, ChangeListener,
                                             Printable
{
 /**
  * Order matters here: globals and the menus must exist before lookForDataFile, because
  * readFileHeader fills globals and enables the save and print items.
  */
 public NARCS()
 {
  String app_name = "NPROVS Archive Summary (NARCS)";
  setTitle (app_name + ":  version " + version);

  //  -----  Get the dimensions of the screen  -----  //

  Dimension screen_size = Toolkit.getDefaultToolkit().getScreenSize();

  //  -----  Create the globally shared settings  -----  //

  globals = new NarcsGlobals();

  //  -----  Add menu items  -----  //

  addMenus();

  //  -----  Set size of the main window  -----  //

  int scr_width = (int)(0.9 * screen_size.width);
  // 90% of the screen in each direction, e.g. 1920x1080 gives a 1728x972 window at the top-left
  // corner.
  int scr_height = (int)(0.9 * screen_size.height);
  setBounds (0, 0, scr_width, scr_height);

  //  -----  Set up the main GUI layout  -----  //

  getContentPane().setLayout (new BorderLayout());
  tabbed_pane = new JTabbedPane();
  // The listener is removed while tabs are rebuilt in readFileHeader and added back afterwards, so
  // stateChanged never sees a tab whose panel is still null.
  tabbed_pane.addChangeListener (this);
  getContentPane().add (tabbed_pane);

  //  -----  Show the GUI in the window  -----  //

  setVisible (true);

  //  -----  Exit when the window is closed  -----  //

  addWindowListener
  (new WindowAdapter()
   {
    public void windowClosing (WindowEvent e)
    {
     // Hides the window first, then exits the JVM with status 0.
     setVisible (false);
     handleQuit();
    }
   }
  );

  //  -----  Look for the input file to automatically open  -----  //

  lookForDataFile();
 }



 public static void main (String arg[])
 {
  // Built on the event thread, so the window is not laid out while the file is still being read.
  SwingUtilities.invokeLater (() -> new NARCS());
 }



 public void actionPerformed (ActionEvent event)
 {
  //  -----  Which menu item was chosen  -----  //

  if (event.getActionCommand().equals (miOpen.getActionCommand()))
     openFile();
  else if (event.getActionCommand().equals (miSave.getActionCommand()))
     saveImage();
  else if (event.getActionCommand().equals (miPageSetup.getActionCommand()))
     pageSetup();
  else if (event.getActionCommand().equals (miPrintPreview.getActionCommand()))
     printPreview();
  else if (event.getActionCommand().equals (miPrint.getActionCommand()))
     printImage();
  else if (event.getActionCommand().equals (miQuit.getActionCommand()))
     handleQuit();
  else if (event.getActionCommand().equals
           (miChangeLines.getActionCommand()))
     changeGraphLines();
  else if (event.getActionCommand().equals (miAbout.getActionCommand()))
     showAboutDialog();
 }



 public void stateChanged (ChangeEvent event)
 {
  //  -----  Check for tabbed pane events  -----  //

  if (event.getSource() == tabbed_pane)
     {
      // Maps a tab index to its panel: 0 is the sample-size panel, and any other index is shifted
      // down by one into stat_panel.
      int index = tabbed_pane.getSelectedIndex();
      if (index == 0)
         sample_size_panel.panelSelected();
      else
         stat_panel[index - 1].panelSelected();
     }
 }



 //  -----  Prompt the user for the file name to open  -----  //

 private void openFile()
 {
  String dir_name = "";  // Directory name for file selection dialog
  String separator;      // Platform dependent file separator

  file_name = "summary_file.dat";

  //  Set the directory to the current working directory

  dir_name = System.getProperty ("user.dir");

  //  Create the file chooser dialog

  JFileChooser file_chooser = new JFileChooser();
  dir_name = System.getProperty ("user.dir");
  file_chooser.setCurrentDirectory (new File (dir_name));
  Dimension dialog_size = new Dimension (700, 400);
  file_chooser.setMinimumSize (dialog_size);
  file_chooser.setPreferredSize (dialog_size);
  file_chooser.setMultiSelectionEnabled (false);
  int retval = file_chooser.showOpenDialog (this);

  //  See if the user selected a file to open

  if (retval == JFileChooser.APPROVE_OPTION)
     {
      //  Get the name of the selected file

      file_name = file_chooser.getSelectedFile().getName();
      // Adds a trailing separator so that joining the directory and the bare file name gives a
      // full path.
      dir_name = file_chooser.getCurrentDirectory().getPath();
      separator = System.getProperty ("file.separator");
      if (! dir_name.endsWith (separator))
         dir_name = dir_name + separator;

      //  Attempt to open the selected file

      try
      {
       file_name = dir_name + file_name;

       //  Display the statistical summary data

       readFileHeader();
      } catch (Exception e) {
             String err_msg = "An error occurred while trying to open " +
                              "the file: " + file_name;
             System.out.println (err_msg + "\n");
             e.printStackTrace();
            }
     }
 }



 //  -----  Read the header of the given file to open  -----  //

 private void readFileHeader()
 {
  // The wait cursor is restored at the end only on the normal path; an IOException ends the
  // program instead.
  Cursor off_cursor = getCursor();
  Cursor on_cursor = new Cursor (Cursor.WAIT_CURSOR);
  setCursor (on_cursor);

  //  Clean up any previous presence

  tabbed_pane.removeChangeListener (this);
  if (tabbed_pane.getTabCount() > 0)
     tabbed_pane.removeAll();
  sample_size_panel = null;
  if (stat_panel != null)
     {
      for (int i = 0; i < stat_panel.length; i++)
           stat_panel[i] = null;
     }
  stat_panel = null;

  try
  {
   //  -----  Open the file for reading  -----  //

   FileInputStream in0 = new FileInputStream (file_name);

   //  -----  Buffer the input stream  -----  //

   BufferedInputStream in1 = new BufferedInputStream (in0, 65536);
   // DataInputStream reads big-endian 4-byte ints. The header is laid out as word 0 skipped, word
   // 1 version, word 2 header length, words 3-7 skipped, word 8 record count, words 9-18 skipped,
   // and word 19 (byte 76) the level-block count.
   DataInputStream in = new DataInputStream (in1);

   //  -----  Read the header  -----  //

   int i, j;
   int int_bytes;
   int date;
   int num_bytes;
   float pressure;
   char c;

   //  Skip the first word

   int_bytes = in.readInt();

   //  Get the version number

   int_bytes = in.readInt();
   // Stored in tenths, e.g. 14 gives 1.4.
   float version = int_bytes / 10F;

   //  Get the header length

   header_length = in.readInt();

   //  Skip the next five words

   num_bytes = in.skipBytes (5 * 4);

   //  Get the number of records in the summary file

   num_records = in.readInt();

   //  Skip the next two words

   int_bytes = in.readInt();
   int_bytes = in.readInt();

   //  Skip the next eight words

   num_bytes = in.skipBytes (8 * 4);

   //  Get the number of levels

   num_level_blocks = in.readInt();

   //  Allocate the arrays which describe the levels

   stat_panel = new StatPanel[num_level_blocks];
   // Each level block takes 44 bytes: type (4), pressure in tenths (4), description (36).
   level_type = new int[num_level_blocks];
   level_pressure = new float[num_level_blocks];
   level_description = new String[num_level_blocks];
   for (i = 0; i < num_level_blocks; i++)
       {
        //  Get the level type

        int_bytes = in.readInt();
        level_type[i] = int_bytes;

        //  Get the level pressure

        int_bytes = in.readInt();
        // E.g. 5000 gives 500.0.
        pressure = int_bytes / 10F;
        level_pressure[i] = pressure;

        //  Read in the level description characters

        level_description[i] = "";
        for (j = 0; j < 36; j++)
            {
             // Each byte becomes one char. trim then strips the padding, meaning any leading or
             // trailing char ≤ U+0020, NUL included.
             c = (char) in.readByte();
             level_description[i] = level_description[i] + c;
            }
        level_description[i] = level_description[i].trim();
       }

   //  Get the maximum possible number of data groups

   max_data_groups = in.readInt();

   //  Get the number of data groups

   num_data_groups = in.readInt();

   //  Allocate the arrays which describe the data groups

   data_group_order = new int[num_data_groups];
   // The order table always holds max_data_groups slots, so every slot is read to move the stream
   // past it. Only the first num_data_groups are kept.
   for (i = 0; i < max_data_groups; i++)
       {
        //  Read in information about the i-th data group

        int_bytes = in.readInt();
        if (i < num_data_groups)
           data_group_order[i] = int_bytes;
       }
   // Each data group takes 44 bytes: ID (4), code (4, skipped), description (36).
   data_group_id = new int[num_data_groups];
   data_group_description = new String[num_data_groups];
   for (i = 0; i < num_data_groups; i++)
       {
        //  Get the data group ID number

        int_bytes = in.readInt();
        data_group_id[i] = int_bytes;

        //  Skip the data group code

        int_bytes = in.readInt();

        //  Read in the data group description characters

        data_group_description[i] = "";
        for (j = 0; j < 36; j++)
            {
             c = (char) in.readByte();
             data_group_description[i] = data_group_description[i] + c;
            }
        data_group_description[i] = data_group_description[i].trim();
       }

   //  -----  Initialize which data groups are visible  -----  //

   boolean[] data_group_selections = new boolean[num_data_groups];
   // Only the first data group starts visible. This assumes at least one group; with none, index 0
   // is out of bounds.
   data_group_selections[0] = true;
   for (i = 1; i < num_data_groups; i++)
       data_group_selections[i] = false;
   globals.setDataGroupSelections (data_group_selections);

   //  -----  Close the file which contains the input data  -----  //

   in.close();
   in1.close();
   in0.close();

   //  -----  Determine the timespan from the input file  -----  //

   long record_addr;
   // Sentinels that the first record's value replaces. With zero records they are passed on to
   // globals unchanged.
   int initial_datetime = 99999999;
   int final_datetime = -99999999;
   RandomAccessFile in_file = new RandomAccessFile (file_name, "r");
   // Records start header_length bytes into the file. Each begins with its own length in bytes,
   // then two ints that are combined into one value.
   record_addr = header_length;
   for (i = 0; i < num_records; i++)
       {
        in_file.seek (record_addr);
        int_bytes = in_file.readInt();
        date = in_file.readInt();
        // E.g. 1234 and 56 give 1234 * 10000 + 56 = 12340056.
        date = date * 10000 + in_file.readInt();
        initial_datetime = Math.min (initial_datetime, date);
        final_datetime = Math.max (final_datetime, date);
        // Records vary in length, so the next address comes from the length word just read.
        record_addr += int_bytes;
       }
   in_file.close();

   globals.setEarliestDataDate (initial_datetime);
   globals.setLatestDataDate (final_datetime);
   globals.setCurrentStartDate (initial_datetime);
   globals.setCurrentEndDate (final_datetime);

   //  Initialize the line settings for each data group

   globals.initializeLineSettings (num_data_groups);

   //  -----  Add the pages/tabs to the interface  -----  //

   sample_size_panel = new SampleSizePanel (this, file_name, header_length,
                                            num_records, num_level_blocks,
                                            num_data_groups, data_group_id,
                                            data_group_description);
   tabbed_pane.addTab ("Sample Size", sample_size_panel);

   for (i = 0; i < num_level_blocks; i++)
       {
        stat_panel[i] = new StatPanel (this, file_name, i, level_type[i],
                                       level_pressure[i],
                                       level_description[i], header_length,
                                       num_records, num_level_blocks,
                                       num_data_groups, data_group_id,
                                       data_group_description);
        tabbed_pane.addTab (level_description[i], stat_panel[i]);
       }
   tabbed_pane.addChangeListener (this);

   //  Initially select the sixth tab when there is one

   if (tabbed_pane.getTabCount() >= 6)
      tabbed_pane.setSelectedIndex (5);
   else
      sample_size_panel.panelSelected();

   //  Enable the limited number of active menus

   miSave.setEnabled (true);
   miPageSetup.setEnabled (true);
   miPrintPreview.setEnabled (true);
   miPrint.setEnabled (true);
   miChangeLines.setEnabled (true);
  } catch (IOException ioe) {
         ioe.printStackTrace();
         // Any read error ends the program with status 1.
         System.exit (1);
        }

  setCursor (off_cursor);
 }



 //  -----  Put up the dialog which allows the user to change the line attributes for the graph lines  -----  //

 private void changeGraphLines()
 {
  int active_tab;

  //  Get the current active tab

  active_tab = tabbed_pane.getSelectedIndex();

  // Same tab-to-panel mapping as stateChanged.
  if (active_tab == 0)
     sample_size_panel.changeGraphLines();
  else
     stat_panel[active_tab - 1].changeGraphLines();
 }



 //  -----  Put up a dialog which contains information about this application  -----  //

 private void showAboutDialog()
 {
  String app_name = "NPROVS Archive Statistical Summary (NARCS)";
  String[] text_message = new String[2];
  text_message[0] = "Developed by A. Developer (ExampleCorp)";
  text_message[1] = "for Example Agency";
  AboutBox about_box = new AboutBox (app_name, version, date,
                                     text_message);
  about_box.setVisible (true);
 }



 //  -----  Quit the application  -----  //

 private void handleQuit()
 {
  //  -----  Exit close all windows and the program  -----  //

  System.exit (0);
 }



 //  -----  Extract the specific GUI components and save them as a JPEG and/or PNG image  -----  //

 //  Prompt the user for a pathname and save the Canvas components as an image

 private void saveImage()
 {
  String full_name = "nprovs_summary_stats.jpg";  // Full name for the file
  String separator;                               // Platform dependent file separator
  String dir_name = "";                           // Directory name for file selection dialog
  String file_type = null;

  //  Set the directory to the current working directory

  dir_name = System.getProperty ("user.dir");

  //  Put up a dialog to get the desired image size

  Dimension gui_size = getSize();
  int gui_width = gui_size.width;
  int gui_height = gui_size.height;
  // The dialog starts from the current window size. A chosen width of -1 means the user cancelled.
  ImageSizeDialog image_size = new ImageSizeDialog (null, gui_size);
  image_size.setLocationRelativeTo (this);
  image_size.setVisible (true);
  gui_size = image_size.getChosenSize();
  if (gui_size.width == -1) return;         // User pressed 'Cancel' so abort save
  int image_width = gui_size.width;
  int image_height = gui_size.height;

  //  Create the file chooser dialog

  JFileChooser file_chooser = new JFileChooser();
  dir_name = System.getProperty ("user.dir");
  file_chooser.setCurrentDirectory (new File (dir_name));
  Dimension dialog_size = new Dimension (700, 400);
  file_chooser.setMinimumSize (dialog_size);
  file_chooser.setPreferredSize (dialog_size);
  file_chooser.setMultiSelectionEnabled (false);
  file_chooser.setAcceptAllFileFilterUsed (false);
  file_chooser.setFileFilter (new ImageFileFilter ("jpg"));
  // The filter set last (png) is the one selected when the dialog opens.
  file_chooser.setFileFilter (new ImageFileFilter ("png"));
  int retval = file_chooser.showSaveDialog (this);

  //  See if the user selected a file to write to

  if (retval == JFileChooser.APPROVE_OPTION)
     {
      //  Get the filter type

      file_type = file_chooser.getFileFilter().getDescription().substring (2);

      //  Fall back to PNG for an unknown filter

      if (! file_type.equals ("jpg") && ! file_type.equals ("png"))
         file_type = "png";

      //  Get the name of the selected file

      String file_name = file_chooser.getSelectedFile().getName();
      dir_name = file_chooser.getCurrentDirectory().getPath();
      separator = System.getProperty ("file.separator");
      if (! dir_name.endsWith (separator))
         dir_name = dir_name + separator;

      //  Attempt to write to the selected file

      Cursor off_cursor = getCursor();
      try
      {
       Cursor on_cursor = new Cursor (Cursor.WAIT_CURSOR);
       setCursor (on_cursor);

       //  Create a buffered image and save the components

       full_name = dir_name + file_name;
       // E.g. "plot" becomes "plot.png", while "plot.png" is left as is.
       if (! full_name.endsWith ("." + file_type))
           full_name += "." + file_type;
       // RGB with no alpha channel, so the same image can be written as either JPEG or PNG.
       BufferedImage image = new BufferedImage (image_width, image_height,
                                                BufferedImage.TYPE_INT_RGB);
       Graphics2D image_graphics = (Graphics2D) image.getGraphics();
       makeImage (image_graphics, 0, 0, image_width, image_height);
       ImageIO.write (image, file_type, new File (full_name));
       image_graphics.dispose();
       setCursor (off_cursor);

       JOptionPane.showMessageDialog (null, "The image has been saved.",
                                      "Image Saved",
                                      JOptionPane.INFORMATION_MESSAGE);
      } catch (Exception e) {
             String err_msg = "An error occurred while trying to save " +
                              "the image: " + full_name;
             System.out.println (err_msg + "\n");
             e.printStackTrace();
             setCursor (off_cursor);
            }
     }
 }



 //  -----  Allow user to adjust the page parameters  -----  //

 private void pageSetup()
 {
  //  Get the default printable page properties

  PrinterJob print_job = PrinterJob.getPrinterJob();
  // page_format is created once, in landscape, and then shared by page setup, printing and
  // preview. pageDialog returns the page unchanged if the user cancels.
  if (page_format == null)
     {
      page_format = print_job.defaultPage();
      page_format.setOrientation (PageFormat.LANDSCAPE);
     }

  //  Get the user to tweak these defaults

  page_format = print_job.pageDialog (page_format);
 }



 //  -----  Get the user to preview any output  -----  //

 private void printPreview()
 {
  PrintPreviewDialog print_preview = new PrintPreviewDialog (makeBook());
  print_preview.setVisible (true);
 }



 //  -----  Print the current image  -----  //

 private void printImage()
 {
  //  Get the default printable page properties

  PrinterJob print_job = PrinterJob.getPrinterJob();
  if (page_format == null)
     {
      page_format = print_job.defaultPage();
      page_format.setOrientation (PageFormat.LANDSCAPE);
     }

  //  Prepare to print

  print_job.setPageable (makeBook());
  // printDialog returns false when the user cancels, and then nothing is printed.
  if (print_job.printDialog())
     try
     {
      print_job.print();
     } catch (Exception e) { e.printStackTrace(); }
 }



 public int print (Graphics page_graphics, PageFormat page_format,
                   int index)
                   throws PrinterException
 {
  // The book holds a single page, so only index 0 is drawn.
  if (index >= 1)
     return NO_SUCH_PAGE;

  Graphics2D page_graphics2 = (Graphics2D) page_graphics;
  page_graphics2.setPaint (Color.black);
  // Moves the origin to the printable area so the panel draws from (0,0) without clipping by the
  // margins. The sizes below are truncated to whole points.
  page_graphics2.translate (page_format.getImageableX(),
                            page_format.getImageableY());
  int width = (int) page_format.getImageableWidth();
  int height = (int) page_format.getImageableHeight();
  makeImage (page_graphics2, 0, 0, width, height);
  return PAGE_EXISTS;
 }



 //  Create a book for purposes of printing

 private Book makeBook()
 {
  Book the_book;  //  The created work book

  //  Get the default printable page properties

  if (page_format == null)
     {
      page_format = PrinterJob.getPrinterJob().defaultPage();
      page_format.setOrientation (PageFormat.LANDSCAPE);
     }

  //  Give this page format to the print book

  the_book = new Book();
  // One page, drawn by this object's print method.
  the_book.append (this, page_format, 1);
  return the_book;
 }



 //  -----  Draw the image of this GUI  -----  //

 private void makeImage (Graphics2D image_graphics, int x, int y, int width,
                         int height)
 {
  int active_tab;  // Active main window tab

  //  -----  Get the current active tab  -----  //

  active_tab = tabbed_pane.getSelectedIndex();

  // Same tab-to-panel mapping as stateChanged.
  if (active_tab == 0)
     sample_size_panel.makeImage (image_graphics, x, y, width, height);
  else
     stat_panel[active_tab - 1].makeImage (image_graphics, x, y, width,
                                           height);
 }



 private void lookForDataFile()
 {
  try
  {
   // A relative name, resolved against the working directory. The file is loaded at startup only
   // if it exists there.
   String test_file = "summary_file.dat";
   File test_handle = new File (test_file);
   if (test_handle.exists())
      {
       file_name = test_file;
       readFileHeader();
      }
  } catch (Exception e) { e.printStackTrace(); }
 }



 //  -----  Add menus to this GUI  -----  //

 private void addMenus()
 {
  //  Create the file menu and add it to the main menu bar

  file_menu = new JMenu ("File");

  //  Upper section of the file menu

  miNew = new JMenuItem ("New");
  // The shortcut modifier is the platform's menu key, e.g. Ctrl or Command.
  miNew.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_N,
                                 Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
  file_menu.add (miNew);
  miNew.addActionListener (this);

  miOpen = new JMenuItem ("Open");
  miOpen.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_O,
                                 Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
  file_menu.add (miOpen).setEnabled (true);
  miOpen.addActionListener (this);

  miClose = new JMenuItem ("Close");
  miClose.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_W,
                                 Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
  file_menu.add (miClose);
  miClose.addActionListener (this);

  miSave = new JMenuItem ("Save Image");
  miSave.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_S,
                                 Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
  file_menu.add (miSave);
  miSave.addActionListener (this);

  //  Document setup section of the file menu

  file_menu.addSeparator();
  miPageSetup = new JMenuItem ("Page Setup");
  file_menu.add (miPageSetup);
  miPageSetup.addActionListener (this);

  miPrintPreview = new JMenuItem ("Print Preview");
  file_menu.add (miPrintPreview);
  miPrintPreview.addActionListener (this);

  miPrint = new JMenuItem ("Print");
  miPrint.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_P,
                                 Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
  file_menu.add (miPrint);
  miPrint.addActionListener (this);

  //  Lower section of the file menu

  file_menu.addSeparator();
  miQuit = new JMenuItem ("Quit");
  miQuit.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_Q,
                                 Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
  file_menu.add (miQuit).setEnabled (true);
  miQuit.addActionListener (this);

  mainMenuBar.add (file_menu);

  //  Initially disable some of the menu items

  miNew.setEnabled (false);
  miClose.setEnabled (false);
  miSave.setEnabled (false);
  miPageSetup.setEnabled (false);
  miPrintPreview.setEnabled (false);
  miPrint.setEnabled (false);

  //  Create the graph menu

  graph_menu = new JMenu ("Graph");

  //  Menu item to change graph line attributes

  miChangeLines = new JMenuItem ("Change Lines...");
  miChangeLines.addActionListener (this);
  graph_menu.add (miChangeLines).setEnabled (false);

  //  Add the graph menu to the main menu bar and create the help menu

  mainMenuBar.add (graph_menu);
  help_menu = new JMenu ("Help");

  //  Help about section of the help menu

  miAbout = new JMenuItem ("About NARCS...");
  miAbout.addActionListener (this);
  help_menu.add (miAbout).setEnabled (true);

  //  Add the help menu to the main menu bar

  mainMenuBar.add (help_menu);

  //  Set the menu bar

  setJMenuBar (mainMenuBar);
 }



 //  -----  Data items  -----  //

 //  GUI components

 private final String version = "1.4.0";
 private final String date = "Feburary 9, 2010";
 /**
  * Static, so shared by every NARCS; each construction appends another set of menus to this one
  * bar.
  */
 static final JMenuBar mainMenuBar;
 private JTabbedPane tabbed_pane;
 private SampleSizePanel sample_size_panel;
 private StatPanel[] stat_panel;

 //  File information

 private String file_name;
 private int header_length;
 private int num_records;
 private int num_level_blocks;
 private int[] level_type;
 private float[] level_pressure;
 private String[] level_description;
 private int num_data_groups;
 private int max_data_groups;
 private int[] data_group_order;
 private int[] data_group_id;
 private String[] data_group_description;

 //  Program specific settings

 private NarcsGlobals globals;

 //  Page format settings

 private PageFormat page_format;

 protected JMenu file_menu;
 protected JMenuItem miNew;
 protected JMenuItem miOpen;
 protected JMenuItem miClose;
 protected JMenuItem miSave;
 protected JMenuItem miPageSetup;
 protected JMenuItem miPrintPreview;
 protected JMenuItem miPrint;
 protected JMenuItem miQuit;
 protected JMenu graph_menu;
 protected JMenuItem miChangeLines;
 protected JMenu help_menu;
 protected JMenuItem miAbout;

 static
 {
  //  Create the main menu bar

  mainMenuBar = new JMenuBar();
 }

}
