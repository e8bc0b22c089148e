/*
 * A Swing panel that reads fixed-layout binary records from a file, buckets them into per-record,
 * weekly or monthly intervals, and plots the summed sample counts per interval as lines.
 * updateGraph drives the work: when data_available is false it runs readData, which fills the
 * per-record arrays and then calls calculateDateIntervals, combineDateStats and findMinMax in that
 * order, each using what the one before it built. The graph is rendered into offscreen_image, and
 * paintComponent only copies that image. A mouse drag across the plot maps both edges to the
 * nearest interval, stores their start dates in the NarcsGlobals object and calls newTimeWindow,
 * which re-reads the file for the new range.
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
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JPanel;

/**
* SampleSizeGraph plots sample sizes per time interval.
*/

public class SampleSizeGraph extends JPanel implements MouseListener, MouseMotionListener {

  /**
   * Set by setBounds and used by updateGraph as the size of the offscreen image.
   */
  private int width;
  private int height;
  /**
   * Holds the rendered graph; it is rebuilt by setBounds and updateGraph, and paintComponent draws
   * nothing while it is null.
   */
  private Image offscreen_image;
  /**
   * Indexed 0 to 4 for the five fixed series in drawMainGraph; data groups take their colours from
   * globals instead.
   */
  private Color[] colors;

  private String file_name;

  /**
   * False means readData must run before the next draw; newTimeWindow clears it to force a
   * re-read, and a failed read leaves it false.
   */
  private boolean data_available;


  /**
   * Indexes 0 to 4 select the fixed series (the all-hours sum and the four per-hour counts); index
   * 5+k selects data group k, so the array needs at least num_data_groups+5 entries.
   */
  private boolean[] show_group;
  private boolean   show_total;
  private boolean   show_passed_qc;

  /**
   * One entry per record in yyyymmdd form, built as year*10000 plus month_day, where month_day
   * holds month*100+day; the interval code assumes these rise with the index.
   */
  private long[] dates;
  /**
   * Per-record counts from the file; combineDateStats sums them into columns 1 to 4 of
   * total_counts and all four into column 0.
   */
  private int[] num_00z;
  private int[] num_06z;
  private int[] num_12z;
  private int[] num_18z;
  /**
   * Indexed [group][record], filled only for sub-records whose group value is not -32768.
   */
  private int[][] group_sample_size;
  private int[][] group_qc_sample_size;

  /**
   * Indexed [interval][column]: column 0 is the sum of the four per-hour counts, columns 1 to 4
   * are those counts, and column 5+k is data group k. The QC array only fills the group columns.
   */
  private int[][] total_counts;
  private int[][] total_qc_counts;

  /**
   * Bounds of the y axis; they start at 0 and 1000 and are replaced by findMinMax after each read.
   */
  private int min_count;
  private int max_count;

  /**
   * from_record and to_record hold, per interval, the inclusive range of record indexes it covers,
   * or -32768 in both when the interval has no record.
   */
  private int number_of_x_points;
  private int[] from_record;
  private int[] to_record;

  private String[] date_string;

  /**
   * Corners of the rubber-band rectangle; the end corner is the last one drawn in XOR mode, so it
   * must be kept to erase that rectangle.
   */
  private int mouse_start_x;
  private int mouse_start_y;
  private int mouse_end_x;
  private int mouse_end_y;

  /**
   * date_x_locations are offsets from the plot's left edge; date_positions are panel x coordinates
   * used to map mouse positions, refreshed only on a forced display update.
   */
  private int[] date_x_locations;
  private int[] date_positions;
  /**
   * Start date of each interval in yyyymmdd form; a drag selection passes two of these to globals.
   */
  private int[] current_dates;

  /**
   * Describe the file layout: bytes before the first record, the record count, level blocks per
   * sub-record and the number of data groups.
   */
  private int   header_length;
  private int   num_records;
  private int   num_level_blocks;
  private int   num_data_groups;

  private NarcsGlobals globals;


  /**
   * Only stores settings; no file is read until updateGraph runs, and until then data_available is
   * false and nothing is plotted.
   */
  public SampleSizeGraph(Color[] colors, String file_name, int header_length, int num_records, int num_level_blocks, int num_data_groups,
		   boolean show_group[], boolean show_total, boolean show_passed_qc) {
    this.colors = colors;
    this.file_name = file_name;
    this.header_length = header_length;
	this.num_records = num_records;
	this.num_level_blocks = num_level_blocks;
	this.num_data_groups = num_data_groups;
    this.show_group = show_group;
    this.show_total = show_total;
    this.show_passed_qc = show_passed_qc;

	globals = new NarcsGlobals();

	addMouseListener(this);
	addMouseMotionListener(this);

	dates = null;
  	num_00z = null;
	num_06z = null;
	num_12z = null;
	num_18z = null;
	group_sample_size = null;
	group_qc_sample_size = null;

	min_count = 0;
	max_count = 1000;

	offscreen_image = null;
	data_available = false;
	number_of_x_points = 0;
  }


  /**************************************************************************
  ** Mouse events
  **************************************************************************/
    /*
    * ** Mouse motion events.
    */
    public void mouseMoved(MouseEvent event) { }

