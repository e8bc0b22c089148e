/*
 * A modal dialog for editing graph settings: a range mode, manual bounds and an ignore-extremes
 * flag for each of sample size, temperature and moisture, plus line thickness, a show-data-points
 * flag and a start/end date window. The constructor loads every control from a NarcsGlobals
 * instance and then shows the dialog, so it returns only after the dialog is hidden. OK runs
 * checkTextValues and, only if that passes, updateGlobalValues writes the controls back and sets
 * the flag read through okButtonPressed. Cancel hides without writing, and the mode radio buttons
 * enable or disable the matching ignore box.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;

public class GraphOptionsDialog extends JDialog implements ActionListener
{
	private JButton ok_button;
	private JButton cancel_button;

	private JRadioButton sample_size_auto_button;
	private JRadioButton sample_size_default_button;
	private JRadioButton sample_size_manual_button;
	private JTextField   sample_size_min_field;
	private JTextField   sample_size_max_field;
	private JCheckBox    sample_size_ignore_box;

	private JRadioButton temp_auto_button;
	private JRadioButton temp_default_button;
	private JRadioButton temp_manual_button;
	private JLabel       temp_default_label;
	private JTextField   temp_min_field;
	private JTextField   temp_max_field;
	private JCheckBox    temp_ignore_box;

	private JRadioButton wvap_auto_button;
	private JRadioButton wvap_default_button;
	private JRadioButton wvap_manual_button;
	private JLabel       wvap_default_label;
	private JTextField   wvap_min_field;
	private JTextField   wvap_max_field;
	private JCheckBox    wvap_ignore_box;

	private DateChooserPanel start_date_panel;
	private DateChooserPanel end_date_panel;
	private JButton          reset_dates_button;

	private JSlider line_thickness_slider;
	private JCheckBox show_data_points_box;

	/**
	 * Stays false unless OK passes validation, so Cancel reports false from okButtonPressed, and
	 * so does closing through the window frame, which a JDialog hides by default.
	 */
	private boolean ok_button_pressed;
	/**
	 * Background of an untouched text field, kept so checkTextValues can restore fields it earlier
	 * marked red.
	 */
	private Color text_background_color;

	private NarcsGlobals globals;

	private final int SAMPLE_SIZE = 0;
	private final int STAT_TEMP = 1;
	private final int STAT_WVAP = 2;

	/**
	 * The true passed to super makes the dialog modal, so the setVisible(true) at the end blocks
	 * this constructor until OK or Cancel hides the dialog; read okButtonPressed after it returns.
	 */
	public GraphOptionsDialog(JFrame frame, int option_page)
	{
		super(frame, "Change Graph Settings", true);

		// Every control's starting state is read from this object, and OK writes the accepted
		// values back into the same object.
		globals = new NarcsGlobals();

		getContentPane().setLayout(new BorderLayout());

		JPanel button_panel = new JPanel();
		button_panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		ok_button = new JButton("OK");
		cancel_button = new JButton("Cancel");
		button_panel.add(ok_button);
		button_panel.add(cancel_button);
		// With OK as the default button, pressing Enter runs the same validation path as clicking
		// it.
		getRootPane().setDefaultButton(ok_button);

		getContentPane().add(button_panel, "South");
		ok_button.addActionListener(this);
		cancel_button.addActionListener(this);

		// -------------------------------------------------------------------------
		//      MAIN PANEL
		// -------------------------------------------------------------------------
		JPanel main_panel = new JPanel();
		main_panel.setLayout(new StackLayout());

		JPanel range_panel = new JPanel();
		// One row of three equal columns: sample size, temperature and moisture, added in that
		// order below.
		range_panel.setLayout(new GridLayout(1, 3, 5, 5));

		// -------------------------------------------------------------------------
		// SAMPLE SIZE
		// -------------------------------------------------------------------------
		JPanel sample_size_panel = new JPanel();
		sample_size_panel.setBorder (BorderFactory.createTitledBorder("Sample Size"));
		sample_size_panel.setLayout (new StackLayout());

		sample_size_auto_button = new JRadioButton("Automatic:  (min to max)");
		sample_size_default_button = new JRadioButton("Default:  (0 to max)");
		sample_size_manual_button = new JRadioButton("Manual: ");

		// Manual bounds are free text; they are parsed and checked only when OK is pressed.
		sample_size_min_field = new JTextField(
							globals.getSampleSizeManualMin() + "",
							5);

		sample_size_max_field = new JTextField(
							globals.getSampleSizeManualMax() + "",
							5);

		text_background_color = sample_size_min_field.getBackground();

		// Grouping makes the three mode buttons exclusive, and the if/else below always selects
		// one of them.
		ButtonGroup sample_size_button_group = new ButtonGroup();
		sample_size_button_group.add(sample_size_auto_button);
		sample_size_button_group.add(sample_size_default_button);
		sample_size_button_group.add(sample_size_manual_button);

		sample_size_ignore_box = new JCheckBox ("Ignore values outside of min/max");

		sample_size_panel.add (new JLabel ("Min/Max Data Range:"));

		JPanel sample_size_auto_panel = new JPanel();
		sample_size_auto_panel.setLayout (new FlowLayout(FlowLayout.LEFT));
		sample_size_auto_panel.add (new JLabel("    "));
		sample_size_auto_panel.add (sample_size_auto_button);
		sample_size_panel.add (sample_size_auto_panel);

		JPanel sample_size_default_panel = new JPanel();
		sample_size_default_panel.setLayout (new FlowLayout(FlowLayout.LEFT));
		sample_size_default_panel.add (new JLabel("    "));
		sample_size_default_panel.add (sample_size_default_button);
		sample_size_panel.add (sample_size_default_panel);

		JPanel sample_size_manual_panel = new JPanel();
		sample_size_manual_panel.setLayout (new FlowLayout(FlowLayout.LEFT));
		sample_size_manual_panel.add (new JLabel("    "));
		sample_size_manual_panel.add (sample_size_manual_button);
		sample_size_manual_panel.add (sample_size_min_field);
		sample_size_manual_panel.add (sample_size_max_field);
		sample_size_panel.add (sample_size_manual_panel);

		sample_size_panel.add (sample_size_ignore_box);


		// Mode codes: 0 selects automatic and disables the ignore box, 1 selects default, and any
		// other value falls through to manual; updateGlobalValues writes back 0, 1 or 2 with the
		// same meaning.
		if (globals.getSampleSizeMinMaxOption() == 0) {
			sample_size_auto_button.setSelected (true);
			sample_size_ignore_box.setEnabled(false);
		} else if (globals.getSampleSizeMinMaxOption() == 1) {
			sample_size_default_button.setSelected (true);
			sample_size_ignore_box.setEnabled(true);
		} else {
			sample_size_manual_button.setSelected (true);
			sample_size_ignore_box.setEnabled(true);
		}

		// The ignore box keeps its saved checked state even while disabled, and updateGlobalValues
		// stores whatever it shows regardless of mode.
		sample_size_ignore_box.setSelected(globals.getSampleSizeIgnoreExtremes());

		// Only the mode buttons report to this listener, so actionPerformed can toggle the ignore
		// box as the mode changes; the fields and boxes are read only on OK.
		sample_size_auto_button.addActionListener (this);
		sample_size_default_button.addActionListener (this);
		sample_size_manual_button.addActionListener (this);

		range_panel.add (sample_size_panel);

		// -------------------------------------------------------------------------
		// TEMP
		// -------------------------------------------------------------------------
		JPanel temp_panel = new JPanel();
		temp_panel.setBorder (BorderFactory.createTitledBorder("Temperature"));
		temp_panel.setLayout (new StackLayout());

		temp_auto_button = new JRadioButton("Automatic:  (min to max)");
		temp_default_button = new JRadioButton("Default:  ");
		temp_manual_button = new JRadioButton("Manual: ");

		// The sample size default range is fixed in its button text as 0 to max, but the
		// temperature default range comes from the globals and is shown in its own label.
		temp_default_label = new JLabel("(" + globals.getTempDefaultMin() +
							" to " + globals.getTempDefaultMax() + ")");

		temp_min_field = new JTextField (globals.getTempManualMin() + "", 5);
		temp_max_field = new JTextField (globals.getTempManualMax() + "", 5);

		ButtonGroup temp_button_group = new ButtonGroup();
		temp_button_group.add(temp_auto_button);
		temp_button_group.add(temp_default_button);
		temp_button_group.add(temp_manual_button);

		temp_ignore_box = new JCheckBox ("Ignore values outside of min/max");

		temp_panel.add (new JLabel ("Min/Max Data Range:"));

		JPanel temp_auto_panel = new JPanel();
		temp_auto_panel.setLayout (new FlowLayout(FlowLayout.LEFT));
		temp_auto_panel.add (new JLabel("    "));
		temp_auto_panel.add (temp_auto_button);
		temp_panel.add (temp_auto_panel);

		JPanel temp_default_panel = new JPanel();
		temp_default_panel.setLayout (new FlowLayout(FlowLayout.LEFT));
		temp_default_panel.add (new JLabel("    "));
		temp_default_panel.add (temp_default_button);
		temp_default_panel.add (temp_default_label);
		temp_panel.add (temp_default_panel);

		JPanel temp_manual_panel = new JPanel();
		temp_manual_panel.setLayout (new FlowLayout(FlowLayout.LEFT));
		temp_manual_panel.add (new JLabel("    "));
		temp_manual_panel.add (temp_manual_button);
		temp_manual_panel.add (temp_min_field);
		temp_manual_panel.add (temp_max_field);
		temp_panel.add (temp_manual_panel);

		temp_panel.add (temp_ignore_box);


		// Same 0, 1 or other mapping as the sample size section.
		if (globals.getTempMinMaxOption() == 0) {
			temp_auto_button.setSelected (true);
			temp_ignore_box.setEnabled(false);
		} else if (globals.getTempMinMaxOption() == 1) {
			temp_default_button.setSelected (true);
			temp_ignore_box.setEnabled(true);
		} else {
			temp_manual_button.setSelected (true);
			temp_ignore_box.setEnabled(true);
		}

		temp_ignore_box.setSelected(globals.getTempIgnoreExtremes());

		temp_auto_button.addActionListener (this);
		temp_default_button.addActionListener (this);
		temp_manual_button.addActionListener (this);


		range_panel.add (temp_panel);

		// -------------------------------------------------------------------------
		// WVAP
		// -------------------------------------------------------------------------
		JPanel wvap_panel = new JPanel();
		wvap_panel.setBorder (BorderFactory.createTitledBorder("Moisture"));
		wvap_panel.setLayout (new StackLayout());

		wvap_auto_button = new JRadioButton("Automatic:  (min to max)");
		wvap_default_button = new JRadioButton("Default: ");
		wvap_manual_button = new JRadioButton("Manual: ");

		// Moisture mirrors temperature: its default range is read from the globals and shown
		// beside the default button.
		wvap_default_label = new JLabel("(" + globals.getWvapDefaultMin() +
							" to " + globals.getWvapDefaultMax() + ")");

		wvap_min_field = new JTextField (globals.getWvapManualMin() + "", 5);
		wvap_max_field = new JTextField (globals.getWvapManualMax() + "", 5);

		ButtonGroup wvap_button_group = new ButtonGroup();
		wvap_button_group.add(wvap_auto_button);
		wvap_button_group.add(wvap_default_button);
		wvap_button_group.add(wvap_manual_button);

		wvap_ignore_box = new JCheckBox ("Ignore values outside of min/max");

		wvap_panel.add (new JLabel ("Min/Max Data Range:"));

		JPanel wvap_auto_panel = new JPanel();
		wvap_auto_panel.setLayout (new FlowLayout(FlowLayout.LEFT));
		wvap_auto_panel.add (new JLabel("    "));
		wvap_auto_panel.add (wvap_auto_button);
		wvap_panel.add (wvap_auto_panel);

		JPanel wvap_default_panel = new JPanel();
		wvap_default_panel.setLayout (new FlowLayout(FlowLayout.LEFT));
		wvap_default_panel.add (new JLabel("    "));
		wvap_default_panel.add (wvap_default_button);
		wvap_default_panel.add (wvap_default_label);
		wvap_panel.add (wvap_default_panel);

		JPanel wvap_manual_panel = new JPanel();
		wvap_manual_panel.setLayout (new FlowLayout(FlowLayout.LEFT));
		wvap_manual_panel.add (new JLabel("    "));
		wvap_manual_panel.add (wvap_manual_button);
		wvap_manual_panel.add (wvap_min_field);
		wvap_manual_panel.add (wvap_max_field);
		wvap_panel.add (wvap_manual_panel);

		wvap_panel.add (wvap_ignore_box);

		// Same 0, 1 or other mapping, with automatic again disabling the ignore box.
		if (globals.getWvapMinMaxOption() == 0) {
			wvap_auto_button.setSelected (true);
			wvap_ignore_box.setEnabled(false);
		} else if (globals.getWvapMinMaxOption() == 1) {
			wvap_default_button.setSelected (true);
			wvap_ignore_box.setEnabled(true);
		} else {
			wvap_manual_button.setSelected (true);
			wvap_ignore_box.setEnabled(true);
		}

		wvap_ignore_box.setSelected(globals.getWvapIgnoreExtremes());

		wvap_auto_button.addActionListener (this);
		wvap_default_button.addActionListener (this);
		wvap_manual_button.addActionListener (this);


		range_panel.add (wvap_panel);

		main_panel.add(range_panel);

		//-------------------------------------------------------------------------
		//                          DISPLAY OPTIONS
		//-------------------------------------------------------------------------

		JPanel display_panel = new JPanel();
		display_panel.setLayout (new StackLayout());
		display_panel.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createEtchedBorder(
						getBackground().darker(),
						getBackground().brighter()
					),
					BorderFactory.createEmptyBorder (2, 2, 2, 2)
				));

		// The arguments are orientation (0 is horizontal), minimum 0, maximum 10 and initial value
		// 0; the saved thickness replaces the initial value below.
		line_thickness_slider = new JSlider(0, 0, 10, 0);
		line_thickness_slider.setMajorTickSpacing(1);
		line_thickness_slider.setPaintTicks(true);
		line_thickness_slider.setPaintLabels(true);
		// With a major tick every unit and snapping on, the slider settles only on whole values
		// from 0 through 10.
		line_thickness_slider.setSnapToTicks(true);

		// This label table replaces the default numeric labels, so only 0, 1, 5 and 10 are
		// labelled, and 0 shows as the letter A.
		Hashtable labelTable = new Hashtable();
		labelTable.put(new Integer( 0 ), new JLabel("A") );
		labelTable.put(new Integer( 1 ), new JLabel("1") );
		labelTable.put(new Integer( 5 ), new JLabel("5") );
		labelTable.put(new Integer( 10 ), new JLabel("10") );
		line_thickness_slider.setLabelTable( labelTable );

		// JSlider's model clamps a saved value outside 0..10 to the nearest end.
		line_thickness_slider.setValue (globals.getLineThickness());

		JPanel thickness_panel = new JPanel();
		thickness_panel.add (new JLabel ("Line Thickness:"));
		thickness_panel.add (line_thickness_slider);

		display_panel.add (thickness_panel);

		show_data_points_box = new JCheckBox ("Show Data Points");
		show_data_points_box.setSelected (globals.getShowDataPoints());

		display_panel.add (show_data_points_box);

		//-------------------------------------------------------------------------
		//                          DATES
		//-------------------------------------------------------------------------

		JPanel dates_panel = new JPanel();
		dates_panel.setLayout(new StackLayout());
		dates_panel.setBorder(BorderFactory.createTitledBorder ("Starting / Ending Dates"));

		JPanel date_pickers_panel = new JPanel();
		date_pickers_panel.setLayout (new GridLayout(1,2));

		// Both choosers get the same earliest and latest data dates as bounds and differ only in
		// the date they start on.
		start_date_panel = new DateChooserPanel (globals.getEarliestDataDate(),
							 globals.getLatestDataDate(),
							 globals.getCurrentStartDate ());
		start_date_panel.setBorder (BorderFactory.createEmptyBorder (2,5,2,5));
		end_date_panel   = new DateChooserPanel (globals.getEarliestDataDate(),
							 globals.getLatestDataDate(),
							 globals.getCurrentEndDate ());
		end_date_panel.setBorder (BorderFactory.createEmptyBorder (2,5,2,5));

		date_pickers_panel.add (start_date_panel);
		date_pickers_panel.add (end_date_panel);

		// Reset Dates only moves the two choosers; nothing is saved until OK.
		reset_dates_button = new JButton ("Reset Dates");
		reset_dates_button.addActionListener (this);
		JPanel reset_dates_panel = new JPanel();
		reset_dates_panel.add (reset_dates_button);
		
		dates_panel.add (date_pickers_panel);
		dates_panel.add (reset_dates_panel);

		//-------------------------------------------------------------------------
		//                       MAIN SETUP FOR DATES/DISPLAY
		//-------------------------------------------------------------------------

		JPanel bottom_panel = new JPanel();
		// Display options go on the left and dates on the right.
		bottom_panel.setLayout(new GridLayout(1, 2, 5, 5));
		bottom_panel.add (display_panel);
		bottom_panel.add (dates_panel);

		main_panel.add (bottom_panel);

		getContentPane().add(main_panel, "Center");

		// pack sizes the window to its contents before the size is fixed. setVisible must come
		// last because, with the dialog modal, it does not return until the dialog is hidden.
		pack();
		setResizable (false);
		setVisible(true);

	}

	/**
	 * The source type picks the branch: radio buttons change only the enabled state of the
	 * matching ignore box, and push buttons validate and save, cancel, or reset the dates.
	 */
	public void actionPerformed (ActionEvent event)
	{
		if (event.getSource() instanceof JRadioButton)
		{
			JRadioButton button = (JRadioButton)event.getSource();
			if (button == sample_size_auto_button) {
				sample_size_ignore_box.setEnabled(false);
			} else if (button == sample_size_default_button) {
				sample_size_ignore_box.setEnabled(true);
			} else if (button == sample_size_manual_button) {
				sample_size_ignore_box.setEnabled(true);
			} else if (button == temp_auto_button) {
				temp_ignore_box.setEnabled(false);
			} else if (button == temp_default_button) {
				temp_ignore_box.setEnabled(true);
			} else if (button == temp_manual_button) {
				temp_ignore_box.setEnabled(true);
			} else if (button == wvap_auto_button) {
				wvap_ignore_box.setEnabled(false);
			} else if (button == wvap_default_button) {
				wvap_ignore_box.setEnabled(true);
			} else if (button == wvap_manual_button) {
				wvap_ignore_box.setEnabled(true);
			}
		} else if (event.getSource() instanceof JButton)
		{
			if (event.getSource() == ok_button) {
				// When validation fails the dialog stays open with the bad fields shown red, so
				// the user can correct them and press OK again.
				if (checkTextValues()) {
					updateGlobalValues();
					ok_button_pressed = true;
					setVisible (false);
				}
			} else if (event.getSource() == cancel_button) {
				ok_button_pressed = false;
				setVisible (false);
			} else if (event.getSource() == reset_dates_button) {
				resetDates();
			}
		}
	}

	/**
	 * Checks only the sections in manual mode. Each field must parse as a float, and min must be
	 * strictly below max; a bad field turns red and a good one gets its original background back.
	 * Every section is checked even after a failure, so all bad fields are marked at once.
	 * Example: min 5 and max 2 both parse, but 5 >= 2 turns both fields red and the result is
	 * false.
	 */
	private boolean checkTextValues() // false means invalid text values somewhere!
	{
		// Each section starts from NaN, which compares false, so min and max are compared only
		// when both of that section's fields parsed.
		float min = Float.NaN;
		float max = Float.NaN;
		boolean ok_values = true;

		if (sample_size_manual_button.isSelected())
		{
			try {
				// new Float(String) throws NumberFormatException for empty or non-numeric text,
				// which the catch turns into a red field.
				min = new Float (sample_size_min_field.getText()).floatValue();
				sample_size_min_field.setBackground (text_background_color);
			} catch (NumberFormatException e) {
				sample_size_min_field.setBackground (Color.red);
				ok_values = false;
			}
			try {
				max = new Float (sample_size_max_field.getText()).floatValue();
				sample_size_max_field.setBackground (text_background_color);
			} catch (NumberFormatException e) {
				sample_size_max_field.setBackground (Color.red);
				ok_values = false;
			}
			if (min >= max) {
				sample_size_min_field.setBackground (Color.red);
				sample_size_max_field.setBackground (Color.red);
				ok_values = false;
			}
		}
		if (temp_manual_button.isSelected())
		{
			// Reset here because min and max may still hold the sample size values; without it a
			// failed temperature parse would be compared against a stale number.
			min = max = Float.NaN;
			try {
				min = new Float (temp_min_field.getText()).floatValue();
				temp_min_field.setBackground (text_background_color);
			} catch (NumberFormatException e) {
				temp_min_field.setBackground (Color.red);
				ok_values = false;
			}
			try {
				max = new Float (temp_max_field.getText()).floatValue();
				temp_max_field.setBackground (text_background_color);
			} catch (NumberFormatException e) {
				temp_max_field.setBackground (Color.red);
				ok_values = false;
			}
			// Equal bounds also fail: 3 and 3 give 3 >= 3, an empty range.
			if (min >= max) {
				temp_min_field.setBackground (Color.red);
				temp_max_field.setBackground (Color.red);
				ok_values = false;
			}
		}
		if (wvap_manual_button.isSelected())
		{
			min = max = Float.NaN;
			try {
				min = new Float (wvap_min_field.getText()).floatValue();
				wvap_min_field.setBackground (text_background_color);
			} catch (NumberFormatException e) {
				wvap_min_field.setBackground (Color.red);
				ok_values = false;
			}
			try {
				max = new Float (wvap_max_field.getText()).floatValue();
				wvap_max_field.setBackground (text_background_color);
			} catch (NumberFormatException e) {
				wvap_max_field.setBackground (Color.red);
				ok_values = false;
			}
			if (min >= max) {
				wvap_min_field.setBackground (Color.red);
				wvap_max_field.setBackground (Color.red);
				ok_values = false;
			}
		}

		return ok_values;
	}

	/**
	 * Called only after checkTextValues returned true, so the fields of manual-mode sections are
	 * known to parse. Fields of sections in other modes may hold any text; a value that fails to
	 * parse is skipped, and the stored one stays unchanged.
	 */
	private void updateGlobalValues()
	{
		float min_value;
		float max_value;
		long start_date;
		long end_date;
		long new_start_date;
		long new_end_date;
		long earliest_date;
		long latest_date;

		// Writes the 0/1/2 mode code that the constructor decodes.
		if (sample_size_auto_button.isSelected()) {
			globals.setSampleSizeMinMaxOption(0);
		} else if (sample_size_default_button.isSelected()) {
			globals.setSampleSizeMinMaxOption(1);
		} else {
			globals.setSampleSizeMinMaxOption(2);
		}

		// Manual bounds are stored whatever the mode, so typed values come back the next time the
		// dialog is opened.
		try {
			min_value = new Float(sample_size_min_field.getText()).floatValue();
			globals.setSampleSizeManualMin (min_value);
		} catch (NumberFormatException e) {
		}

		try {
			max_value = new Float(sample_size_max_field.getText()).floatValue();
			globals.setSampleSizeManualMax (max_value);
		} catch (NumberFormatException e) {
		}

		globals.setSampleSizeIgnoreExtremes(sample_size_ignore_box.isSelected());

		if (temp_auto_button.isSelected()) {
			globals.setTempMinMaxOption (0);
		} else if (temp_default_button.isSelected()) {
			globals.setTempMinMaxOption (1);
		} else {
			globals.setTempMinMaxOption (2);
		}

		try {
			min_value = new Float(temp_min_field.getText()).floatValue();
			globals.setTempManualMin (min_value);
		} catch (NumberFormatException e) {
		}

		try {
			max_value = new Float(temp_max_field.getText()).floatValue();
			globals.setTempManualMax (max_value);
		} catch (NumberFormatException e) {
		}

		globals.setTempIgnoreExtremes(temp_ignore_box.isSelected());

		if (wvap_auto_button.isSelected()) {
			globals.setWvapMinMaxOption (0);
		} else if (wvap_default_button.isSelected()) {
			globals.setWvapMinMaxOption (1);
		} else {
			globals.setWvapMinMaxOption (2);
		}

		try {
			min_value = new Float(wvap_min_field.getText()).floatValue();
			globals.setWvapManualMin (min_value);
		} catch (NumberFormatException e) {
		}

		try {
			max_value = new Float(wvap_max_field.getText()).floatValue();
			globals.setWvapManualMax (max_value);
		} catch (NumberFormatException e) {
		}

		globals.setWvapIgnoreExtremes(wvap_ignore_box.isSelected());

		// Swapping puts the earlier date first, whichever chooser holds it. Example: start 200 and
		// end 100 become start 100 and end 200.
		start_date = start_date_panel.getSelectedDate();
		end_date   = end_date_panel.getSelectedDate();
		if (start_date > end_date) {
			new_start_date = end_date;
			new_end_date = start_date;
		} else {
			new_start_date = start_date;
			new_end_date = end_date;
		}

		// make sure our new times are between the data range
		earliest_date = globals.getEarliestDataDate();
		latest_date = globals.getLatestDataDate();
		// Clamping then keeps the window inside the data: with earliest 150 and latest 500, start
		// 100 and end 200 become 150 and 200.
		new_start_date = Math.max (new_start_date, earliest_date);
		new_end_date = Math.min (new_end_date, latest_date);

		globals.setCurrentStartDate (new_start_date);
		globals.setCurrentEndDate (new_end_date);

		// The slider value, 0 to 10, is stored as is; 0 is the position labelled A.
		globals.setLineThickness (line_thickness_slider.getValue());
		globals.setShowDataPoints (show_data_points_box.isSelected());
	}

	/**
	 * Moves the start chooser to the earliest data date and the end chooser to the latest; the
	 * stored dates change only if OK follows.
	 */
	public void resetDates ()
	{
		start_date_panel.setDate(globals.getEarliestDataDate());
		end_date_panel.setDate(globals.getLatestDataDate());
	}

	/**
	 * Meaningful once the modal constructor has returned; true only when the dialog was closed by
	 * OK with valid values.
	 */
	public boolean okButtonPressed() { return ok_button_pressed; }

}
