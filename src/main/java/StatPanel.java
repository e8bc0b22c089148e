/*
 * Builds a Swing panel that shows one StatGraph for a single level of a data file, with a
 * scrolling list of data-group checkboxes on the right and a row of option controls below. Every
 * control reports to this panel's actionPerformed. It copies the control's state into a
 * NarcsGlobals settings object and then asks the graph to redraw, with updateGraph for most
 * changes or with newTimeWindow for time-window and dialog changes. panelSelected works the other
 * way: it pushes every stored setting back into the controls while events are ignored, then
 * rebuilds the graph. makeImage paints the graph and its legend side by side into any Graphics2D.
 */
import java.awt.BorderLayout;
import java.awt.Color;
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

//--------------------------------------------------------------------------------------------------


public class StatPanel
                  extends JPanel
                  implements ActionListener
//--------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------


{        
	/**
	 * Owner passed to GraphOptionsDialog when the Graph Options button is pressed.
	 */
	private NARCS parent;
    
    /**
     * Created last in addControls; each handler that changes a setting ends with a call on it.
     */
    private StatGraph graph;

    private int level;
    /**
     * level_type picks the graph_switch value handed to the options dialog in changeGraphSettings.
     */
    private int level_type;
    private String level_description;
    private float level_pressure;

    /**
     * Parallel arrays indexed by group; the same index selects the checkbox, its color from
     * globals.getGroupColor and its slot in the selections array.
     */
    private int [] data_group_id;
    private String [] data_group_description;

    /**
     * Joined in one ButtonGroup so only one can be on; in this order they map to time-window
     * options 0, 1 and 2.
     */
    private JRadioButton daily_button;
    private JRadioButton weekly_button;
    private JRadioButton monthly_button;

    /**
     * Each trio of checkboxes (QC, cloud, terrain) is saved to globals as a whole by one change
     * method whenever any box of the trio is clicked. The boxes are not grouped, so any mix can be
     * selected, including none.
     */
    private JCheckBox passed_and_failed_qc_box;
    private JCheckBox passed_qc_box;
    private JCheckBox failed_qc_box;

    private JCheckBox clear_and_cloudy_box;
    private JCheckBox clear_box;
    private JCheckBox cloudy_box;

    private JCheckBox sea_and_nonsea_box;
    private JCheckBox sea_box;
    private JCheckBox nonsea_box;

    /**
     * Each of these maps to its own show flag in globals and triggers its own redraw.
     */
    private JCheckBox bias_box;
    private JCheckBox stddev_box;
    private JCheckBox samplesize_box;

    /**
     * While true, actionPerformed does nothing; it is set around code that changes selections
     * itself, so those changes are not handled as user clicks.
     */
    private boolean ignore_events;

    /**
     * One box per data group, in group index order, which is also the order of the selections
     * array saved to globals.
     */
    private JCheckBox [] data_group_box;

    private JButton graph_options_button;


    /**
     * Source of the initial control states and destination of every setting change.
     */
    private NarcsGlobals globals;


//--------------------------------------------------------------------------------------------------


	public
	StatPanel (NARCS parent,
                   String file_name,
                   int level,
                   int level_type,
                   float level_pressure,
                   String level_description,
                   int header_length,
                   int num_records,
                   int num_level_blocks,

                           int num_data_groups,
                           int [] data_group_id,
                           String [] data_group_description)
//--------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------
	{
        super ();

        this.parent = parent;

        this.level = level;
        this.level_type = level_type;
        this.level_pressure = level_pressure;
        this.level_description = level_description;

        // The arrays are kept by reference, not copied, so later changes by the caller are seen
        // here.
        this.data_group_id = data_group_id;
        this.data_group_description = data_group_description;

        // Must exist before addControls runs, because that method reads initial selections and
        // group colors from it.
        globals = new NarcsGlobals (); 

        ignore_events = false;

        // data_group_description and the array from getDataGroupSelections must each hold at least
        // num_data_groups entries, or the setup loops throw ArrayIndexOutOfBoundsException.
        addControls (file_name,
                     header_length,
                     num_records,
                     num_level_blocks,

                             num_data_groups
                    );
    }


//--------------------------------------------------------------------------------------------------


    private void
    addControls (String file_name,
                 int header_length,
                 int num_records,
                 int num_level_blocks,

                         int num_data_groups
                )
//--------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------
    {
        // BorderLayout gives the graph the CENTER space that is left after the group list takes
        // EAST and the options row takes SOUTH.
        setLayout (new BorderLayout ());



        data_group_box = new JCheckBox [num_data_groups];

        // Supplies the starting check state of each group box.
        boolean [] data_group_selections = globals.getDataGroupSelections();

        for (int i=0 ; i<num_data_groups ; i++)
        {
            data_group_box [i] = new JCheckBox (data_group_description [i]);
            data_group_box [i].addActionListener (this);

            // Each box's text is drawn in its group's color, so the list doubles as a color key
            // for the graph.
            data_group_box [i].setForeground (globals.getGroupColor (i));
            data_group_box [i].setBackground (Color.white);

            data_group_box [i].setSelected (data_group_selections [i]);
        }


        ScrollingPanel data_group_panel;

        // Boxes are stacked in index order inside a ScrollingPanel with a white background.
        data_group_panel = new ScrollingPanel ();
        data_group_panel.setBackground (Color.white);
        data_group_panel.setLayout (new StackLayout ());

        for (int i=0 ; i<data_group_box.length; i++)
             data_group_panel.add (data_group_box [i]);

        add (data_group_panel,
             BorderLayout.EAST);





        JPanel options_panel;

        options_panel = new JPanel ();

        // Each option group gets the same etched border, with colors taken from this panel's
        // background, plus 2-pixel padding.
        options_panel.setBorder (BorderFactory.createCompoundBorder (
                             BorderFactory.createEtchedBorder (
                                           getBackground ().darker (),
                                           getBackground ().brighter ()),
                             BorderFactory.createEmptyBorder (2,2,2,2)));

        graph_options_button = new JButton ("Graph Options");
        graph_options_button.addActionListener (this);
        options_panel.add (graph_options_button);

        // A label of spaces serves as a horizontal gap between the button and the option groups.
        options_panel.add (new JLabel ("          "));

        daily_button = new JRadioButton ("Daily");
        weekly_button = new JRadioButton ("Weekly");
        monthly_button = new JRadioButton ("Monthly");

        daily_button.addActionListener (this);
        weekly_button.addActionListener (this);
        monthly_button.addActionListener (this);

        // No radio button is selected here; panelSelected sets one from the stored time-window
        // option.
        ButtonGroup button_group = new ButtonGroup ();
        button_group.add (daily_button);
        button_group.add (weekly_button);
        button_group.add (monthly_button);



        JPanel time_window_panel;

        time_window_panel = new JPanel ();

        time_window_panel.setBorder (BorderFactory.createCompoundBorder (
                             BorderFactory.createEtchedBorder (
                                           getBackground ().darker (),
                                           getBackground ().brighter ()),
                             BorderFactory.createEmptyBorder (2,2,2,2)));

        time_window_panel.setLayout (new GridLayout (3, 1));

        time_window_panel.add (daily_button);
        time_window_panel.add (weekly_button);
        time_window_panel.add (monthly_button);

        options_panel.add (time_window_panel);


        JPanel stats_panel;

        stats_panel = new JPanel ();
        stats_panel.setBorder (BorderFactory.createCompoundBorder (
                             BorderFactory.createEtchedBorder (
                                           getBackground ().darker (),
                                           getBackground ().brighter ()),
                             BorderFactory.createEmptyBorder (2,2,2,2)));
        stats_panel.setLayout (new GridLayout (3, 1));

        bias_box         = new JCheckBox ("Bias");
        stddev_box       = new JCheckBox ("Std Dev");
        samplesize_box   = new JCheckBox ("Sample Size");

        // The stats and QC boxes start from the stored flags here.
        bias_box.setSelected (globals.getShowBias ());
        stddev_box.setSelected (globals.getShowStdDev ());
        samplesize_box.setSelected (globals.getShowSampleSize ());

        bias_box.addActionListener (this);
        stddev_box.addActionListener (this);
        samplesize_box.addActionListener (this);

        stats_panel.add (bias_box);
        stats_panel.add (stddev_box);
        stats_panel.add (samplesize_box);

        options_panel.add (stats_panel);

        passed_and_failed_qc_box = new JCheckBox ("Passed / Failed QC");
        passed_qc_box = new JCheckBox ("Passed QC");
        failed_qc_box = new JCheckBox ("Failed QC");

        passed_and_failed_qc_box.setSelected (globals.getShowPassedAndFailedQC ());
        passed_qc_box.setSelected (globals.getShowPassedQC ());
        failed_qc_box.setSelected (globals.getShowFailedQC ());

        passed_and_failed_qc_box.addActionListener (this);
        passed_qc_box.addActionListener (this);
        failed_qc_box.addActionListener (this);



        JPanel qc_panel;

        qc_panel = new JPanel ();
        qc_panel.setBorder (BorderFactory.createCompoundBorder (
                             BorderFactory.createEtchedBorder (
                                           getBackground ().darker (),
                                           getBackground ().brighter ()),
                             BorderFactory.createEmptyBorder (2,2,2,2)
                           )
                          );


        qc_panel.setLayout (new GridLayout (3, 1));
        qc_panel.add (passed_and_failed_qc_box);
        qc_panel.add (passed_qc_box);
        qc_panel.add (failed_qc_box);

        options_panel.add (qc_panel);




        // Terrain and cloud trios follow the same pattern as the QC trio, each in its own bordered
        // three-row grid.
        sea_and_nonsea_box = new JCheckBox ("Sea and Non-Sea");
        sea_box = new JCheckBox ("Sea");
        nonsea_box = new JCheckBox ("Non-Sea");

        sea_box.addActionListener (this);
        nonsea_box.addActionListener (this);
        sea_and_nonsea_box.addActionListener (this);

        JPanel terrain_panel;

        terrain_panel = new JPanel ();
        terrain_panel.setBorder (BorderFactory.createCompoundBorder (
                             BorderFactory.createEtchedBorder (
                                           getBackground ().darker (),
                                           getBackground ().brighter ()),
                             BorderFactory.createEmptyBorder (2,2,2,2)));
        terrain_panel.setLayout (new GridLayout (3, 1));

        terrain_panel.add (sea_and_nonsea_box);
        terrain_panel.add (sea_box);
        terrain_panel.add (nonsea_box);

        options_panel.add (terrain_panel);



        clear_and_cloudy_box = new JCheckBox ("Clear and Cloudy");
        clear_box = new JCheckBox ("Clear");
        cloudy_box = new JCheckBox ("Cloudy");

        clear_box.addActionListener (this);
        cloudy_box.addActionListener (this);
        clear_and_cloudy_box.addActionListener (this);

        JPanel cloud_panel;

        cloud_panel = new JPanel ();
        cloud_panel.setBorder (BorderFactory.createCompoundBorder (
                             BorderFactory.createEtchedBorder (
                                           getBackground ().darker (),
                                           getBackground ().brighter ()),
                             BorderFactory.createEmptyBorder (2,2,2,2)));
        cloud_panel.setLayout (new GridLayout (3, 1));

        cloud_panel.add (clear_and_cloudy_box);
        cloud_panel.add (clear_box);
        cloud_panel.add (cloudy_box);
        
        options_panel.add (cloud_panel);




        add (options_panel, BorderLayout.SOUTH);

        // The graph gets the file layout values (header length, record count, level blocks) and
        // the group descriptions, and is placed in CENTER.
        graph = new StatGraph (file_name,
                               level,
                               level_description,
                               level_type,
                               header_length,
                               num_records,
                               num_level_blocks,
                               num_data_groups,
                               data_group_description
                              );


        add (graph, BorderLayout.CENTER);
    }


//--------------------------------------------------------------------------------------------------


    public void
    actionPerformed (ActionEvent e)
//--------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------
    {
        // Skipped entirely while ignore_events is set, so selections made by code cause no
        // redraws.
        if (!ignore_events)
        {
            // graph_options_button is the only JButton wired to this listener, so any button event
            // opens the options dialog.
            if (e.getSource () instanceof JButton)
            {
                changeGraphSettings ();
            }
            else if (e.getSource () instanceof JRadioButton)
            {
                JRadioButton source = (JRadioButton) e.getSource ();

                // Sources are matched by identity against the fields.
                if (source == daily_button ||
                    source == weekly_button ||
                    source == monthly_button)
                {
                    changeTimeWindow ();
                }
            }
            else if (e.getSource () instanceof JCheckBox)
            {
                JCheckBox source = (JCheckBox) e.getSource ();

                // Each stats box saves only its own flag, then redraws.
                if (source == bias_box)
                {
                    globals.setShowBias (bias_box.isSelected ());
                    graph.updateGraph ();
                }
                else if (source == stddev_box)
                {
                    globals.setShowStdDev (stddev_box.isSelected ());
                    graph.updateGraph ();
                }
                else if (source == samplesize_box)
                {
                    globals.setShowSampleSize (samplesize_box.isSelected ());
                    graph.updateGraph ();
                }

                else if (source == passed_and_failed_qc_box ||
                         source == passed_qc_box ||
                         source == failed_qc_box)
                {
                    // A click on any box of a trio re-saves all three of that trio's flags.
                    changeQCOptions ();
                }

                else if (source == sea_box ||
                         source == nonsea_box ||
                         source == sea_and_nonsea_box)
                {
                    changeTerrainOptions ();
                }
                else if (source == clear_box ||
                         source == cloudy_box ||
                         source == clear_and_cloudy_box)
                {
                    changeCloudOptions ();
                }

                else
                {
                    // Any other checkbox is looked up among the group boxes by identity; if it is
                    // not one of them, found stays false and nothing changes.
                    boolean found = false;
                    boolean flag = false;

                    for (int i=0; i<data_group_box.length; i++)
                    {
                        if (source == data_group_box [i])
                        {
                            found = true;
                            // flag holds the clicked box's new state, which a Ctrl-click then
                            // copies to every group.
                            flag = data_group_box [i].isSelected ();
                        }
                    }

                    if (found)
                    {
                        // Ctrl-click applies the clicked box's state to every data group
                        if ((e.getModifiers () & ActionEvent.CTRL_MASK) != 0)
                        {
                            for (int i=0; i<data_group_box.length; i++)
                            {
                                // The guard is raised around each programmatic change so that no
                                // event it might raise is handled as a click.
                                ignore_events = true;
                                data_group_box [i].setSelected (flag);
                                ignore_events = false;
                            }
                        }

                        // Selections are rebuilt from every box after any Ctrl-click pass, so the
                        // saved array matches the screen. For example, with three groups, a
                        // Ctrl-click that unchecks group 1 gives flag false, clears all boxes, and
                        // saves [false, false, false].
                        boolean [] temp_data_group_selections = new boolean [data_group_box.length];

                        for (int i=0; i<data_group_box.length; i++)
                        {
                            temp_data_group_selections [i] = data_group_box [i].isSelected (); 
                        }


                        globals.setDataGroupSelections (temp_data_group_selections);

                        // A redraw is enough here; the time window is unchanged.
                        graph.updateGraph ();
                    }
                }
            }
        }
    }



    public void
    panelSelected ()
//--------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------
    {
        // Events are ignored while every control is set from globals, so the copying does not
        // write straight back to globals or trigger redraws.
        ignore_events = true;

        // Options 0, 1 and 2 select Daily, Weekly and Monthly; any other value leaves the radio
        // buttons as they are.
        if (globals.getTimeWindowOption () == 0)
        {
            daily_button.setSelected (true);
        }
        else if (globals.getTimeWindowOption () == 1)
        {
            weekly_button.setSelected (true);
        }
        else if (globals.getTimeWindowOption () == 2)
        {
            monthly_button.setSelected (true);
        }



        bias_box.setSelected       (globals.getShowBias ());
        stddev_box.setSelected     (globals.getShowStdDev ());
        samplesize_box.setSelected (globals.getShowSampleSize ());

        passed_and_failed_qc_box.setSelected (globals.getShowPassedAndFailedQC ());
        passed_qc_box.setSelected            (globals.getShowPassedQC ());
        failed_qc_box.setSelected            (globals.getShowFailedQC ());

        sea_box.setSelected           (globals.getShowSea ());
        nonsea_box.setSelected        (globals.getShowNonsea ());
        sea_and_nonsea_box.setSelected(globals.getShowSeaAndNonsea ());

        clear_box.setSelected             (globals.getShowClear ());
        cloudy_box.setSelected            (globals.getShowCloudy ());
        clear_and_cloudy_box.setSelected  (globals.getShowClearAndCloudy ());



        // The stored array needs an entry for every group box.
        boolean [] temp_data_group_selections = globals.getDataGroupSelections ();

        for (int i=0; i<data_group_box.length; i++)
        {
            data_group_box [i].setSelected (temp_data_group_selections [i]);
        }

        // Cleared before the graph rebuild so later user clicks are handled again.
        ignore_events = false;


        // Rebuilds the graph for the current time window after all controls reflect globals.
        graph.newTimeWindow ();
    }



//--------------------------------------------------------------------------------------------------


    private void
    changeTimeWindow ()
//--------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------
    {
        // Defaults to 0 (Daily) when neither Weekly nor Monthly is on; for example, Weekly
        // selected gives 1.
        int time_window_option = 0;

        if (weekly_button.isSelected ())
        {
            time_window_option = 1;
        }
        else if (monthly_button.isSelected ())
        {
            time_window_option = 2;
        }

        globals.setTimeWindowOption (time_window_option);

        // A time-window change calls newTimeWindow, not updateGraph as the filter changes do.
        graph.newTimeWindow ();
    }


//--------------------------------------------------------------------------------------------------


    private void
    changeQCOptions ()
//--------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------
    {
        // All three QC flags are written together, whichever box was clicked.
        globals.setShowPassedAndFailedQC (passed_and_failed_qc_box.isSelected ());
        globals.setShowPassedQC          (passed_qc_box.isSelected ());
        globals.setShowFailedQC          (failed_qc_box.isSelected ());

        graph.updateGraph ();
    }


//--------------------------------------------------------------------------------------------------


    private void
    changeTerrainOptions ()
//--------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------
    {
        // Same pattern as the QC trio: save all three terrain flags, then redraw.
        globals.setShowSea           (sea_box.isSelected ());
        globals.setShowNonsea        (nonsea_box.isSelected ());
        globals.setShowSeaAndNonsea  (sea_and_nonsea_box.isSelected ());

        graph.updateGraph ();
    }


//--------------------------------------------------------------------------------------------------


    private void
    changeCloudOptions ()
//--------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------
    {
        // Same pattern for the cloud trio.
        globals.setShowClear             (clear_box.isSelected ());
        globals.setShowCloudy            (cloudy_box.isSelected ());
        globals.setShowClearAndCloudy    (clear_and_cloudy_box.isSelected ());

        graph.updateGraph ();
    }


//--------------------------------------------------------------------------------------------------


    public void
    changeGraphSettings ()
//--------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------
    {
        // The dialog mode is 1 by default and 2 when level_type is 1.
        int graph_switch = 1;

        if (level_type == 1)
        {
            graph_switch = 2;
        }

        GraphOptionsDialog dialog = new GraphOptionsDialog (parent, graph_switch);

        // okButtonPressed is read straight after the dialog is built; only an OK reply rebuilds
        // the graph, and any other reply leaves it untouched.
        if (dialog.okButtonPressed ())
        {
            graph.newTimeWindow ();
        }
    }


//--------------------------------------------------------------------------------------------------


    public void
    changeGraphLines ()
//--------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------
    {
        // Passes the request straight to the graph.
        graph.changeGraphLines ();
    }


//--------------------------------------------------------------------------------------------------


    public void
    makeImage (Graphics2D g, int x, int y, int width, int height)
//--------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------
    {
        int graph_width = 0;
        int legend_width = 0;

        // Clears the whole target area to white and sets black as the drawing color before either
        // part draws.
        g.setColor (Color.white);
        g.fillRect (x, y, width, height);
        g.setColor (Color.black);

        // The legend takes 15% of the width, truncated, and the graph takes the rest. For example,
        // a width of 800 gives a 120-pixel legend starting at x+680, and a width of 101 gives
        // 15.15, truncated to 15, leaving 86 for the graph.
        legend_width = (int) (width * 0.15f);
        graph_width = width - legend_width;
        // Clipping keeps the legend from drawing into the graph area.
        g.setClip (x + graph_width, y, legend_width, height);
        graph.drawLegend (g, x + graph_width, y, legend_width, height);
        // setClip(null) removes all clipping, including any clip the caller had set on g.
        g.setClip (null);

        // The graph is clipped to its own left-hand region, then clipping is removed again.
        g.setClip (x, y, graph_width, height);
        graph.drawGraph (g, x, y, graph_width, height);
        g.setClip (null);
    }



//--------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------
//--------------------------------------------------------------------------------------------------

}  /*  END CLASS - StatPanel  */