    /*
    * ** Mouse state change events.
    */
    public void mouseEntered(MouseEvent event) { }

    /*
    * ** Mouse state change events.
    */
    public void mouseExited(MouseEvent event) {}

    /*
    * ** Mouse state change events.
    */
    public void mouseClicked(MouseEvent event) {}

    /*
    * ** Mouse state change events.
    */
    public void mousePressed(MouseEvent event) {
      // End is set equal to start so the first drag's erase step draws a degenerate rectangle at
      // the press point rather than one left from an earlier drag.
      mouse_start_x = event.getX();
      mouse_start_y = event.getY();
      mouse_end_x = event.getX();
      mouse_end_y = event.getY();

    }


    /*
    * ** Mouse motion events.
    */
    public void mouseDragged(MouseEvent event) {
      Graphics g = getGraphics();

      // In XOR mode a second drawing of the same rectangle restores the pixels, so the old
      // rectangle is drawn again to erase it before the new one is drawn.
      g.setXORMode(getBackground());
      int width = Math.abs(mouse_start_x-mouse_end_x);
      int height = Math.abs(mouse_start_y-mouse_end_y);
      g.drawRect(Math.min(mouse_start_x,mouse_end_x),
          Math.min(mouse_start_y,mouse_end_y),
          width, height);

      // The end corner must be updated between the two drawings; updating it earlier would erase
      // the wrong rectangle and leave the old one on screen.
      mouse_end_x = event.getX();
      mouse_end_y = event.getY();

      int newWidth = Math.abs(mouse_start_x-mouse_end_x);
      int newHeight = Math.abs(mouse_start_y-mouse_end_y);
      g.drawRect(Math.min(mouse_start_x,mouse_end_x),
          Math.min(mouse_start_y,mouse_end_y), newWidth, newHeight);

      g.dispose();
    }

    /*
    * ** Mouse state change events.
    */
    public void mouseReleased(MouseEvent event) {
      int released_x = event.getX();
      int released_y = event.getY();

      Graphics g = getGraphics();

      // Erases the last rubber-band rectangle drawn by mouseDragged before the selection is
      // applied.
      g.setXORMode(getBackground());
      int width = Math.abs(mouse_start_x-mouse_end_x);
      int height = Math.abs(mouse_start_y-mouse_end_y);
      g.drawRect(Math.min(mouse_start_x,mouse_end_x),
          Math.min(mouse_start_y,mouse_end_y),
          width, height);

      g.dispose();

      /**
      * **  Select the time window nearest to the dragged range
      */
      if (released_x != mouse_start_x && released_y != mouse_start_y) {
        int start_x, end_x;

        start_x = Math.min(mouse_start_x,released_x);
        end_x = Math.max(mouse_start_x,released_x);

        int start_i = -32768;
        int end_i = -32768;
        int distance_sq;
        int start_distance_sq = 99999;
        int end_distance_sq = 99999;
        // Finds the interval whose panel x is nearest each edge, by absolute pixel distance. The
        // strict comparison keeps the earlier index on ties. With positions 60, 100 and 140 and a
        // drag from 95 to 145, start_i is 1 (distance 5) and end_i is 2 (distance 5).
        for (int i=0; i < date_positions.length; i++) {
          distance_sq = Math.abs(date_positions[i]-start_x);
          if (distance_sq < start_distance_sq) {
            start_distance_sq = distance_sq;
            start_i = i;
          }
          distance_sq = Math.abs(date_positions[i]-end_x);
          if (distance_sq < end_distance_sq) {
            end_distance_sq = distance_sq;
            end_i = i;
          }

        }



        // Clamping matters only when no position lay closer than the 99999 starting distance,
        // which leaves the -32768 index in place.
        start_i = Math.max(start_i,0);
        end_i = Math.min(end_i,date_positions.length-1);

        // The chosen intervals' start dates become the new window, and newTimeWindow re-reads the
        // file so calculateDateIntervals works over that range.
        globals.setCurrentStartDate(current_dates[start_i]);
        globals.setCurrentEndDate(current_dates[end_i]);

        newTimeWindow();
      }

    }



  /**************************************************************************
  ** SampleSizeGraph specific graphing code
  **************************************************************************/

  public void setBounds(int x, int y, int w, int h) {
    // Resizing rebuilds the offscreen image at the new size, but only while visible; drawing with
    // force_display_update refreshes date_positions for mouse mapping.
    super.setBounds(x,y,w,h);
    width = w;
    height = h;
    setPreferredSize(new Dimension(w,h));
    if (isVisible()) {
      offscreen_image = createImage(w,h);
      Graphics2D g2d = (Graphics2D)offscreen_image.getGraphics();
      drawGraph(g2d,0,0,w,h,true);
      g2d.dispose();
      Graphics screen = getGraphics();
      paintComponent(screen);
      if (screen != null) screen.dispose();
    }
  }

  /**
   * Only copies the prepared image, which covers the whole panel, so no other background painting
   * is done here.
   */
  public void paintComponent(Graphics g) {
    if (isShowing()) {
      if (offscreen_image != null)
        g.drawImage(offscreen_image,0,0,width,height,this);
    }
  }

