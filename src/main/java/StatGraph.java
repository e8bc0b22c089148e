/*
 * Reads per-record statistics for one level out of a binary file and groups the records into x
 * points, one per record, per week or per month. It then plots count-weighted bias, standard
 * deviation and sample-size lines for each data group and each qc/surface/cloud selection onto an
 * offscreen image. updateGraph is the hub: it refreshes options from NarcsGlobals and calls
 * readData only while data_available is false. readData in turn runs calculateDateIntervals, then
 * combineDateStats, which builds every profile through createDataProfiles. updateGraph then calls
 * decideWhichProfilesToDisplay and findMinMax before drawGraph renders the title, plot area and
 * both axes. A mouse drag across the plot picks a new date window, stores it in the globals and
 * forces a fresh read through newTimeWindow.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The panel listens to its own mouse events; the constructor registers it, so presses, drags and
 * releases on the plot drive the date-window selection.
 */
public class StatGraph extends JPanel 
  implements MouseListener, MouseMotionListener {

  /**
   * Holds the whole rendered graph. paintComponent only copies this image, so a change shows on
   * screen only after drawGraph has redrawn into a new image.
   */
  private Image offscreen_image;
  /**
   * Last size given to setBounds; updateGraph uses it to size the offscreen image, so it stays 0
   * until the panel has been laid out.
   */
  private int width, height;
  private String file_name;
  /**
   * level picks which 216-byte level block is read inside each data block; header_length is the
   * file offset of the first record.
   */
  private int level, level_type, header_length, num_records;
  private int num_level_blocks, num_data_groups;
  private String[] group_description;

  private String level_description;
  /**
   * Set only at the end of a successful readData; false makes updateGraph read the file again.
   */
  private boolean data_available;

  private boolean show_bias, show_stddev, show_samplesize;
  private boolean[] show_group;

  /**
   * One entry per record, built in readData as year*10000 plus the second header int, and later
   * split as year, month and day.
   */
  private long[] dates;


  /**
   * Ranges used to scale the sample-size axis and the bias/stddev axis; findMinMax recomputes them
   * on each update.
   */
  private int min_count, max_count;
  private float min_stat, max_stat;
  /**
   * Candidate stat ranges chosen by min_max_option: 1 picks the defaults, 2 the manual values,
   * anything else an automatic range.
   */
  private float manual_min, manual_max, default_min, default_max;
  private int min_max_option;
  private boolean ignore_extreme_values;
  private NarcsGlobals globals;

  /**
   * Number of plotted intervals; it sizes from_record, to_record, date_string, current_dates and
   * the profile value arrays, so all of them must be rebuilt together.
   */
  private int number_of_x_points;
  private String[] date_string;
  /**
   * x offsets of each interval measured from the plot area's left edge, recomputed on every
   * drawGraph call.
   */
  private int[] date_x_locations;
  /**
   * Panel x coordinates of each interval, refreshed only on forced redraws; mouseReleased matches
   * drag ends against them, so they match the screen only for graphs drawn at offset 0.
   */
  private int[] date_positions;
  /**
   * Start date of each interval as year*10000 + month*100 + day; mouseReleased hands these to the
   * globals as the new window bounds.
   */
  private int[] current_dates;

  /**
   * from_record and to_record give the inclusive record range of each x point, or -32768 when no
   * record falls in it.
   */
  private int[] from_record;
  private int[] to_record;

  /**
   * Indexes for the qc dimension of data_profile; index 2 pools both qc cells of the combined
   * tables.
   */
  private final int PASSED_QC = 0;
  private final int FAILED_QC = 1;
  private final int PASSED_AND_FAILED_QC = 2;

  /**
   * Surface indexes for data_profile's third dimension.
   */
  private final int SEA = 0;
  private final int NONSEA = 1;
  private final int UNDEFINED = 2;
  /**
   * Shares the value 2 with UNDEFINED: in data_profile index 2 is the pooled sea/non-sea
   * selection, while in the combined tables index 2 is the third surface cell that every selection
   * also adds in.
   */
  private final int SEA_AND_NONSEA = 2;

  private final int CLEAR = 0;
  private final int CLOUDY = 1;
  private final int CLEAR_AND_CLOUDY = 2;

  /**
   * Stat-type indexes for data_profile's second dimension; findMinMax and plotDataProfile scale
   * SAMPLE_SIZE against the count range, not the stat range.
   */
  private final int BIAS = 0;
  private final int STDDEV = 1;
  private final int SAMPLE_SIZE = 2;

  /**
   * Indexed [group][stat type][qc][surface][cloud], every index after the first running 0..2;
   * combineDateStats replaces the whole array on each read.
   */
  private NarcsDataProfile[][][][][] data_profile;

  public StatGraph(String file_name, int level, 
                   String level_description, int level_type,
                   int header_length, int num_records, 
                   int num_level_blocks, 
                   int num_data_groups, String[] group_description) {

    this.file_name = file_name;
    this.level = level;
    this.level_description = level_description;
    this.level_type = level_type;
    this.header_length = header_length;
    this.num_records = num_records;
    this.num_level_blocks = num_level_blocks;
    this.num_data_groups = num_data_groups;
    this.group_description = group_description;

    globals = new NarcsGlobals();

    // A level_type of 0 takes the temperature range options from the globals; any other value
    // takes the water-vapour options and marks the title as a percent error.
    if( level_type == 0 ) {
      min_max_option = globals.getTempMinMaxOption();
      default_min = globals.getTempDefaultMin();
      default_max = globals.getTempDefaultMax();
      manual_min = globals.getTempManualMin();
      manual_max = globals.getTempManualMax();
      ignore_extreme_values = globals.getTempIgnoreExtremes();
    }
    else {
      // The suffix is added once here, so drawTitle shows it on every redraw.
      this.level_description = 
        this.level_description + "  (pct error)";
      min_max_option = globals.getWvapMinMaxOption();
      default_min = globals.getWvapDefaultMin();
      default_max = globals.getWvapDefaultMax();
      manual_min = globals.getWvapManualMin();
      manual_max = globals.getWvapManualMax();
      ignore_extreme_values = globals.getWvapIgnoreExtremes();
    }

    // Registration is needed for the drag-to-zoom handlers below to be called at all.
    addMouseListener(this);
    addMouseMotionListener(this);

    // Placeholder ranges until findMinMax runs after the first successful read.
    offscreen_image = null;
    data_available = false;
    number_of_x_points = 0;
    dates = null;
    min_count = 0;
    max_count = 100;
    min_stat = -10.0f;
    max_stat = 10.0f;

  }

  public void mouseMoved(MouseEvent e) {}
  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}
  public void mouseClicked(MouseEvent e) {}

  private int mouse_start_x, mouse_start_y, mouse_end_x, mouse_end_y;

  /**
   * Start and end begin at the same point, so the first XOR erase in mouseDragged has a zero-size
   * box to remove.
   */
  public void mousePressed(MouseEvent e) {
    mouse_start_x = e.getX();
    mouse_start_y = e.getY();
    mouse_end_x = e.getX();
    mouse_end_y = e.getY();
  }

  /**
   * Draws a rubber-band box straight to the screen using XOR: drawing the same rectangle twice
   * restores the pixels, so the old box is erased before the new one is drawn.
   */
  public void mouseDragged(MouseEvent e) {
    Graphics g = this.getGraphics();
    // XOR against the background makes each drawRect reversible.
    g.setXORMode(this.getBackground());
    int rectw = Math.abs(mouse_start_x - mouse_end_x);
    int recth = Math.abs(mouse_start_y - mouse_end_y);
    g.drawRect(
      Math.min(mouse_start_x, mouse_end_x),
	  Math.min(mouse_start_y, mouse_end_y),
      rectw, recth);
    // The end point is updated between the erase and the redraw, so the erase always targets the
    // box that is actually on screen.
    mouse_end_x = e.getX();
    mouse_end_y = e.getY();
    rectw = Math.abs(mouse_start_x - mouse_end_x);
    recth = Math.abs(mouse_start_y - mouse_end_y);
    g.drawRect(
      Math.min(mouse_start_x, mouse_end_x),
	  Math.min(mouse_start_y, mouse_end_y),
      rectw, recth);
    g.dispose();
  }

  /**
   * Turns a completed drag into a new date window by snapping both horizontal edges to the nearest
   * interval and rereading the data.
   */
  public void mouseReleased(MouseEvent e) {

    int mouse_stop_x = e.getX();
    int mouse_stop_y = e.getY();
    Graphics g = this.getGraphics();
    // Erases the last rubber-band box; it uses the stored end point because that is what
    // mouseDragged last drew.
    g.setXORMode(this.getBackground());
    int rectw = Math.abs(mouse_start_x - mouse_end_x);
    int recth = Math.abs(mouse_start_y - mouse_end_y);
    g.drawRect(
      Math.min(mouse_start_x, mouse_end_x),
	  Math.min(mouse_start_y, mouse_end_y),
      rectw, recth);
    g.dispose();

    // A click or a purely horizontal or vertical drag changes nothing.
    if( mouse_stop_x == mouse_start_x ||
        mouse_stop_y == mouse_start_y ) {
      return;
    }
    
    int min_x = Math.min( mouse_start_x, mouse_stop_x );
    int max_x = Math.max( mouse_start_x, mouse_stop_x );

    int left_record = -32768;
    int right_record = -32768;

    // Finds the interval nearest to each edge. The strict < keeps the first of two equally close
    // points; with positions 100, 160, 220 and an edge at 130, both 100 and 160 are 30 away and
    // index 0 wins.
    int dist1 = 99999;
    int dist2 = 99999;
    for(int i=0; i<date_positions.length; i++) {
      int newdist = Math.abs( date_positions[i] - min_x );
      if( newdist < dist1 ) {
        dist1 = newdist;
        left_record = i;
      }
      newdist = Math.abs( date_positions[i] - max_x );
      if( newdist < dist2 ) {
        dist2 = newdist;
        right_record = i;
      }
    }

    // Keeps the indexes inside the array when the search found nothing to replace the -32768 start
    // value.
    left_record = Math.max( left_record, 0 );
    right_record = Math.min( right_record, 
                             date_positions.length-1 );

    // The globals carry the chosen window to calculateDateIntervals on the next read.
    globals.setCurrentStartDate( current_dates[left_record] );
    globals.setCurrentEndDate( current_dates[right_record] );

    // The window changes which records are grouped, so the whole data set must be read and
    // combined again.
    newTimeWindow();
    
  }
  
  /**
   * Each resize stores the new size, rebuilds the offscreen image at that size and repaints at
   * once, so the image never gets stretched.
   */
  public void setBounds(int x, int y, int w, int h) {
    super.setBounds(x, y, w, h);
    width = w;
    height = h;
    setPreferredSize( new Dimension(w, h) );
    // createImage needs a displayable panel, which is why the redraw is skipped while the panel is
    // hidden.
    if( isVisible() ) {
      offscreen_image = createImage(w, h);
      Graphics2D g = (Graphics2D)offscreen_image.getGraphics();
      // Forced mode here rebuilds date_positions for the new width.
      drawGraph( g, 0, 0, w, h, true);
      g.dispose();
      Graphics screen = getGraphics();
      paintComponent( screen );
      if( screen != null ) screen.dispose();
    }
  }

  /**
   * Copies the prepared image only; all drawing happens earlier in drawGraph.
   */
  public void paintComponent( Graphics g ) {
    if(isShowing() && offscreen_image != null) {
      g.drawImage(offscreen_image, 0, 0, width, height, this);
    }
  }

  public void drawGraph(Graphics2D g, 
                 int offset_x, int offset_y, int w, int h) {
    drawGraph(g, offset_x, offset_y, w, h, false);
  }

  /**
   * Draws the complete graph into the rectangle at offset_x, offset_y, so the same code can render
   * to the offscreen image or to another Graphics2D.
   */
  public void drawGraph(Graphics2D g, 
                 int offset_x, int offset_y, int w, int h, 
                        boolean force_display_update ) {

    g.setColor(Color.white);
    g.fillRect(offset_x, offset_y, w, h);

    int border = 5;
    // Layout example for 800x600: title 30, y-axis 79, plot 711 wide, x-axis 84 high, plot 476
    // high (600 − 10 − 30 − 84).
    int title_height = (int)( h * 0.05f );
    int yaxis_width = (int)( (w - 2 * border) * 0.10f );
    int graph_width = w - 2 * border - yaxis_width;
    int xaxis_height = 
      (int)( (h - 2 * border - title_height) * 0.15f );
    int graph_height = h - 2 * border - title_height - xaxis_height;

    int yaxis_height = graph_height;
    int xaxis_width = graph_width;

    int yaxis_x = offset_x + border;
    int yaxis_y = offset_y + border + title_height;

    int xaxis_x = offset_x + border + yaxis_width;
    int xaxis_y = offset_y + border + title_height + graph_height;

    int graph_x = xaxis_x;
    int graph_y = yaxis_y;

    float increment;
  
    // The plot width is divided into number_of_x_points + 2 slots so that each end has an empty
    // slot; with 711 pixels and 10 points each step is 59.25 and the points land at 59, 118, …
    // 592.
    increment = (float)graph_width / 
      (number_of_x_points+2);

    
    // Offsets are relative to the plot's left edge; drawXAxis and plotDataProfile add the plot x
    // themselves.
    date_x_locations = new int[ number_of_x_points ];
    for(int i=0; i<number_of_x_points; i++) {
      date_x_locations[i] = (int)( increment*(i+1) );
    }

    // This code to be executed only when the graph is
    // initially drawn or there is a new window size
    // or something to the data geometry. This is to
    // make sure that the "date_positions" table is in 
    // sync with the actual display positions.
    if( force_display_update ) {
      // Adds border and y-axis width to turn plot offsets into panel x values for mouseReleased;
      // offset_x is left out.
      date_positions = new int[number_of_x_points];
      for(int i=0; i<number_of_x_points; i++) {
        date_positions[i] = date_x_locations[i] + 
          border + yaxis_width;
      }
    }

    // drawMainGraph clears its clip before returning, so the axes drawn after it are not cut off.
    drawTitle( g, offset_x, offset_y, w, title_height);

    drawMainGraph( g, graph_x, graph_y, 
                       graph_width, graph_height);

    drawYAxis( g, yaxis_x, yaxis_y, 
                  yaxis_width, yaxis_height );

    drawXAxis( g, xaxis_x, xaxis_y, 
                  xaxis_width, xaxis_height );
  }

  /**
   * Centres the level description in the title band, using the largest serif size that fits.
   */
  private void drawTitle(Graphics2D g,
                         int x, int y, int w, int h) {

    FontMetrics fm = g.getFontMetrics();
    int font_size = 25;
    boolean good_font = false;
    // Shrinks from 24 points downward until both the height and the width fit; if nothing fits, it
    // stops at 5 points.
    while( !good_font && font_size > 5 ) {
      font_size--;
      g.setFont( new Font("Serif", Font.PLAIN, font_size) );
      fm = g.getFontMetrics();

      good_font = true;
      if( fm.getHeight() >= h-2 ) {
        good_font = false;
      }
      if( fm.stringWidth(level_description) >= w-4 ) {
        good_font = false;
      }
    }

    // Centres horizontally; the baseline sits 2 pixels above the band's bottom edge.
    x = x + (w - fm.stringWidth(level_description))/ 2;
    y = y + h - 2;
    g.setColor(Color.black);
    g.drawString(level_description, x, y);

  }

  /**
   * Builds one or two vertical scales side by side: a sample-size scale and/or a bias/stddev
   * scale, each with a vertical title and five tick labels.
   */
  private void drawYAxis(Graphics2D g, 
                         int x, int y, int w, int h) {

    boolean do_statistics = false;
    if( show_bias || show_stddev ) {
      do_statistics = true;
    }

    int sample_size_width = 0;
    int sample_size_title_width = 0;
    int stats_title_width = 0;
    int stats_width = 0;

    // With both scales, the width is split 10% and 10% for the two titles and 40% and 40% for the
    // two label columns; for w = 79 that gives 7, 7, 31 and 31 pixels.
    if( do_statistics && show_samplesize ) {

      sample_size_title_width = (int)(0.10f * w);
      stats_title_width = sample_size_title_width;
      sample_size_width = (int)(0.40f * w);
      stats_width = sample_size_width;

    }
    else if( show_samplesize ) {

      sample_size_title_width = (int)(0.20f * w);
      sample_size_width = w - sample_size_title_width;

    }
    else {

      stats_title_width = (int)(0.20f * w);
      stats_width = w - stats_title_width;

    }

    // When neither a stat nor the sample size is chosen, a stats scale is still drawn, with an
    // empty title, so the axis is never blank.
    boolean show_stats = do_statistics;
    if( !do_statistics && !show_samplesize ) {
      show_stats = true;
    }

    String stats_title = "";
    String sample_size_title = "";

    String[] stats_labels = new String[0];
    if( show_stats ) {
      if( show_bias && show_stddev ) {
        stats_title = "STD DEV / BIAS";
      } 
      else if( show_bias ) {
        stats_title = "BIAS";
      }
      else if( show_stddev ) {
        stats_title = "STD DEV";
      }
      // Five evenly spaced labels truncated to one decimal; for min −10 and max 10 they read
      // −10.0, −5.0, 0.0, 5.0, 10.0.
      stats_labels = new String[5];
      stats_labels[0] = "" + 
        oneDigit( min_stat );
      stats_labels[1] = "" + 
        oneDigit( min_stat+(max_stat-min_stat)*0.25f );
      stats_labels[2] = "" + 
        oneDigit( min_stat+(max_stat-min_stat)*0.50f );
      stats_labels[3] = "" + 
        oneDigit( min_stat+(max_stat-min_stat)*0.75f );
      stats_labels[4] = "" + 
        oneDigit( max_stat );
    }

    String[] sample_size_labels = new String[0];
    if( show_samplesize ) {
      sample_size_title = "SAMPLE SIZE";
      // Integer ticks at quarters of the count range; 0 to 100 gives 0, 25, 50, 75, 100.
      sample_size_labels = new String[5];
      sample_size_labels[0] = "" + min_count;
      sample_size_labels[1] = "" + ( min_count + 
        (int)( (max_count-min_count)*0.25f ) );
      sample_size_labels[2] = "" + ( min_count +
          (max_count-min_count)/2 );
      sample_size_labels[3] = "" + ( min_count +
          (int)( (max_count-min_count)*0.75f ) );
      sample_size_labels[4] = "" + max_count;
    }

    FontMetrics fm = g.getFontMetrics();
    boolean good_font = false;
    int font_size = 25;
    // One font size must fit every visible title and label at once, so a too-long label shrinks
    // the other scale's text too.
    while( !good_font && font_size > 5 ) {

      good_font = true;
      font_size--;
      g.setFont( new Font("SansSerif", Font.PLAIN,font_size) );
      fm = g.getFontMetrics();

      if( show_stats ) {

        // The vertical title takes one line height per character, so its total height is height ×
        // length.
        if( fm.getHeight()*stats_title.length() > h-4 ) {
          good_font = false;
        }
        if( fm.stringWidth("M") > stats_title_width ) {
          good_font = false;
        }

        for(int i=0; i<stats_labels.length; i++) {
          if( fm.stringWidth(stats_labels[i]) > stats_width ) {
            good_font = false;
          }
        }

      }

      if( show_samplesize ) {

        if( fm.getHeight()*sample_size_title.length() > h-4 ) {
          good_font = false;
        }
        if( fm.stringWidth("M") > sample_size_title_width ) {
          good_font = false;
        }
        for(int i=0; i<sample_size_labels.length; i++) {
          if( fm.stringWidth(sample_size_labels[i]) > sample_size_width ) {
            good_font = false;
          }
        }

      }

    }
    
    if( show_samplesize ) {

      g.setColor(Color.black);
      int title_x = x;
      // Columns run left to right as sample-size title, stats title, sample-size labels, stats
      // labels, so this label column begins after both title columns.
      int label_x = x+sample_size_title_width+stats_title_width;

      // The title is drawn vertically, one character per line.
      for(int i=0; i<sample_size_title.length(); i++) {
        char c = sample_size_title.charAt(i);
        // Each character is placed one "M" width in from the column edge minus half its own width.
        int this_x = 
            title_x + (fm.stringWidth("M")-
                       fm.stringWidth(""+c)/2);
        int this_y = y + h/2 
          - fm.getHeight()*sample_size_title.length()/2 
          + i*fm.getHeight() + fm.getAscent();
        g.drawString(""+c, this_x, this_y);
      }

      // Label i sits at a fraction i/4 of the height measured up from the bottom, so label 0 is at
      // y + h and label 4 at y; each tick is a 2-pixel stub at the right edge.
      for(int i=0; i<sample_size_labels.length; i++) {
        int x1 = x + (w-2);
        int y1 = y + (h - 
          (int)((float)(i)/(sample_size_labels.length-1)*h) );
        int x2 = x1 + 2;
        int y2 = y1;
        g.drawLine(x1, y1, x2, y2);

        // Right-aligns each label inside its column.
        x1 = label_x + ( sample_size_width -
             fm.stringWidth( sample_size_labels[i]) );
        y1 = y + ( h - 
                  (int)((float)(i)/(sample_size_labels.length-1)*h) +
                  fm.getAscent()/2 );
        g.drawString( sample_size_labels[i], x1, y1 );
      }

    }

    if( show_stats ) {

      g.setColor(Color.black);
      // The stats title column follows the sample-size title column, and its labels sit in the
      // last column.
      int title_x = x + sample_size_title_width;
      int label_x = x + sample_size_title_width + 
                        stats_title_width + sample_size_width;

      for(int i=0; i<stats_title.length(); i++) {
        char c = stats_title.charAt(i);
        int this_x = 
            title_x + (fm.stringWidth("M")-
                       fm.stringWidth(""+c)/2);
        int this_y = y + h/2 
          - fm.getHeight()*stats_title.length()/2 
          + i*fm.getHeight() + fm.getAscent();
        g.drawString(""+c, this_x, this_y);
      }

      for(int i=0; i<stats_labels.length; i++) {
        int x1 = x + (w-2);
        int y1 = y + (h - 
          (int)((float)(i)/(stats_labels.length-1)*h) );
        int x2 = x1 + 2;
        int y2 = y1;
        g.drawLine(x1, y1, x2, y2);

        x1 = label_x + ( stats_width -
             fm.stringWidth( stats_labels[i]) );
        y1 = y + ( h - 
                  (int)((float)(i)/(stats_labels.length-1)*h) +
                  fm.getAscent()/2 );
        g.drawString( stats_labels[i], x1, y1 );
      }

    }

  }

  /**
   * Writes each interval's date rotated to read upward below the plot, with a short tick at each x
   * point.
   */
  private void drawXAxis(Graphics2D g, 
                         int x, int y, int w, int h) {

    g.setColor(Color.black);
    FontMetrics fm = g.getFontMetrics();

    int font_size = 25;
    boolean good_font = false;
    while( !good_font && font_size > 5 ) {
      font_size --;
      g.setFont( new Font("SansSerif", Font.PLAIN,font_size) );
      fm = g.getFontMetrics();
      good_font = true;
      for(int i=0; i<number_of_x_points; i++) {
        // The rotated text runs vertically, so each date string's width has to fit the axis height
        // less 10.
        if( fm.stringWidth( date_string[i] ) > h - 10 ) {
          good_font = false;
        }
      }
    }

    Font old_font = g.getFont();
    // Rotating by −90° turns the text upward; the old font is restored at the end so later drawing
    // is unaffected.
    g.setFont( old_font.deriveFont( 
               AffineTransform.getRotateInstance(-Math.PI/2) ) );

    int last_x2 = -999;
    for(int i=0; i<number_of_x_points; i++) {
      int x1 = x + date_x_locations[i];
      // The baseline starts 7 + text width below the axis line, so every rotated label ends 7
      // pixels under it.
      int y1 = y + 7 + fm.stringWidth( date_string[i] );
      int x2 = x1 + fm.getAscent()/2;
      // Labels that would overlap are skipped: with ascent 12, a label drawn at x2 = 100 sets
      // last_x2 to 112, one at 110 is dropped and one at 125 is drawn. The ticks are still drawn
      // for every point.
      if( x2 > last_x2 ) {
        g.drawString( date_string[i], x2, y1 );
        last_x2 = x2 + fm.getAscent();
      }
      int y2 = y + 5;
      g.drawLine(x1, y, x1, y2);
    }

    g.setFont( old_font );

  }

  /**
   * Draws the frame and, once data is read, each visible profile plus a dashed zero line when a
   * stat scale is in use.
   */
  private void drawMainGraph(Graphics2D g, 
                             int x, int y, int w, int h) {

    g.setColor(Color.black);
    g.drawRect(x, y, w-1, h-1);
    // Clipping keeps lines whose values fall outside the axis range inside the plot box.
    g.setClip( x, y, w, h );

    if( data_available ) {
  
      Stroke old_stroke = g.getStroke();

      // Profiles are plotted in loop order, so later groups and types are drawn over earlier ones.
      for(int index=0; index<num_data_groups; index++) {
        for(int stattype=0; stattype<3; stattype++) {
          for(int qctype=0; qctype<3; qctype++) {
            for(int terraintype=0; terraintype<3; terraintype++){
              for(int cloudtype=0; cloudtype<3; cloudtype++){
                if( data_profile[index][stattype][qctype]
                                [terraintype][cloudtype].isVisible() ) {

                  plotDataProfile(g,x,y,w,h,
                    data_profile[index][stattype][qctype]
                                [terraintype][cloudtype]);

                }
              }
            }
          }
        }
      }
  
      if( show_bias || show_stddev ) {
  
        g.setColor(Color.gray);
        // A 2-pixel gray line dashed 5 on, 5 off.
        BasicStroke s = new BasicStroke( 2, 
                             BasicStroke.CAP_BUTT,
                             BasicStroke.JOIN_ROUND,
                             5.0f, new float[] {5.0f}, 0.0f ); 
        g.setStroke(s);
        // Marks stat value 0 on the stat scale; if 0 is outside min_stat..max_stat, the clip hides
        // it.
        int y1 = y + 
           getY(0.0f,min_stat,max_stat,h);
        int y2 = y1;
        int x1 = x;
        int x2 = x + w; 
        g.drawLine(x1, y1, x2, y2);
        g.setStroke(old_stroke);
  
      }

    }

    // Clears the clip so later axis and legend drawing is not confined to the plot.
    g.setClip(null);

  }

  /**
   * Draws one profile as polyline segments, starting a new segment wherever an interval has no
   * usable value, with optional filled dots at each point.
   */
  private void plotDataProfile(Graphics2D g, 
                               int x, int y, int w, int h,
                               NarcsDataProfile data_profile) {

    Stroke old_stroke = g.getStroke();
    int line_thickness = data_profile.getLineThickness();
    // A stored thickness of 0 scales with plot height; h = 476 gives 2.
    if( line_thickness == 0 ) line_thickness = h/200;
    globals.setLineStyle(g, data_profile.getLineStyle(), 
                         line_thickness );
    // Dot radius is 1.25 × thickness, at least 4; thickness 8 gives 10.
    int r = Math.max( (int)(line_thickness+
                   line_thickness/4.0f), 4 );
    boolean data_points = globals.getShowDataPoints();
  
    float real_min_stat = min_stat;
    float real_max_stat = max_stat;
  
    // Count profiles are scaled against the sample-size axis range.
    if( data_profile.getStatType() == SAMPLE_SIZE ) {
      real_min_stat = min_count;
      real_max_stat = max_count;
    }

    // vline_array collects finished segments; line_points collects the current one.
    Vector vline_array = new Vector();
    Vector line_points = new Vector();
  
    g.setColor(data_profile.getLineColor());
    for(int i=0; i<number_of_x_points; i++) {

      int y2 = -32768;
  
      float stat = data_profile.getValue(i);
  
      // With extremes ignored, values outside the axis range break the line like missing ones.
      // Otherwise only the -32768 marker does, and out-of-range points are drawn past the clip.
      if( ignore_extreme_values ) {

        if( stat >= real_min_stat &&
            stat <= real_max_stat ) {
          y2 = y + getY(stat, 
            real_min_stat, real_max_stat, h);
        }
      }
      else {
        if(stat != -32768 ) { 
          y2 = y + getY(stat, 
            real_min_stat, real_max_stat, h);
        } 
      }

      int x2 = x + date_x_locations[i];
  
      if( x2 != -32768 && y2 != -32768 ) {
        if( data_points ) g.fillOval(x2-r, y2-r, 2*r, 2*r);
        line_points.add( new Point(x2,y2) );
      }
      else {
        // A gap closes the current segment, so no line is drawn across it.
        vline_array.add(line_points);
        line_points = new Vector();
      }
  
    }

    // Adds the last open segment, which the loop never closes.
    vline_array.add(line_points);
    for(int j=0; j<vline_array.size(); j++) { 

      Vector this_line_points = 
        (Vector)vline_array.elementAt(j);

      int[] x2 = new int[ this_line_points.size() ];
      int[] y2 = new int[ this_line_points.size() ];

      for(int i=0; i<this_line_points.size(); i++) {
        Point p = (Point)this_line_points.elementAt(i);
        x2[i] = p.x;
        y2[i] = p.y;
      }

      g.drawPolyline( x2, y2, this_line_points.size() );

    }
    g.setStroke(old_stroke);
  }

  /**
   * Lists every visible profile as a text line with a sample of its line style one text line
   * below, each entry taking three line heights.
   */
  public void drawLegend(Graphics2D g, 
                         int x, int y, int w, int h) {

    g.setColor(Color.white);
    g.fillRect(x, y, w, h);

    int total_for_legend = 0;

    // The count sizes legend_labels; all three loops below walk the same order, so q picks the
    // same profile in each pass.
    for(int index=0; index<num_data_groups; index++) {
      for(int stattype=0; stattype<3; stattype++) {
        for(int qctype=0; qctype<3; qctype++) {
          for(int surfacetype=0; surfacetype<3; surfacetype++){
            for(int cloudtype=0; cloudtype<3; cloudtype++){
              if( data_profile[index][stattype][qctype]
                              [surfacetype][cloudtype].isVisible() ) {
                total_for_legend++;
              }
            }
          }
        }
      }
    }

    String[] stat_types = new String[3];
    stat_types[0] = "  Bias  ";
    stat_types[1] = "  StdDev  ";
    stat_types[2] = "  Count  ";

    String[] qc_types = new String[3];
    qc_types[0] = "P  ";
    qc_types[1] = "F  ";
    qc_types[2] = "P/F  ";

    String[] surface_types = new String[3];
    surface_types[0] = "S  ";
    surface_types[1] = "NS  ";
    surface_types[2] = "S/NS  ";

    String[] cloud_types = new String[3];
    cloud_types[0] = "Clr";
    cloud_types[1] = "Cld";
    cloud_types[2] = "Clr/Cld";

    String[] legend_labels = new String[total_for_legend];

    int q = -1;
    for(int index=0; index<num_data_groups; index++) {
      for(int stattype=0; stattype<3; stattype++) {
        for(int qctype=0; qctype<3; qctype++) {
          for(int surfacetype=0; surfacetype<3; surfacetype++){
            for(int cloudtype=0; cloudtype<3; cloudtype++){
              if( data_profile[index][stattype][qctype]
                              [surfacetype][cloudtype].isVisible() ) {
                q++;

                // A label is the profile's own label followed by the type codes, for example label
                // + "  Bias  " + "P  " + "S  " + "Clr".
                legend_labels[q] = 
                  data_profile[index][stattype][qctype]
                    [surfacetype][cloudtype].getLabel() +
                  stat_types[stattype] +
                  qc_types[qctype] +
                  surface_types[surfacetype] +
                  cloud_types[cloudtype]; 
              }
            }
          }
        }
      }
    }

    FontMetrics fm = g.getFontMetrics();
    boolean good_font = false;
    int font_size = 25;
    // The font shrinks until all entries fit in the height, at 3 lines each, and every label fits
    // in the width.
    while( !good_font && font_size > 5 ) {

      font_size--;
      g.setFont( new Font("Serif", Font.PLAIN,font_size) );
      fm = g.getFontMetrics();
      good_font = true;

      if( fm.getHeight()*3*total_for_legend >= h ) {
        good_font = false;
      }

      for(int i=0; i<total_for_legend; i++) {
        if( fm.stringWidth( legend_labels[i] ) >= w ) {
          good_font = false;
        }
      }

    }

    q = -1;
    for(int index=0; index<num_data_groups; index++) {
      for(int stattype=0; stattype<3; stattype++) {
        for(int qctype=0; qctype<3; qctype++) {
          for(int surfacetype=0; surfacetype<3; surfacetype++){
            for(int cloudtype=0; cloudtype<3; cloudtype++){
              if( data_profile[index][stattype][qctype]
                              [surfacetype][cloudtype].isVisible() ) {
                q++;

                int x1 = x+2;
                // Entry q's text baseline is at (3q + 1) line heights; its line sample goes one
                // line height below that.
                int y1 = y + fm.getHeight() +
                         fm.getHeight()*3*q;

                g.setColor(Color.black);
                g.drawString(legend_labels[q], x1, y1);

                y1 = y1 + fm.getHeight();

                Color c = data_profile[index][stattype][qctype]
                    [surfacetype][cloudtype].getLineColor();

                int line_thickness = 
                  data_profile[index][stattype][qctype]
                    [surfacetype][cloudtype].getLineThickness();

                int style = data_profile[index][stattype][qctype]
                    [surfacetype][cloudtype].getLineStyle();

                g.setColor( c );
                Stroke old_stroke = g.getStroke();
                // The legend sample uses the profile's stored style and thickness, so it matches
                // the plotted line.
                globals.setLineStyle( g, style, line_thickness );
                g.drawLine( x+2, y1, x + (w-4), y1);
                g.setStroke( old_stroke );

              }
            }
          }
        }
      }

    }

  }

  /**
   * Lets the user edit colour, thickness and style of the visible profiles in a dialog, then
   * stores the results and redraws.
   */
  public void changeGraphLines() {

    if( !data_available ) return;

    // Only visible profiles are offered for editing.
    Vector vline_array = new Vector();
    for(int index=0; index<num_data_groups; index++) {
      for(int stattype=0; stattype<3; stattype++) {
        for(int qctype=0; qctype<3; qctype++) {
          for(int surfacetype=0; surfacetype<3; surfacetype++){
            for(int cloudtype=0; cloudtype<3; cloudtype++){
              if( data_profile[index][stattype][qctype]
                              [surfacetype][cloudtype].isVisible() ) {

                vline_array.add(
                  data_profile[index][stattype][qctype]
                              [surfacetype][cloudtype] );
              }
            }
          }
        }
      }
    }

    // The dialog gets a fresh frame as its owner; okButtonPressed is read after construction
    // returns.
    JFrame f = new JFrame();
    LineSettingsDialog d = 
      new LineSettingsDialog(f,vline_array);

    if( d.okButtonPressed() ) {

      // Each returned profile carries its own indexes, which place it back at the same slot of
      // data_profile.
      vline_array = d.getProfiles();

      for(int p=0; p<vline_array.size(); p++) {

        NarcsDataProfile dp = 
          (NarcsDataProfile)vline_array.elementAt(p);
        int group_number = dp.getGroupNumber();
        int stat_type = dp.getStatType();
        int qc_type = dp.getQCType();
        int surface_type = dp.getTerrainType();
        int cloud_type = dp.getCloudType();

        data_profile[group_number][stat_type][qc_type]
                    [surface_type][cloud_type] = dp;

        // decideWhichProfilesToDisplay reloads colour, thickness and style from the globals on
        // every update, so edits not stored here would be undone by the redraw.
        globals.updateLineSettings( 
            group_number, stat_type, qc_type, 
            surface_type, cloud_type,
            dp.getLineColor(), 
            dp.getLineThickness(), dp.getLineStyle() );

      }

      updateGraph();

    }

  }

  /**
   * Clearing the flag makes updateGraph reread the file and rebuild the intervals for the new
   * window.
   */
  public void newTimeWindow() {
    data_available = false;
    updateGraph();
  }

  /**
   * Refreshes every display option from the globals, reads the file if needed, then recomputes
   * visibility and ranges and redraws. If the read fails, nothing is redrawn.
   */
  public void updateGraph() {

    show_bias = globals.getShowBias();
    show_stddev = globals.getShowStdDev();
    show_samplesize = globals.getShowSampleSize();
    // decideWhichProfilesToDisplay uses show_group, so it has to be loaded here first.
    show_group = globals.getDataGroupSelections();

    if( level_type == 0 ) {
      min_max_option = globals.getTempMinMaxOption();
      default_min = globals.getTempDefaultMin();
      default_max = globals.getTempDefaultMax();
      manual_min = globals.getTempManualMin();
      manual_max = globals.getTempManualMax();
      ignore_extreme_values = globals.getTempIgnoreExtremes();
    }
    else {
      min_max_option = globals.getWvapMinMaxOption();
      default_min = globals.getWvapDefaultMin();
      default_max = globals.getWvapDefaultMax();
      manual_min = globals.getWvapManualMin();
      manual_max = globals.getWvapManualMax();
      ignore_extreme_values = globals.getWvapIgnoreExtremes();
    }

    // The file is read only when no data is held; option changes alone reuse the profiles already
    // built.
    if( !data_available && file_name != null ) {
      readData();
    }
    if( data_available ) {
      decideWhichProfilesToDisplay();
      findMinMax();
      // Redraws only a laid-out visible panel; otherwise the next setBounds draws the graph.
      if( isVisible() && isValid() ) {
        offscreen_image = createImage(width, height);
        Graphics2D g = 
          (Graphics2D)offscreen_image.getGraphics();
        drawGraph( g, 0, 0, width, height, true);
        g.dispose();
        Graphics screen = getGraphics();
        paintComponent( screen );
        if( screen != null ) screen.dispose();
      }
    }

  }

  /**
   * Reads the count, mean and stddev of every record and data block for the selected level, then
   * builds the intervals and profiles. data_available becomes true only after the whole sequence
   * has succeeded.
   */
  private void readData() {

    try {

      int record_length = 0;
      int y, m;

      // Tables are indexed [group][record][qc 0..1][surface 0..2][cloud 0..2].
      dates = new long[num_records]; 
      int[][][][][] count_table = new int[num_data_groups]
        [num_records][2][3][3];
      float[][][][][] mean_table = new float[num_data_groups]
        [num_records][2][3][3];
      float[][][][][] stddev_table = new float[num_data_groups]
        [num_records][2][3][3];

      for(int index=0; index<num_data_groups; index++) {
        for(int i=0; i<num_records; i++) {
          for(int x=0; x<2; x++) {         // qc type
            for(int y2=0; y2<3; y2++) {    // surface type
              for(int z=0; z<3; z++) {     // cloud type
                count_table[index][i][x][y2][z] = 0;
                mean_table[index][i][x][y2][z] = 0;
                stddev_table[index][i][x][y2][z] = 0;
              }
            }
          }
        }
      }

      RandomAccessFile raf = 
        new RandomAccessFile( file_name, "r" );
      try {

      // First read all the header info for each record so
      // we can get the dates and the record lengths.

      long position = header_length;
      // Each record begins with its byte length, which moves position to the next record.
      for(int i=0; i<num_records; i++) {

        raf.seek( position );
    
        // Record header: length at +0, two date ints at +4 and +8, block count at +36.
        record_length = raf.readInt();
        y = raf.readInt();
        m = raf.readInt();
        // The second int fills the low four digits, which calculateDateIntervals splits as
        // month*100 + day.
        dates[i] = y*10000 + m;

        // The number of data blocks follows the record header.

        raf.seek( position + 36 );

        int number_of_blocks = raf.readInt();

        for(int j=0; j<number_of_blocks; j++) {

          // Each block is a 40-byte header followed by num_level_blocks level blocks of 216 bytes;
          // with 20 levels a block is 4360 bytes, so block 1 starts at position + 4400.
          long where_these_blocks_begin = position + 40 +
                j*(40 + num_level_blocks*216);

          raf.seek( where_these_blocks_begin );

          int data_group = raf.readInt();
          // A group of -32768 marks a block with no data. Any other value is used directly as
          // the first table index, so it must be below num_data_groups.
          if( data_group == -32768 ) continue;

          // Skips the block header and the levels before the selected one; level 3 begins 40 + 648
          // bytes into the block.
          raf.seek( where_these_blocks_begin + 40 + 
                    level * 216 );

          byte[] byte_array = new byte[216];
          raf.readFully( byte_array );

          ByteArrayInputStream bais = 
            new ByteArrayInputStream(byte_array); 
          DataInputStream dis = new DataInputStream( bais );

          // 216 bytes are 54 big-endian ints: 9 surface/cloud cells with 6 ints each.
          int[] int_array = new int[54];
          for(int x=0; x<54; x++) {
            int_array[x] = dis.readInt();
          }

          // Now we have an array of ints and we have to
          // extract counts, means, and stddevs from it.

          int q = -1;
          // Cells run surface-major: surface 1, cloud 2 gives q = 5 and p = 30, so ints 30–32 are
          // the qc 0 count, mean and stddev and ints 33–35 the qc 1 ones.
          for(int x=0; x<3; x++) { 
            for(int y2=0; y2<3; y2++) {
              q++;
              int p = q * 6;
              count_table[data_group][i][0][x][y2] = 
                int_array[ p ];
              // Means and stddevs are stored as thousandths; 1234 becomes 1.234.
              mean_table[data_group][i][0][x][y2] = 
                int_array[ p+1 ]/1000.0f;
              stddev_table[data_group][i][0][x][y2] = 
                int_array[ p+2 ]/1000.0f;
              count_table[data_group][i][1][x][y2] = 
                int_array[ p+3 ];
              mean_table[data_group][i][1][x][y2] = 
                int_array[ p+4 ]/1000.0f;
              stddev_table[data_group][i][1][x][y2] = 
                int_array[ p+5 ]/1000.0f;
            }
          }

        } // blocks loop

        // Moves to the next record by its stated length, not by the bytes read.
        position += record_length;

      } // records loop

      } finally {
        // The finally block closes the file even when a read fails partway.
        raf.close();
      }

      // Intervals must exist before combining, since combineDateStats sizes its tables by
      // number_of_x_points and reads from_record and to_record.
      calculateDateIntervals();
      combineDateStats(count_table, mean_table, stddev_table);
      data_available = true;

    }
    catch ( IOException e ) {
      // On an I/O failure the trace is printed and data_available stays false.
      e.printStackTrace();
    }

  }

  /**
   * Turns the globals' start and end dates into x points: one per record (option 0), per
   * Sunday-to-Saturday week (option 1) or per calendar month (option 2), with the record range for
   * each. Assumes dates ascending.
   */
  private void calculateDateIntervals() {
  
    long current_start_date = globals.getCurrentStartDate();
    long current_end_date = globals.getCurrentEndDate();

    // find start and stop record positions
    int start_record = dates.length -1;
    int stop_record = 0;
    // start_record ends on the last record dated on or before the start date, or 0. For dates
    // 20200101, 20200108, 20200115 and a start of 20200110, the scan stops at index 1.
    while( start_record > 0 && 
           current_start_date < dates[start_record] ) {
      start_record--;
    }
    // stop_record ends on the first record dated on or after the end date, or the last record, so
    // the window brackets the requested range.
    while( stop_record < dates.length-1 && 
           current_end_date > dates[stop_record] ) {
      stop_record++;
    }

    int max_number_of_entries = stop_record-start_record+1;
 
    // Option 0 gives one x point per record, each covering only its own record.
    if( globals.getTimeWindowOption() == 0 ) {

      number_of_x_points = max_number_of_entries;
      from_record = new int[number_of_x_points];
      to_record = new int[number_of_x_points];
      date_string = new String[number_of_x_points];
      current_dates = new int[number_of_x_points];
      for(int i=0; i<number_of_x_points; i++) {
        from_record[i] = start_record+i; 
        to_record[i] = start_record+i; 
        // A date of 20200315 gives the label "3/15/20"; the two-digit year is zero-padded, so 2005
        // shows as "05".
        int y = (int)( dates[start_record+i]/10000 );
        int m = (int)( (dates[start_record+i]%10000)/100 );
        int d = (int)( dates[start_record+i]%100 );
        String y4 = ""+(y%100);
        if( y%100 < 10 ) y4 = "0"+y4;
        date_string[i] = "" + m + "/" + d + "/" + y4;
        current_dates[i] = y*10000 + m*100 + d;
      }

    }
    else if( globals.getTimeWindowOption() == 1 ) {

      // Option 1: the first record's date is rolled back to a Sunday and the last record's date
      // forward to a Saturday.
      int year = (int)(dates[start_record]/10000);
      int month = (int)((dates[start_record]%10000)/100);
      int day = (int)(dates[start_record]%100);

      Calendar start = Calendar.getInstance();
      // Calendar months are 0-based, hence month − 1.
      start.set(year, month-1, day);
      while( start.get(Calendar.DAY_OF_WEEK)
             != Calendar.SUNDAY) {
        start.add(Calendar.DATE, -1);
      }

      year = (int)(dates[stop_record]/10000);
      month = (int)((dates[stop_record]%10000)/100);
      day = (int)(dates[stop_record]%100);

      Calendar stop = Calendar.getInstance();
      stop.set(year, month-1, day);
      while( stop.get(Calendar.DAY_OF_WEEK)
             != Calendar.SATURDAY) {
        stop.add(Calendar.DATE, 1);
      }

      number_of_x_points = 0;
      Calendar current_date = (Calendar)stop.clone();
      current_date.set( (int)(dates[start_record]/10000),
                        (int)((dates[start_record]%10000)/100)-1,
                        (int)(dates[start_record]%100));

      // Counting steps 7 days from the first record's own date until it passes the Saturday that
      // ends the last week. The clone keeps stop's time of day, so a Saturday start still counts
      // that last Saturday.
      while( !current_date.after(stop) ) {
        number_of_x_points++; 
        current_date.add(Calendar.DATE, 7);
      }

      from_record = new int[number_of_x_points];
      to_record = new int[number_of_x_points];
      date_string = new String[number_of_x_points];
      current_dates = new int[number_of_x_points];

      // For records from Wed 4 Mar 2020 to Tue 17 Mar 2020 this yields weeks starting 3/1, 3/8 and
      // 3/15, matching the three steps counted above.
      current_date = (Calendar)start.clone();
      int i = 0;
      while( current_date.before(stop) ) {

        year = current_date.get(Calendar.YEAR);
        month = current_date.get(Calendar.MONTH)+1;
        day = current_date.get(Calendar.DATE);
        int start_date = year*10000 + month*100 + day;

        String y4 = ""+(year%100);
        if( year%100 < 10 ) y4 = "0"+y4;

        // Adding 6 days gives the Saturday that ends the week; the extra day at the bottom moves
        // to the next Sunday.
        current_date.add(Calendar.DATE, 6);

        int end_year = current_date.get(Calendar.YEAR);
        int end_date = end_year*10000 
          + (current_date.get(Calendar.MONTH)+1)*100 
          + current_date.get(Calendar.DATE);


        date_string[i] = "" + month + "/" + day + "/" + y4;
        current_dates[i] = start_date;

        // Now search for any records that fall within
        // these weekly time bounds
        from_record[i] = -32768;
        to_record[i] = -32768;
        // All records are searched here, not just start_record..stop_record. from_record and
        // to_record keep -32768 when no record falls in the week.
        for(int j=0; j<dates.length; j++) {
          // Dates are compared as year*10000 + month*100 + day numbers, so a record counts when it
          // falls within Sunday..Saturday inclusive.
          if( dates[j] >= start_date &&
              dates[j] <= end_date ) {
            if( from_record[i] == -32768 ) {
              from_record[i] = j;
            }
            to_record[i] = j;
          }
        }

        i++;
        current_date.add(Calendar.DATE, 1);

      }

    }
    else if( globals.getTimeWindowOption() == 2 ) {

      // Option 2 compares year*100 + month values.
      int start_ym = (int)( dates[start_record]/100 );
      int stop_ym = (int)( dates[stop_record]/100 );

      if( start_ym == stop_ym ) {

        // If all selected records lie in one month, a single x point covers start_record through
        // stop_record.
        number_of_x_points = 1;
        from_record = new int[number_of_x_points];
        to_record = new int[number_of_x_points];
        from_record[0] = start_record;
        to_record[0] = stop_record;
        date_string = new String[1];
        int y = start_ym/100;
        int m = start_ym%100;
        date_string[0] = "" + m + "/" + y;
        current_dates = new int[1];
        // A month's start date is stored as its first day.
        current_dates[0] = y*10000 + m*100 + 1;

      }
      else {

        // Need to preprocess the data to see how many
        // months there will be.
        int tempm, tempy, ym;
        number_of_x_points = 0;
        ym = start_ym;
        // Counts months inclusively with year rollover; 202011 to 202102 steps 202011, 202012,
        // 202101, 202102 and gives 4.
        while( ym <= stop_ym ) {
          tempy = ym/100;
          tempm = ym%100;
          tempm++;
          if( tempm > 12 ) { tempm = 1; tempy++; }
          ym = tempy*100+tempm;
          number_of_x_points++;
        }

        from_record = new int[number_of_x_points];
        to_record = new int[number_of_x_points];
        date_string = new String[number_of_x_points];
        current_dates = new int[number_of_x_points];

        int i = 0;
        int y, m;
        // The update expression uses the y and m advanced at the bottom of the body, so k moves
        // one calendar month per pass.
        for(int k=start_ym; k<=stop_ym; k=y*100+m) {

          y = k/100;
          m = k%100;
          from_record[i] = -32768;
          to_record[i] = -32768;
          // Only the records in the selected window are searched; a month with none keeps -32768.
          for(int j=start_record; j<=stop_record; j++) {
            if( (int)( dates[j]/100 ) == k ) {
              if( from_record[i] == -32768 ) {
                from_record[i] = j;
              }
              to_record[i] = j;
            }
          }
          date_string[i] = "" + m + "/" + y;
          current_dates[i] = y*10000 + m*100 + 1;
          i++;
          m++;
          if( m > 12 ) { m = 1; y++; }

        }

      }

    }

  }

  /**
   * Merges the per-record tables into per-interval tables by count-weighted averaging, then builds
   * all profiles from them.
   */
  private void combineDateStats( int[][][][][] count_table,
                                 float[][][][][] mean_table,
                                 float[][][][][] stddev_table ) {

    float[][][][][] combined_count_table = 
       new float[num_data_groups][number_of_x_points][2][3][3];
    float[][][][][] combined_mean_table =
       new float[num_data_groups][number_of_x_points][2][3][3];
    float[][][][][] combined_stddev_table =
       new float[num_data_groups][number_of_x_points][2][3][3];

    for(int index=0; index<num_data_groups; index++) {
      for(int i=0; i<number_of_x_points; i++) {
        for(int x=0; x<2; x++) {         // qc type
          for(int y=0; y<3; y++) {    // surface type
            for(int z=0; z<3; z++) {     // cloud type
              combined_count_table[index][i][x][y][z] = 0;
              combined_mean_table[index][i][x][y][z] = 0;
              combined_stddev_table[index][i][x][y][z] = 0;
            }
          }
        }
      }
    }

    // First pass sums counts and count × value over each interval's records.
    for(int index=0; index<num_data_groups; index++) {
      for(int i=0; i<number_of_x_points; i++) {
        // Intervals without records have no valid range.
        for(int j=from_record[i]; j>=0 && j<=to_record[i]; j++) {
          for(int x=0; x<2; x++) {         // qc type
            for(int y=0; y<3; y++) {    // surface type
              for(int z=0; z<3; z++) {     // cloud type

                // Empty cells are skipped so they add nothing to the weights.
                if( count_table[index][j][x][y][z] > 0 ) {

                  combined_count_table[index][i][x][y][z] +=
                    count_table[index][j][x][y][z];
                  combined_mean_table[index][i][x][y][z] += 
                    mean_table[index][j][x][y][z] * 
                    count_table[index][j][x][y][z];
                  combined_stddev_table[index][i][x][y][z] += 
                    stddev_table[index][j][x][y][z] * 
                    count_table[index][j][x][y][z];

                }

              }
            }
          }
        }
      }
    }

    for(int index=0; index<num_data_groups; index++) {
      for(int i=0; i<number_of_x_points; i++) {
        for(int x=0; x<2; x++) {         // qc type
          for(int y=0; y<3; y++) {    // surface type
            for(int z=0; z<3; z++) {     // cloud type

              // Second pass divides by the total count: records with count 10 and mean 2.0 plus
              // count 30 and mean 1.0 give 50 / 40 = 1.25. Stddevs are averaged the same way.
              if( combined_count_table[index][i][x][y][z] > 0 ) { 

                combined_mean_table[index][i][x][y][z] = 
                  combined_mean_table[index][i][x][y][z] /
                  combined_count_table[index][i][x][y][z];

                combined_stddev_table[index][i][x][y][z] = 
                  combined_stddev_table[index][i][x][y][z] /
                  combined_count_table[index][i][x][y][z];

              }

            }
          }
        }
      }
    }

    // A fresh array is built on each read, so earlier edits survive only through the globals.
    data_profile = new NarcsDataProfile[num_data_groups]
                           [3][3][3][3];

    for(int index=0; index<num_data_groups; index++) {
      Color group_color_this_data = 
        globals.getGroupColor(index);
      for(int qc_type=0; qc_type<3; qc_type++) {
        for(int surface_type=0; surface_type<3; surface_type++) {
          for(int cloud_type=0; cloud_type<3; cloud_type++) {

            // Every qc/surface/cloud combination of 3 × 3 × 3 is built, visible or not, so later
            // loops can call isVisible on any slot.
            createDataProfiles( index, qc_type,
                                surface_type, cloud_type,
                                group_color_this_data,
                                combined_count_table,
                                combined_mean_table,
                                combined_stddev_table );

          }
        }
      }
    }

  }

  /**
   * Builds the bias, stddev and count profiles for one group and one qc/surface/cloud selection by
   * pooling the matching combined cells, weighted by count. Intervals with no samples get -32768
   * as mean and stddev, which breaks the plotted line. The count array holds 0 for them instead.
   */
  private void createDataProfiles(int index,
                int qctype, int surfacetype, int cloudtype,
                Color clr, 
                float[][][][][] combined_count_table,
                float[][][][][] combined_mean_table,
                float[][][][][] combined_stddev_table) {

    // Flags marking which table cells feed this selection.
    boolean[] use_qc = new boolean[3];
    boolean[] use_sea_unsea = new boolean[3];
    boolean[] use_cloudy = new boolean[3];
    for(int k=0; k<3; k++) {
      use_qc[k] = false;
      use_sea_unsea[k] = false;
      use_cloudy[k] = false;
    }

    if( qctype == PASSED_QC ) {
      use_qc[0] = true;
    }
    else if( qctype == FAILED_QC ) {
      use_qc[1] = true;
    }
    else if( qctype == PASSED_AND_FAILED_QC ) {
      use_qc[0] = true;
      use_qc[1] = true;
    }

    // Surface cell 2 is added for every surface choice. For FAILED_QC, SEA, CLOUDY the cells used
    // are qc 1, surface 0 or 2 and cloud 1 or 2, which makes four cells.
    if( surfacetype == SEA ) {
      use_sea_unsea[0] = true;
      use_sea_unsea[2] = true;
    }
    else if( surfacetype == NONSEA ) {
      use_sea_unsea[1] = true;
      use_sea_unsea[2] = true;
    }
    else if( surfacetype == SEA_AND_NONSEA ) {
      use_sea_unsea[0] = true;
      use_sea_unsea[1] = true;
      use_sea_unsea[2] = true;
    }

    if( cloudtype == CLEAR ) {
      use_cloudy[0] = true;
      use_cloudy[2] = true;
    }
    else if( cloudtype == CLOUDY ) {
      use_cloudy[1] = true;
      use_cloudy[2] = true;
    }
    else if( cloudtype == CLEAR_AND_CLOUDY ) {
      use_cloudy[0] = true;
      use_cloudy[1] = true;
      use_cloudy[2] = true;
    }

    // One value per interval, rebuilt for each selection.
    float[] average_count = new float[number_of_x_points];
    float[] average_mean = new float[number_of_x_points];
    float[] average_stddev = new float[number_of_x_points];

    for(int i=0; i<number_of_x_points; i++) {

      average_count[i] = 0;
      average_mean[i] = 0;
      average_stddev[i] = 0;

      for(int x=0; x<2; x++) {         // qc type
        for(int y=0; y<3; y++) {    // surface type
          for(int z=0; z<3; z++) {     // cloud type
            if( use_qc[x] && 
                use_sea_unsea[y] &&
                use_cloudy[z] ) {
              average_count[i] +=
                combined_count_table[index][i][x][y][z];
              average_mean[i] += 
                combined_count_table[index][i][x][y][z] *
                combined_mean_table[index][i][x][y][z];
              average_stddev[i] += 
                combined_count_table[index][i][x][y][z] *
                combined_stddev_table[index][i][x][y][z];
            }
          }
        }
      }

      if( average_count[i] > 0) {
        average_mean[i] = average_mean[i]/average_count[i];
        average_stddev[i] = average_stddev[i]/average_count[i];
      }
      else {
        average_mean[i] = -32768;
        average_stddev[i] = -32768;
      }
    }

    // All three profiles get the same average_count array, and the count profile uses it for both
    // counts and values.
    data_profile[index][BIAS][qctype][surfacetype][cloudtype] = 
      new NarcsDataProfile( average_count, 
                            average_mean, 
                            clr, index,
                            BIAS, qctype, surfacetype, cloudtype,
                            group_description[index] );

    data_profile[index][STDDEV][qctype][surfacetype][cloudtype] = 
      new NarcsDataProfile( average_count, 
                            average_stddev, 
                            clr, index,
                            STDDEV, qctype, surfacetype, cloudtype,
                            group_description[index] );

    data_profile[index][SAMPLE_SIZE][qctype][surfacetype][cloudtype] = 
      new NarcsDataProfile( average_count, 
                            average_count, 
                            clr, index,
                            SAMPLE_SIZE, qctype, surfacetype, cloudtype,
                            group_description[index] );

  }

  /**
   * Marks a profile visible only when its group and its stat, qc, surface and cloud types are all
   * switched on in the globals, then copies line colour, thickness and style from the globals into
   * every profile.
   */
  private void decideWhichProfilesToDisplay() {

    for(int index=0; index<num_data_groups; index++) {
      for(int stattype=0; stattype<3; stattype++) {
        boolean display_stattype = true;
        if( stattype == BIAS ) {
          if( !globals.getShowBias() ) {
            display_stattype = false;
          }
        }
        else if( stattype == STDDEV ) {
          if( !globals.getShowStdDev() ) {
            display_stattype = false;
          }
        }
        else if( stattype == SAMPLE_SIZE ) {
          if( !globals.getShowSampleSize() ) {
            display_stattype = false;
          }
        }
        for(int qctype=0; qctype<3; qctype++) {
          boolean display_qctype = true;
          if( qctype == PASSED_QC ) {
            if( !globals.getShowPassedQC() ) {
              display_qctype = false;
            }
          }
          else if( qctype == FAILED_QC ) {
            if( !globals.getShowFailedQC() ) {
              display_qctype = false;
            }
          }
          else if( qctype == PASSED_AND_FAILED_QC ) {
            if( !globals.getShowPassedAndFailedQC() ) {
              display_qctype = false;
            }
          }
          for(int surfacetype=0; surfacetype<3; 
              surfacetype++) {
            boolean display_surfacetype = true;
            if( surfacetype == SEA ) {
              if( !globals.getShowSea() ) {
                display_surfacetype = false;
              }
            }
            else if( surfacetype == NONSEA ) {
              if( !globals.getShowNonsea() ) {
                display_surfacetype = false;
              }
            }
            else if( surfacetype == SEA_AND_NONSEA ) {
              if( !globals.getShowSeaAndNonsea() ) {
                display_surfacetype = false;
              }
            }
            for(int cloudtype=0; cloudtype<3; cloudtype++){
              boolean display_cloudtype = true;
              if( cloudtype == CLEAR ) {
                if( !globals.getShowClear() ) {
                  display_cloudtype = false;
                }
              }
              else if( cloudtype == CLOUDY ) {
                if( !globals.getShowCloudy() ) {
                  display_cloudtype = false;
                }
              }
              else if( cloudtype == CLEAR_AND_CLOUDY ) {
                if( !globals.getShowClearAndCloudy() ) {
                  display_cloudtype = false;
                }
              }

              boolean visible = false;
              // show_group comes from updateGraph and must have at least num_data_groups entries.
              if( show_group[index] &&
                  display_stattype && 
                  display_qctype && 
                  display_surfacetype &&
                  display_cloudtype ) { 
                visible = true;
              }
              data_profile[index][stattype][qctype]
                          [surfacetype][cloudtype].setVisible( 
                               visible );

            }
          }
        }
      }
    }

    // Now that we know which are visible, let's 
    // set the color and thickness to make sure it
    // is in sync.
    for(int index=0; index<num_data_groups; index++) {
      // Styles are copied for hidden profiles too, so they already match when they become visible.
      for(int stattype=0; stattype<3; stattype++) {
        for(int qctype=0; qctype<3; qctype++) {
          for(int surfacetype=0; surfacetype<3; surfacetype++){
            for(int cloudtype=0; cloudtype<3; cloudtype++){

              Color c = globals.getLineColor(
                index, stattype, qctype, surfacetype, cloudtype);
              int line_thickness = globals.getLineThickness( 
                index, stattype, qctype, surfacetype, cloudtype);
              int style = globals.getLineStyle( 
                index, stattype, qctype, surfacetype, cloudtype);

              data_profile[index][stattype][qctype]
                          [surfacetype][cloudtype].setLineColor( 
                  c );
              data_profile[index][stattype][qctype]
                          [surfacetype][cloudtype].setLineThickness( 
                  line_thickness );
              data_profile[index][stattype][qctype]
                          [surfacetype][cloudtype].setLineStyle( 
                  style );
            }
          }
        }
      }
    }

  }

  /**
   * Picks the sample-size range and the bias/stddev range that the axes and plots are scaled to,
   * from the manual values, the defaults or the visible profiles.
   */
  private void findMinMax() {

    if( !data_available ) return;

    // Option 2 uses the manual count range as given.
    if( globals.getSampleSizeMinMaxOption() == 2 ) {

      min_count = globals.getSampleSizeManualMin();
      max_count = globals.getSampleSizeManualMax();

    }
    else {

      // Sentinels that any visible profile replaces; the float bounds are truncated to int.
      min_count = 9999999;
      max_count = -9999999;
    
      for(int index=0; index<num_data_groups; index++) {
        for(int qctype=0; qctype<3; qctype++) {
          for(int surfacetype=0; surfacetype<3; 
              surfacetype++) {
            for(int cloudtype=0; cloudtype<3; cloudtype++){
    
              if( data_profile[index][SAMPLE_SIZE][qctype]
                              [surfacetype][cloudtype].isVisible() ) {
              
                float a = data_profile[index][SAMPLE_SIZE][qctype]
                          [surfacetype][cloudtype].getMinimumValue();
                float b = data_profile[index][SAMPLE_SIZE][qctype]
                          [surfacetype][cloudtype].getMaximumValue();
    
                min_count = Math.min(min_count, (int)a);
                max_count = Math.max(max_count, (int)b);
    
              } 
  
            }
          }
        }
      }
    
      // With no visible count profile, the range falls back to 0..100.
      if( min_count == 9999999 ) min_count = 0;
      if( max_count == -9999999 ) max_count = 100;

      // Option 1 keeps the scanned maximum but anchors the axis at 0.
      if( globals.getSampleSizeMinMaxOption() == 1 ) {
        min_count = 0;
      }

    }

    // Option 1 takes the defaults and option 2 the manual range; any other value scans the visible
    // profiles.
    if( min_max_option == 1 ) {

      min_stat = default_min;
      max_stat = default_max;

    }
    else if( min_max_option == 2 ) {

      min_stat = manual_min;
      max_stat = manual_max;

    }
    else {

      // Separate ranges are kept for bias and stddev so that only the shown types shape the axis.
      float biasmin = 9999999.0f;
      float biasmax = -9999999.0f;
      float stddevmin = 9999999.0f;
      float stddevmax = -9999999.0f;
  
      for(int index=0; index<num_data_groups; index++) {
        for(int qctype=0; qctype<3; qctype++) {
          for(int surfacetype=0; surfacetype<3; 
              surfacetype++) {
            for(int cloudtype=0; cloudtype<3; cloudtype++){
  
              // Bias
              if( data_profile[index][BIAS][qctype]
                              [surfacetype][cloudtype].isVisible() ) {
              
                float a = data_profile[index][BIAS][qctype]
                          [surfacetype][cloudtype].getMinimumValue();
                float b = data_profile[index][BIAS][qctype]
                          [surfacetype][cloudtype].getMaximumValue();
    
                biasmin = Math.min(biasmin, a);
                biasmax  = Math.max(biasmax, b );
    
              }
  
              // Standard Deviation
              if( data_profile[index][STDDEV][qctype]
                              [surfacetype][cloudtype].isVisible() ) {
              
                float a = data_profile[index][STDDEV][qctype]
                          [surfacetype][cloudtype].getMinimumValue();
                float b = data_profile[index][STDDEV][qctype]
                          [surfacetype][cloudtype].getMaximumValue();
    
                stddevmin = Math.min(stddevmin, a);
                stddevmax = Math.max(stddevmax, b);
    
              } 
  
            }
          }
        }
      }
  
      // A range still at a sentinel means no visible profile of that type, so −5..5 is used.
      if( biasmin == 9999999.0f || biasmin == -9999999.0f ||
          biasmax == 9999999.0f || biasmax == -9999999.0f ) {
        biasmin = -5.0f;
        biasmax = 5.0f;
      }
      if( stddevmin == 9999999.0f || stddevmin == -9999999.0f ||
          stddevmax == 9999999.0f || stddevmax == -9999999.0f ) {
        stddevmin = -5.0f;
        stddevmax = 5.0f;
      }
  
      // With both types shown, the axis spans the union of the two ranges; with neither, it falls
      // back to −10..10.
      if( show_bias && show_stddev ) {
        min_stat = Math.min(biasmin, stddevmin);
        max_stat = Math.max(biasmax, stddevmax);
      }
      else if( show_bias ) {
        min_stat = biasmin;
        max_stat = biasmax;
      }
      else if( show_stddev ) {
        min_stat = stddevmin;
        max_stat = stddevmax;
      }
      else {
        min_stat = -10.0f;
        max_stat = 10.0f;
      }

    }

  }

  // Converts a value to a y-coordinate position.
  private int getY(float value, float min_stat_loc, 
                                   float max_stat_loc, int h) {

    // Maps the minimum to h (bottom) and the maximum to 0 (top); with min −10, max 10, h 400, the
    // value 5 gives 400 − 300 = 100.
    float data_range = max_stat_loc - min_stat_loc;
    int y = h - (int)( h * ((value-min_stat_loc) / data_range));

    return y;

  }

  /**
   * Truncates toward zero to one decimal: 2.37 gives 2.3 and −2.37 gives −2.3.
   */
  private float oneDigit(float number) {
    return (int)(number*10)/(float)10;
  }
}
