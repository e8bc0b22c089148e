import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel with a graph of sample sizes for the selectable data groups, plus
 * controls for the time window and the graph contents.
 */

public class SampleSizePanel extends JPanel implements ActionListener {

  private NARCS parent;

  private SampleSizeGraph graph;  //The graph panel, attached to borderlayout center

  private JRadioButton daily_button, weekly_button, monthly_button;

  private JCheckBox total_box, passed_qc_box;
  private JCheckBox[] data_group_box;

  private JButton graph_options_button;

  private int[] data_group_id;  //Unique integer identifiers for the data groups
  private String[] data_group_description; //Descriptions of the data groups

  private boolean ignore_events;  //Set to true if we wish to ignore events
    //from the graph check boxes and graph radio buttons.  Used when the
    //selection buttons are set programatically, such as when the user
    //Ctrl+clicks on a selection box.

  private Color[] colors;  //Colors for the first 5 check boxes
  private NarcsGlobals globals;  //Holds current graphical settings

  /**
   * Constructor.  Sets up the GUI.
   *
   * @param parent Main window
   * @param file_name Name of the summary file
   * @param header_length Length of the file header in bytes
   * @param num_records Number of records in the file
   * @param num_level_blocks Number of level blocks in each record
   * @param num_data_groups Number of data groups, one check box each
   * @param data_group_id Unique integer identitifiers for the data groups
   * @param data_group_description Text description of the data groups
   */

  public SampleSizePanel(NARCS parent, String file_name, int header_length,
                   int num_records, int num_level_blocks, int num_data_groups, int[] data_group_id,
                   String[] data_group_description) {

    this.parent = parent;
    this.data_group_id = data_group_id;
    this.data_group_description = data_group_description;
 
    globals = new NarcsGlobals();
 
    //Set up colors for check boxes
    colors = new Color[5];
    // One color for each of the five radiosonde boxes, in box order.
    colors[0] = Color.black;
    colors[1] = new Color(200, 200, 200);
    colors[2] = new Color(150, 150, 150);
    colors[3] = new Color(50, 50, 50);
    colors[4] = new Color(100, 100, 100);

    ignore_events = false;

    addControls(file_name, header_length, num_records, num_level_blocks, num_data_groups);
  }


  /**
   * Set up the graph selection buttons.
   */