  /**
   * Leaves date_positions untouched, so drawing into another target at another size does not
   * disturb the mapping of mouse positions on the panel.
   */
  public void drawGraph(Graphics2D g, int x, int y, int w, int h) {
    drawGraph(g,x,y,w,h,false);
  }

  /**
   * Splits the area into a legend strip, a y-axis column, an x-axis band and the plot. For w=400
   * and h=300: top_space 15, y_axis_width 39, graph_width 351, x_axis_height 41 and graph_height
   * 234.
   */
  public void drawGraph(Graphics2D g, int x, int y, int w, int h, boolean force_display_update) {

    g.setColor(Color.white);
    g.fillRect(x,y,w,h);

    int border = 5;
    int top_space = (int)(.05f*h);

    int y_axis_width = (int)(.1f*(w-2*border));
    int graph_width = (w-2*border-y_axis_width);
    int x_axis_height = (int)(.15f*(h-2*border-top_space));
    int graph_height = (h-2*border-top_space-x_axis_height);

    int y_axis_height = graph_height;
    int x_axis_width = graph_width;

    int y_axis_x = x+border;
    int y_axis_y = y+border+top_space;
    int x_axis_x = x+border+y_axis_width;
    int x_axis_y = y+border+top_space+graph_height;

    // With the 0,0 origin that setBounds and updateGraph pass, graph_x equals x_axis_x and graph_y
    // equals y_axis_y.
    int graph_x = x+x_axis_x;
    int graph_y = y+y_axis_y;

    // Divides the width into number_of_x_points+2 slots and places point i at slot i+1, leaving
    // one slot of margin on the left and two on the right. With width 351 and 7 points, the step
    // is 39 and the points run from 39 to 273.
    float increment = graph_width/(float)(number_of_x_points+2);
    date_x_locations = new int[number_of_x_points];
    for (int i=0; i < number_of_x_points; i++) {
      date_x_locations[i] = (int)((i+1)*increment);
    }
    if (force_display_update) {
      date_positions = new int[number_of_x_points];
      for (int i=0; i < number_of_x_points; i++) { 
        // Adds the left border and y-axis width to give panel x coordinates, matching the 0,0
        // origin used for on-screen drawing.
        date_positions[i] = date_x_locations[i]+border+y_axis_width;
      }
    }



    // The plot is drawn before the axes because drawMainGraph sets and then clears a clip; the
    // axes are drawn with no clip.
    drawLegend(g,x,y,w,top_space);
    drawMainGraph(g,graph_x,graph_y,graph_width,graph_height);
    drawYAxis(g,y_axis_x,y_axis_y,y_axis_width,y_axis_height);
    drawXAxis(g,x_axis_x,x_axis_y,x_axis_width,x_axis_height);
  }


  /**
   * The legend text is a single space, so this only sizes a font and draws blank text in the top
   * strip.
   */
  private void drawLegend(Graphics2D g, int x, int y, int w, int h) {
    String s=" ";
    FontMetrics fm = g.getFontMetrics();
    int maxFontSize = 25;
    int fontSize = maxFontSize;
    boolean fits = false;
    // Tries sizes from 24 down and keeps the first whose height and width fit the strip; if none
    // fits, the loop ends at size 5.
    while (!fits && fontSize > 5) {
      fontSize--;
      g.setFont(new Font("Serif", Font.PLAIN, fontSize));
      fm = g.getFontMetrics();

      if (fm.getHeight() < h-2 && fm.stringWidth(s) < w-4) {
        fits = true;
      }
    }

    int string_width = fm.stringWidth(s);
    int start_x = x+(w-string_width)/2;
    int start_y = (y+h-2);

    g.setColor(Color.black);
    g.drawString(s,start_x,start_y);
  }


  private void drawYAxis(Graphics2D g, int x, int y, int w, int h) {
    String s="SAMPLE SIZE";
    // Five tick labels at 0, 25, 50, 75 and 100 percent of the range; with min 0 and max 1000 they
    // are 0, 250, 500, 750 and 1000.
    String[] s_numbers = new String[5];
    s_numbers[0] = ""+min_count;
    s_numbers[1] = ""+(min_count+(int)((max_count-min_count)*.25f));
    s_numbers[2] = ""+(min_count+((max_count-min_count)/2));
    s_numbers[3] = ""+(min_count+(int)((max_count-min_count)*.75f));
    s_numbers[4] = ""+max_count;

    // The vertical title may use 15 percent of the column width, measured by the width of M, and
    // the numbers may use 80 percent.
    int max_width = (int)((w-4)*.15f);
    int max_y_width = (int)((w-4)*.8f);


    FontMetrics fm = g.getFontMetrics();
    int maxFontSize = 25;
    int fontSize = maxFontSize;
    boolean fits = false;
    while (!fits && fontSize > 5) {
      fits = true;
      fontSize--;
      g.setFont(new Font("SansSerif", Font.PLAIN, fontSize));
      fm = g.getFontMetrics();

      if (fm.stringWidth("M") > max_width) {
        fits = false;
      }

      // The title is stacked one character per line, so its full height is the line height times
      // its length and must fit the axis height.
      if (fm.getHeight() * s.length() > h-4) {
        fits = false;
      }

      for (int i=0; i < s_numbers.length; i++) {
        if (fm.stringWidth(s_numbers[i]) > max_y_width) {
          fits = false;
        }
      }

    }

    int start_y;
    int start_x;

    int new_x, new_y;
    char c;
    int start_number_y;
    g.setColor(Color.black);

    for (int i=0; i < s_numbers.length; i++) {
      start_x = x+w-2;
      // Tick 0 sits at the bottom of the axis and tick 4 at the top, matching the plot's mapping
      // of min_count to the bottom edge.
      start_y = y+h-(int)((i/(float)(s_numbers.length-1))*h);
      g.drawLine(start_x,start_y,start_x+2,start_y);

      start_number_y = start_y;

      new_x = x+w-2-fm.stringWidth(s_numbers[i]);
      // Moves the baseline down by half the ascent so each number is centred on its tick.
      new_y = start_number_y + (fm.getAscent()/2);
      g.drawString(s_numbers[i],new_x,new_y);
    }


    // Axis title drawn vertically, one character per line
    for (int i=0; i < s.length(); i++) {
      c = s.charAt(i);

      new_x = x+2+(fm.stringWidth("M") - fm.stringWidth(""+c)/2);
      // Centres the stack of characters on the axis midpoint. With h=234, a line height of 14 and
      // 11 characters, the stack is 154 tall and starts 40 below y; each character's baseline is a
      // further i*14 plus the ascent.
      new_y = y+(h/2 - (fm.getHeight() * s.length()/2)+i*fm.getHeight()+fm.getAscent());
  
      g.drawString(""+c,new_x,new_y);
    }


  }


  /**
   * Picks the largest font size from 24 down at which every date label fits within the band height
   * less 10, since rotated labels run vertically.
   */
  private void drawXAxis(Graphics2D g, int x, int y, int w, int h) {

    g.setColor(Color.black);

    FontMetrics fm = g.getFontMetrics();
    int maxFontSize = 25;
    int fontSize = maxFontSize;
    boolean fits = false;
    while (!fits && fontSize > 5) {
      fontSize--;
      g.setFont(new Font("SansSerif", Font.PLAIN, fontSize));
      fm = g.getFontMetrics();
      fits = true;
      for (int i=0; i < number_of_x_points; i++) {
        if (fm.stringWidth(date_string[i]) > h-10) {
          fits = false;
        }
      }
    }


    int start_y;
    Font oldFont = g.getFont();
    // Date labels are drawn rotated a quarter turn counter-clockwise
    AffineTransform at = AffineTransform.getRotateInstance(-Math.PI/2);
    g.setFont(oldFont.deriveFont(at));
    int new_x, new_y;

    int last_label_end = -999;
    for (int i=0; i < number_of_x_points; i++) {
      start_y = x+date_x_locations[i];
      // Under the rotation the names are swapped: new_y is the horizontal position passed as x,
      // and new_x is the baseline's vertical position. The label's width is added so the rotated
      // text ends 7 px below the axis line.
      new_x = y+7+ fm.stringWidth(date_string[i]);
      new_y = start_y + (fm.getAscent()/2);

      // A rotated label takes about one ascent of horizontal space, so a label is skipped when it
      // would start before the previous one ends; ticks are drawn for every point.
      if (new_y > last_label_end) {
        g.drawString(date_string[i],new_y,new_x);
        last_label_end = new_y + fm.getAscent();
      }

      g.drawLine(start_y,y,start_y,y+5);
    }

    // Restores the unrotated font for later drawing on the same Graphics.
    g.setFont(oldFont);

  }