  private void addControls(String file_name, int header_length, int num_records,
                           int num_level_blocks, int num_data_groups) {

    setLayout(new BorderLayout());

    //Need check box for each of our data groups + 5 for radiosonde and its times
    data_group_box = new JCheckBox[num_data_groups+5];
    // Indices 0 to 4 are always the radiosonde boxes and data groups start at index 5; every i+5,
    // i-5 and length-5 in this class relies on that offset.
    data_group_box[0] = new JCheckBox("Radiosonde");
    data_group_box[1] = new JCheckBox("     00z");
    data_group_box[2] = new JCheckBox("     06z");
    data_group_box[3] = new JCheckBox("     12z");
    data_group_box[4] = new JCheckBox("     18z");

    // data_group_description must hold at least num_data_groups entries.
    for(int i = 0; i < num_data_groups; i++) {
      data_group_box[i+5] = new JCheckBox(data_group_description[i]);
    } 

    for(int i = 0; i < data_group_box.length; i++) {
      data_group_box[i].addActionListener(this);
      Color c = Color.black;
      if(i < 5) {
        c = colors[i];
      }
      else {
        // Group colors are indexed from 0, matching the data group's position.
        c = globals.getGroupColor(i-5);
      }
      data_group_box[i].setForeground(c);
      data_group_box[i].setBackground(Color.white);

      //Set check boxes to default setting
      if(i == 0 || i == 5) {
        data_group_box[i].setSelected(true);
      }
    }

    //Set check box for radiosonde data selected
    data_group_box[0].setSelected(true);

    //Load graph check box selection settings from globals
    boolean[] selected = globals.getDataGroupSelections();

    // The saved selections override the index 5 default and cover data groups only, so their count
    // must not exceed num_data_groups.
    for(int i = 0; i < selected.length; i++) {
      data_group_box[i+5].setSelected(selected[i]);
    }

    //Create check box panel
    ScrollingPanel panel1 = new ScrollingPanel();
    panel1.setBackground(Color.white);
    panel1.setLayout(new StackLayout());

    for(int i = 0; i < data_group_box.length; i++) {
      panel1.add(data_group_box[i]);
    }

    // ScrollingPanel places the boxes in its inner scrolling panel, so StackLayout applies to
    // them.
    add(panel1, BorderLayout.EAST);

    //Create panel for graph type radio buttons 
    JPanel panel2 = new JPanel();

    panel2.setBorder(BorderFactory.createCompoundBorder(
                  BorderFactory.createEtchedBorder(getBackground().darker(),
                    getBackground().brighter()),
                  BorderFactory.createEmptyBorder(2,2,2,2)));

    //Create graph settings button
    graph_options_button = new JButton("Graph Options");
    graph_options_button.addActionListener(this);
    panel2.add(graph_options_button);

    //Add spaces
    panel2.add(new JLabel("          "));

    //Add graph type radio buttons, daily weekly monthly
    daily_button = new JRadioButton("Daily");
    weekly_button = new JRadioButton("Weekly");
    monthly_button = new JRadioButton("Monthly");

    daily_button.addActionListener(this);
    weekly_button.addActionListener(this);
    monthly_button.addActionListener(this);

    ButtonGroup button_group1 = new ButtonGroup();
    button_group1.add(daily_button);
    button_group1.add(weekly_button);
    button_group1.add(monthly_button);

    JPanel panel3 = new JPanel();
    panel3.setBorder(BorderFactory.createCompoundBorder(
                  BorderFactory.createEtchedBorder(getBackground().darker(),
                    getBackground().brighter()),
                  BorderFactory.createEmptyBorder(2,2,2,2)));

    panel3.setLayout(new GridLayout(1,3));
    panel3.add(daily_button);
    panel3.add(weekly_button);
    panel3.add(monthly_button);

    panel2.add(panel3);

    //Add spaces
    panel2.add(new JLabel("          "));

    //Create other check boxes
    JPanel panel4 = new JPanel();
    panel4.setBorder(BorderFactory.createCompoundBorder(
                  BorderFactory.createEtchedBorder(getBackground().darker(),
                    getBackground().brighter()),
                  BorderFactory.createEmptyBorder(2,2,2,2)));

    panel4.setLayout(new GridLayout(1,2));

    total_box = new JCheckBox("Total Sample Size");
    total_box.setSelected(true);
    total_box.addActionListener(this);
    panel4.add(total_box);

    passed_qc_box = new JCheckBox("Passed QC");
    passed_qc_box.setSelected(false);
    passed_qc_box.addActionListener(this);
    panel4.add(passed_qc_box);

    panel2.add(panel4);

    add(panel2, BorderLayout.SOUTH);

    //Get initial graph settings from the check boxes
    boolean[] g = new boolean[data_group_box.length];

    // Holds all boxes, radiosonde ones first, in the same order the graph receives from
    // updateGraph.
    for(int i=0;i<data_group_box.length;i++) {
      g[i] = data_group_box[i].isSelected();
    }

    boolean show_total = total_box.isSelected();
    boolean passed_qc = passed_qc_box.isSelected();

    // Built last so it starts with the selections loaded above; the colors array it receives is
    // the same one used for the first five boxes.
    graph = new SampleSizeGraph(colors, file_name, header_length, num_records,
       num_level_blocks, num_data_groups, g, show_total, passed_qc);

    add(graph, BorderLayout.CENTER);
  }


  /**
   * Called from button click.  Handle graph selection.
   */

  public void actionPerformed(ActionEvent event) {

    //Ignore events from selection buttons if we're currently
    //setting everything with ctrl+clicks.
    if(ignore_events) {
      return;
    }

    // Sources are told apart by action command, which for these buttons is their label text, so
    // every label, including each data group description, must differ from the others or its
    // clicks land in the wrong branch.
    if(event.getActionCommand().equals(graph_options_button.getActionCommand())) {                 //Handle graph settings button click
      changeGraphSettings();
    }

    //If the total or passed QC check box was clicked, redraw graph.
    else if(event.getActionCommand().equals(total_box.getActionCommand()) ||
              event.getActionCommand().equals(passed_qc_box.getActionCommand())) {
      updateGraph();
    }

    else if(event.getActionCommand().equals(daily_button.getActionCommand()) ||
                 event.getActionCommand().equals(weekly_button.getActionCommand()) ||
                 event.getActionCommand().equals(monthly_button.getActionCommand())) {
      changeTimeWindow();
    }

    //Find out which check box sent an event 
    else {

      boolean found = false;
      boolean s = false;
  
      for(int i=0;i<data_group_box.length;i++) {
        if(event.getActionCommand().equals(data_group_box[i].getActionCommand())) {
          found = true;
          s = data_group_box[i].isSelected();
        }
      }

      //If a button was found that sent the event, then reset all graph
      //settings and redraw graph.
      if(found) {

        // Every box, the five radiosonde ones included, takes the clicked box's new state.
        if((event.getModifiers() & ActionEvent.CTRL_MASK) != 0) {
          //Ctrl click pressed, set all check boxes to the selection of the
          //clicked button.  Ignore other events while doing this.
          for(int i=0;i<data_group_box.length;i++) {
            ignore_events = true;
            data_group_box[i].setSelected(s);
            ignore_events = false;
          }
        }
  
        //Turn the data group settings into a boolean array
        boolean[] g = new boolean[data_group_box.length-5];
  
        for(int i=0;i<data_group_box.length-5;i++) {
          g[i] = data_group_box[i+5].isSelected();
        }

        //Save graph settings    
        globals.setDataGroupSelections(g);
  
        //Update the graph
        updateGraph();
      }
    }
  }