  /**
   * The clip keeps lines and marks inside the frame when counts fall outside the y range and
   * extremes are not ignored.
   */
  private void drawMainGraph(Graphics2D g, int x, int y, int w, int h) {

    g.setColor(Color.black);
    g.drawRect(x,y,w-1,h-1);

    g.setClip(x,y,w,h);

    Stroke old_stroke = g.getStroke();

    int width = globals.getLineThickness();
    // A thickness of 0 from globals means a width of h/200; for h=234 that is 1, and under 200 it
    // is 0, the thinnest line BasicStroke draws.
    if (width == 0)
      width = h/200;
    g.setStroke(new BasicStroke(width,BasicStroke.CAP_BUTT,BasicStroke.JOIN_ROUND));

    // The mark radius is 1.25 times the line width, truncated, but never below 4; width 8 gives
    // 10.
    int mark_radius = Math.max((int)(width+width/4.0f),4);
    boolean show_points = globals.getShowDataPoints();


    if (data_available) {
      float current_y;

      boolean found_data;
      int point_y, point_x;

      Point p;
      Vector points;
      Vector line_vectors;
      int[] x_locations, y_locations;

      boolean ignore_extremes = globals.getSampleSizeIgnoreExtremes();
	  // Draws the five fixed series as solid lines using this panel's colors array.
	  for (int c=0; c < 5; c++) {
        if (show_group[c]) {
          found_data = false;

          line_vectors = new Vector();
		  points = new Vector();
          g.setColor(colors[c]);

          for (int i=0; i < number_of_x_points; i++) {
            // found_data latches at the first positive count, so leading zero intervals are not
            // plotted and the line starts there; later zeros are plotted.
            if (total_counts[i][c] > 0) {
              found_data = true;
            }

		    // Maps the count into 0 at min_count to 1 at max_count; with min 0 and max 1000, a
		    // count of 250 gives 0.25 and a point a quarter of the height above the bottom.
		    current_y = (float) (total_counts[i][c]-min_count) / (max_count-min_count);

            // Counts outside the range get the -32768 marker, which breaks the line at that
            // interval instead of drawing a point beyond the frame.
            if (ignore_extremes) {
              if (total_counts[i][c] < min_count || total_counts[i][c] > max_count) {
                current_y = -32768.0f;
              }
            }

			point_y = -32768;
			point_x = -32768;

            if(current_y != -32768.0f) {
              point_y = y+(h - (int)(h*current_y));
              point_x = x+date_x_locations[i];
            }

			// A marked interval closes the current run of points and starts a new one, so each run
			// is drawn as its own polyline with a gap between runs; skipped leading points do not
			// break a run.
			if (point_x != -32768 && point_y != -32768) {
              if (found_data) {
                if (show_points) {
				  g.fillOval(point_x-mark_radius,point_y-mark_radius,2*mark_radius,2*mark_radius);
                }
                points.add(new Point(point_x,point_y));
              }
            }
            else {
        	    line_vectors.add(points);
                points = new Vector();
            }
          }

		  // Adds the run still open after the last interval, which otherwise would never be drawn.
		  line_vectors.add(points);

          for (int j=0; j < line_vectors.size(); j++) {
            points = (Vector) line_vectors.elementAt(j);
			x_locations = new int[points.size()];
            y_locations = new int[points.size()];

            for (int i=0; i < points.size(); i++) {
              p = (Point) points.elementAt(i);
              x_locations[i] = p.x;
              y_locations[i] = p.y;
  
            }
            g.drawPolyline(x_locations,y_locations,points.size());
          }
        }


      }


      // Draws solid lines for each selected group's total counts, only when show_total is set;
      // colours come from globals by group number.
      for (int c=5; c < num_data_groups+5; c++) {
        if (show_group[c] && show_total) {

          found_data = false;

          line_vectors = new Vector();
		  points = new Vector();

		  g.setColor(globals.getGroupColor(c-5));


          for (int i=0; i < number_of_x_points; i++) {
            if (total_counts[i][c] > 0) {
              found_data = true;
            }

		    current_y = (float) (total_counts[i][c]-min_count) / (max_count-min_count);

            if (ignore_extremes) {
              if (total_counts[i][c] < min_count || total_counts[i][c] > max_count) {
                current_y = -32768.0f;
              }
            }

			point_y = -32768;
			point_x = -32768;

            if(current_y != -32768.0f) {
              point_y = y+(h - (int)(h*current_y));
              point_x = x+date_x_locations[i];
            }

			if (point_x != -32768 && point_y != -32768) {
              if (found_data) {
                if (show_points) {
				  g.fillOval(point_x-mark_radius,point_y-mark_radius,2*mark_radius,2*mark_radius);
                }
                points.add(new Point(point_x,point_y));
              }
            }
            else {
        	    line_vectors.add(points);
                points = new Vector();
            }
          }

		  line_vectors.add(points);
          g.setColor(globals.getGroupColor(c-5));


          for (int j=0; j < line_vectors.size(); j++) {
            points = (Vector) line_vectors.elementAt(j);
			x_locations = new int[points.size()];
            y_locations = new int[points.size()];

            for (int i=0; i < points.size(); i++) {
              p = (Point) points.elementAt(i);
              x_locations[i] = p.x;
              y_locations[i] = p.y;
  
            }
            g.drawPolyline(x_locations,y_locations,points.size());
          }
        }
      }


	  // Dash pattern of 6 px drawn and 3 px blank, used to tell the QC-passed lines apart from the
	  // solid totals.
	  float[] dash1 = {6f,3f};
      g.setStroke(new BasicStroke(width,BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_ROUND,5f,dash1,0f));

      // Same steps as the totals, but reading total_qc_counts and only when show_passed_qc is set.
      for (int c=5; c < num_data_groups+5; c++) {
        if (show_group[c] && show_passed_qc) {
		  found_data = false;

          line_vectors = new Vector();
		  points = new Vector();

          g.setColor(globals.getGroupColor(c-5));


          for (int i=0; i < number_of_x_points; i++) {
            if (total_qc_counts[i][c] > 0) {
              found_data = true;
            }

		    current_y = (float) (total_qc_counts[i][c]-min_count) / (max_count-min_count);

            if (ignore_extremes) {
              if (total_qc_counts[i][c] < min_count || total_qc_counts[i][c] > max_count) {
                current_y = -32768.0f;
              }
            }

			point_y = -32768;
			point_x = -32768;

            if(current_y != -32768.0f) {
              point_y = y+(h - (int)(h*current_y));
              point_x = x+date_x_locations[i];
            }

			if (point_x != -32768 && point_y != -32768) {
              if (found_data) {
                if (show_points) {
				  g.fillOval(point_x-mark_radius,point_y-mark_radius,2*mark_radius,2*mark_radius);
                }
                points.add(new Point(point_x,point_y));
              }
            }
            else {
        	    line_vectors.add(points);
                points = new Vector();
            }
          }

		  line_vectors.add(points);
          g.setColor(globals.getGroupColor(c-5));


          for (int j=0; j < line_vectors.size(); j++) {
            points = (Vector) line_vectors.elementAt(j);
			x_locations = new int[points.size()];
            y_locations = new int[points.size()];

            for (int i=0; i < points.size(); i++) {
              p = (Point) points.elementAt(i);
              x_locations[i] = p.x;
              y_locations[i] = p.y;
  
            }
            g.drawPolyline(x_locations,y_locations,points.size());
          }
        }
      }



    }
    // Restores the stroke and clears the clip so the axes drawn next are neither dashed nor
    // clipped to the plot.
    g.setStroke(old_stroke);

    g.setClip(null);

  }



	/**
	 * Each record starts with ten ints (40 bytes): size, year, month_day, two unused ints, four
	 * per-hour counts and the sub-record count. RandomAccessFile.readInt reads big-endian values.
	 */
	private void readData() {

	  try {
		dates = new long[num_records];

 	  	num_00z = new int[num_records];
		num_06z = new int[num_records];
		num_12z = new int[num_records];
		num_18z = new int[num_records];

		group_sample_size = new int[num_data_groups][num_records];
		group_qc_sample_size = new int[num_data_groups][num_records];


        RandomAccessFile file = new RandomAccessFile(file_name,"r");
        try {

		// Records begin after header_length bytes, and each next one starts record_size bytes on,
		// as given by the record itself.
		long position = header_length;
	    int record_size, year, month_day, data_group, sub_record_count;
        for (int i=0; i < num_records; i++) {
		  file.seek(position);

		  record_size = file.readInt();
		  year = file.readInt();
		  month_day = file.readInt();
		  dates[i] = year*10000 + month_day;

		  file.readInt();
		  file.readInt();

		  num_00z[i] = file.readInt();
		  num_06z[i] = file.readInt();
		  num_12z[i] = file.readInt();
		  num_18z[i] = file.readInt();

		  sub_record_count = file.readInt();
          for (int j=0; j < sub_record_count; j++) {
			// Sub-records follow the 40-byte record header at a fixed stride of 40 plus
			// num_level_blocks*216 bytes; with 2 level blocks the stride is 472, so sub-record 1
			// starts 512 bytes into the record. Only the first three ints of each are read.
			file.seek(position+10*4+j*(10*4 + num_level_blocks*9*6*4));
            data_group = file.readInt();
            // A group value of -32768 marks an unused sub-record; any other value is used as an
            // index and must lie from 0 to num_data_groups-1.
            if (data_group != -32768) {
            	group_sample_size[data_group][i] = file.readInt();
            	group_qc_sample_size[data_group][i] = file.readInt();
            }
          }


		  position += record_size;

        }


        } finally {
		  file.close();
        }

		// data_available must be true before findMinMax, which does nothing otherwise; the three
		// steps depend on each other in this order. On an IOException the flag stays false and the
		// trace is printed.
		data_available = true;
		calculateDateIntervals();
        combineDateStats();
		findMinMax();
      }
      catch (IOException io_e) {
    	io_e.printStackTrace();
      }
	}


  /**************************************************************************
  ** Narcs specific graphing code
  **************************************************************************/

  public void changeGraphLines() {
  }


  /**
   * Only redraws: data_available stays true, so neither intervals nor the y range from findMinMax
   * are recomputed for the new selection.
   */
  public void changeSettings(boolean[] show_group, boolean show_total, boolean show_passed_qc) {
    this.show_group = show_group;
    this.show_total = show_total;
    this.show_passed_qc = show_passed_qc;

    updateGraph();
  }

  /**
   * Clearing the flag makes updateGraph re-read the file and recompute intervals, totals and the y
   * range for the dates now stored in globals.
   */
  public void newTimeWindow() {
  	data_available = false;
	updateGraph();
  }

  public void updateGraph() {

    /**
    * ** read from file
    */
    
    if (!data_available && file_name != null) {
      readData();
    }

    // Draws only once the panel is visible and laid out; otherwise the next setBounds call renders
    // the data already read.
    if (data_available && isVisible() && isValid()) {
      offscreen_image = createImage(width,height);
      Graphics2D g2d = (Graphics2D)offscreen_image.getGraphics();
      drawGraph(g2d,0,0,width,height,true);
      g2d.dispose();
      Graphics screen = getGraphics();
      paintComponent(screen);
      if (screen != null) screen.dispose();
    }


  }