  /**
   * Called from main tabbedpanel when this tab becomes active.
   */

  public void panelSelected() {

    ignore_events = true;  //Don't handle events when setting radio buttons

    //Set daily/weekly/monthly radio button selection
    if(globals.getTimeWindowOption() == 0) {
      daily_button.setSelected(true);
    }
    else if(globals.getTimeWindowOption() == 1) {
      weekly_button.setSelected(true);
    }
    else if(globals.getTimeWindowOption() == 2) {
      monthly_button.setSelected(true);
    }

    //Set check box selections
    boolean[] selected = globals.getDataGroupSelections();

    for(int i = 0; i < selected.length; i++) {
      data_group_box[i+5].setSelected(selected[i]);
    }

    ignore_events = false;  //Done setting radio buttons

    // changeTimeWindow reads the radio buttons back and saves them, so with none selected the
    // option becomes 0 (daily).
    updateGraph();
    changeTimeWindow();
  }


  /**
   * Notify graph panel that the selected graphs have changed, passing the
   * check box selections and the total / passed QC settings.
   */

  private void updateGraph() {

    //Turn all true settings into a boolean array
    boolean[] g = new boolean[data_group_box.length];

    for(int i=0;i<data_group_box.length;i++) {
      g[i] = data_group_box[i].isSelected();
    }

    boolean show_total = total_box.isSelected();
    boolean passed_qc = passed_qc_box.isSelected();

    //Update graph with new settings
    graph.changeSettings(g, show_total, passed_qc);
  }


  /**
   * Called by actionPerformed when window time changes.  Update the graph
   * panel to change the window between daily, weekly, and monthly.
   */

  private void changeTimeWindow() {

    // Also 0 when no radio button is selected.
    int time_window_option = 0;
    if(weekly_button.isSelected()) {
      time_window_option = 1;
    }
    else if(monthly_button.isSelected()) {
      time_window_option = 2;
    }
    globals.setTimeWindowOption(time_window_option);

    //Update graph with new settings
    graph.newTimeWindow();
  }

  /**
   * Display settings dialog for the graph panel.
   */

  public void changeGraphSettings() {

    // The graph is redrawn only when the dialog is closed with OK.
    GraphOptionsDialog settings_dialog = new GraphOptionsDialog(parent, 0);
    if(settings_dialog.okButtonPressed()) {
      graph.newTimeWindow();
    }
  }


  /**
   * Called by main window when settings to graph line style or
   * graph line thickness are changed using the menu items.
   */

  public void changeGraphLines() {

    graph.changeGraphLines();
  }


  /**
   * Create an image of the graph.
   */

  public void makeImage(Graphics2D g2, int x, int y, int w, int h) {

    g2.setColor(Color.white);
    g2.fillRect(x, y, w, h);
    g2.setColor(Color.black);

    // Text takes the right 15% of the width; for w = 800, w2 = 120, w3 = 680 and the text starts
    // at x + 680.
    int w2 = (int)(w*0.15f);  //Amount of image used by text
    int w3 = w - w2;  //Amount of image used by graph
    int x2 = x + w3;  //Start x value of text

    // Keeps labels from spilling into the graph area.
    g2.setClip(x2, y, w2, h);

    //Shrink the font until all selected descriptions fit
    int s = 46;
    g2.setFont(new Font("Sans-Serif", Font.PLAIN, s));
    FontMetrics fm = g2.getFontMetrics();
    boolean all_fit = false;
    // The size drops before the first check, so 45 is the largest size tried; the loop stops at 5
    // even if some label is still too wide.
    while(all_fit == false && s > 5) {
      all_fit = true;
      s--;
      g2.setFont(new Font("Sans-Serif", Font.PLAIN, s));
      fm = g2.getFontMetrics();
      for(int i = 0; i < data_group_box.length; i++) {
        //Check text width
        if(data_group_box[i].isSelected()) {
          // Leaves 2 pixels on each side, matching the 2 pixel indent at ax.
          if(fm.stringWidth(data_group_box[i].getText()) > w2-4) {
            all_fit = false;
          }
        }
      }
    }

    //Draw check box descriptions
    int ax = x2 + 2;
    // Starts 5% down from the top; the line height is added before each label, so for h = 600 the
    // first baseline is y + 30 + ascent + height.
    int ay = y + (int)(h * 0.05f) + fm.getAscent();

    for(int i = 0; i < data_group_box.length; i++) {
      //Draw text
      if(data_group_box[i].isSelected()) {
        String text = data_group_box[i].getText();
        Color color = data_group_box[i].getForeground();
        ay += fm.getHeight();
        g2.setColor(color);
        g2.drawString(text, ax, ay);
      }
    }

    // Clears the clip entirely rather than restoring any clip the caller had set.
    g2.setClip(null);

    //Draw graph
    g2.setClip(x, y, w3, h);
    graph.drawGraph(g2, x, y, w3, h);
    g2.setClip(null);
  }
}