  /**
   * Turns the window held in globals into x points, each with a label, a start date and a record
   * range, using option 0 for single records, 1 for weeks and 2 for months.
   */
  private void calculateDateIntervals() {

    long current_start_date = globals.getCurrentStartDate();
    long current_end_date = globals.getCurrentEndDate();

    int start_i = dates.length-1;
    int end_i = 0;
    // start_i becomes the last record dated on or before the window start, or 0; end_i the first
    // record on or after the window end, or the last. With ascending dates d0 to d3 and both ends
    // between d1 and d2, start_i is 1 and end_i is 2.
    while (start_i > 0 && current_start_date < dates[start_i]) {
      start_i--;
    }
    while (end_i < dates.length-1 && current_end_date > dates[end_i]) {
      end_i++;
    }

    int num_dates = end_i-start_i+1;


	if (globals.getTimeWindowOption() == 0) {
      /**
      * *************************************
      * ****** Individual Date option *******
      * *************************************
      */
      number_of_x_points = num_dates;
      from_record = new int[number_of_x_points];
      to_record = new int[number_of_x_points];
      date_string = new String[number_of_x_points];

      current_dates = new int[number_of_x_points];

      int year, month, day;
      String year_string;
      for (int i=0; i < number_of_x_points; i++) {
        from_record[i] = start_i+i;
        to_record[i] = start_i+i;

        year = (int)(dates[start_i+i]/10000);
        month = (int)((dates[start_i+i]%10000)/100);
        day = (int)((dates[start_i+i]%100));
        // Two-digit year, padded with a zero when below 10.
        year_string = year%100+"";
        if (year%100 < 10) {
          year_string = "0"+year_string;
        }

        date_string[i] = month+"/"+day+"/"+year_string;

        // Rebuilds the record's own yyyymmdd value from its parts.
        current_dates[i] = year*10000+month*100+day;
      }

    } /**************************************** END Individual Date option */
    else if (globals.getTimeWindowOption() == 1) {
      /**
      * *************************************
      * ******* Weekly Date option **********
      * *************************************
      */

      Calendar start_date = Calendar.getInstance();
      // Calendar months count from 0, hence the -1; set keeps the current time of day from
      // getInstance.
      start_date.set((int)(dates[start_i]/10000),
                     (int)((dates[start_i]%10000)/100)-1,
                     (int)(dates[start_i]%100));

      // Extends the span back to the Sunday starting the first week and, below, forward to the
      // Saturday ending the last.
      while (start_date.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
        start_date.add(Calendar.DATE,-1);
      }

      Calendar end_date = Calendar.getInstance();
      end_date.set((int)(dates[end_i]/10000),
                   (int)((dates[end_i]%10000)/100)-1,
                   (int)(dates[end_i]%100));

      while (end_date.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
        end_date.add(Calendar.DATE,1);
      }

      number_of_x_points = 0;
      Calendar duplicate_start_date = (Calendar)end_date.clone();
      duplicate_start_date.set((int)(dates[start_i]/10000),
                     (int)((dates[start_i]%10000)/100)-1,
                     (int)(dates[start_i]%100));
      // The number of weeks is counted in 7-day steps from the first record's own date up to the
      // Saturday that closes the span. The clone carries end_date's time of day, so a first record
      // on a Saturday still reaches that Saturday.
      while (!duplicate_start_date.after(end_date)) {
		number_of_x_points++;
        duplicate_start_date.add(Calendar.DATE,7);
      }

      from_record = new int[number_of_x_points];
      to_record = new int[number_of_x_points];
      date_string = new String[number_of_x_points];

      current_dates = new int[number_of_x_points];


      Calendar current_date;

      current_date = (Calendar)start_date.clone();
      String year_string;

      int year;
      int month;
      int day;

      int week_index = 0;
      int current_date_int;
      int next_date_int;

      int year2;
      int month2;
      int day2;

	  // Each pass covers Sunday to Saturday: the label uses the Sunday, and the date is moved 6
	  // days for the inclusive end, then 1 more to the next Sunday.
	  while (current_date.before(end_date)) {
        year = current_date.get(Calendar.YEAR);
        month = current_date.get(Calendar.MONTH)+1;
        day = current_date.get(Calendar.DATE);
        current_date_int = year*10000+month*100+day;
        year_string = year%100+"";
        if (year%100 < 10) {
          year_string = "0"+year_string;
        }
        current_date.add(Calendar.DATE,6);

        year2 = current_date.get(Calendar.YEAR);
        month2 = current_date.get(Calendar.MONTH)+1;
        day2 = current_date.get(Calendar.DATE);
        next_date_int = year2*10000+month2*100+day2;

		date_string[week_index] = month+"/"+day+"/"+year_string;
        current_dates[week_index] = year*10000+month*100+day;
        from_record[week_index] = -32768;
		to_record[week_index] = -32768;

	    // Searches every record, not only start_i to end_i, for dates inside the week, keeping the
	    // first and last index found; a week with none keeps -32768.
	    for (int i=0; i < dates.length; i++) {
          if (dates[i] >= current_date_int &&
              dates[i] <= next_date_int) {
            if (from_record[week_index] == -32768) {
              from_record[week_index] = i;
            }
            to_record[week_index] = i;
          }
        }

        current_date.add(Calendar.DATE,1);
        week_index++;
      }
    } /******************************************* END Weekly Date option */
    else if (globals.getTimeWindowOption() == 2) {
      /**
      * *************************************
      * ******* Monthly Date option *********
      * *************************************
      */

      int start_month = (int)(dates[start_i]/100);
      // Months are keyed as yyyymm by dropping the day from the yyyymmdd value.
      int end_month= (int)(dates[end_i]/100);

      // A window inside one month gives a single point covering all records from start_i to end_i,
      // labelled month/year with the full year and dated the first of the month.
      if (start_month == end_month) {
        number_of_x_points = 1;
        from_record = new int[number_of_x_points];
        to_record = new int[number_of_x_points];
        from_record[0] = start_i;
        to_record[0] = end_i;
        date_string = new String[1];

		int year = start_month/100;
        int month = start_month%100;
        date_string[0] = month+"/"+year;

        current_dates = new int[1];
	    current_dates[0] = year*10000+month*100+1;

      }
      else {
        number_of_x_points = 0;
        // Counts months from start to end inclusive, wrapping month 12 to month 1 of the next
        // year; from month 11 of one year to month 2 of the next gives 4 points.
        for (int date = start_month; date <= end_month;) {
          int year = date/100;
          int month = date%100;
          month++;
          if (month > 12) {
            month = 1;
            year++;
          }
          date = year*100+month;
          number_of_x_points++;
        }

        from_record = new int[number_of_x_points];
        to_record = new int[number_of_x_points];
        date_string = new String[number_of_x_points];
        current_dates = new int[number_of_x_points];


        int month_index = 0;
	    int year;
        int month;
        for (int date = start_month; date <= end_month;) {
          year = date/100;
          month = date%100;

          from_record[month_index] = -32768;
          to_record[month_index] = -32768;

          // Only records from start_i to end_i are searched, keeping the first and last index in
          // each month; months with none keep -32768.
          for (int j=start_i; j <= end_i; j++) {
            if ((int)(dates[j]/100) == date) {
              if (from_record[month_index] == -32768) {
                from_record[month_index] = j;
              }
              to_record[month_index] = j;
            }
          }


          date_string[month_index] = month+"/"+year;
          current_dates[month_index] = year*10000+month*100+1;

		  month_index++;

          month++;
          if (month > 12) {
            month = 1;
            year++;
          }

          date = year*100+month;

        }

      }

    } /******************************************** END Monthly Date option */

  }


	private void combineDateStats() {

	  // Sized for the current intervals, so this must run after calculateDateIntervals; any other
	  // option value leaves those arrays as they were.
	  total_counts = new int[number_of_x_points][5+num_data_groups];
	  total_qc_counts = new int[number_of_x_points][5+num_data_groups];

	  for (int i=0; i < number_of_x_points; i++) {
        for (int j=0; j < 5+num_data_groups; j++) {
	      total_counts[i][j] = 0;
	      total_qc_counts[i][j] = 0;
		}

		// intervals without any record keep -32768 as from/to and are skipped
		for (int j=from_record[i]; j >= 0 && j <= to_record[i]; j++) {
	      // Column 0 adds the four per-hour counts so the fixed series share the same interval
	      // totals.
	      total_counts[i][0] += (num_00z[j]+num_06z[j]+num_12z[j]+num_18z[j]);
          total_counts[i][1] += num_00z[j];
          total_counts[i][2] += num_06z[j];
          total_counts[i][3] += num_12z[j];
          total_counts[i][4] += num_18z[j];

		  for (int k=0; k < num_data_groups; k++) {
            total_counts[i][k+5] += group_sample_size[k][j];
            total_qc_counts[i][k+5] += group_qc_sample_size[k][j];
	      }

        }

      }
	}

	/**
	 * Option 2 takes manual bounds from globals; otherwise the bounds span only the series
	 * currently shown.
	 */
	private void findMinMax() {

      if (data_available) {
        if (globals.getSampleSizeMinMaxOption() == 2) {
          min_count = globals.getSampleSizeManualMin();
          max_count = globals.getSampleSizeManualMax();
        }
        else {
          min_count = 9999999;
          max_count = -9999999;
          boolean[] found_data = new boolean[num_data_groups+5];
          for (int i=0; i < found_data.length; i++) {
            found_data[i] = false;
          }

          for (int j=0; j < number_of_x_points; j++) {
            for (int i=0; i < 5; i++) {
              // Applies the same leading-zero latch as drawMainGraph, so zeros before a series'
              // first positive count do not lower min_count. Counts 0, 40, 0, 90 give min 0 from
              // the later zero and max 90.
              if (show_group[i] && (found_data[i] || total_counts[j][i] > 0)) {
                found_data[i] = true;
                min_count = Math.min(min_count,total_counts[j][i]);
                max_count = Math.max(max_count,total_counts[j][i]);
              }

            }
            for (int i=5; i < num_data_groups+5; i++) {
              if (show_group[i]) {
                if (show_total && (found_data[i] || total_counts[j][i] > 0)) {
                  found_data[i] = true;
                  min_count = Math.min(min_count,total_counts[j][i]);
                  max_count = Math.max(max_count,total_counts[j][i]);
                }
                // The latch is shared with the group's totals, so once the totals have started, QC
                // counts from that interval on are included even when they are zero.
                if (show_passed_qc && (found_data[i] || total_qc_counts[j][i] > 0)) {
                  found_data[i] = true;
                  min_count = Math.min(min_count,total_qc_counts[j][i]);
                  max_count = Math.max(max_count,total_qc_counts[j][i]);
                }
              }
            }

          }


          // With no shown series having data, the range falls back to 0 to 100.
          if (min_count == 9999999) {
            min_count = 0;
          }
          if (max_count == -9999999) {
            max_count = 100;
          }


          // Option 1 keeps the computed maximum but pins the axis to start at zero.
          if (globals.getSampleSizeMinMaxOption() == 1) {
            min_count = 0;
          }

      	}
      }
	}


}
