/*
 * Modal Swing dialog that lets the user edit line color, thickness and style for every
 * NarcsDataProfile in a Vector. The constructor copies each profile's settings into parallel
 * arrays indexed like the vector, builds the controls, and then blocks in setVisible(true) until
 * OK or Cancel hides the dialog. Control events write into the array slot of the profile selected
 * in the profile combo box. Only OK copies the arrays back into the profiles, so Cancel leaves
 * them as they were; callers read okButtonPressed and getProfiles once the constructor returns.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** The LineSettingsDialog class opens a dialog window allowing the user to change
 *  the line attributes for available graph data profiles.
 */

public class LineSettingsDialog extends JDialog implements ActionListener {
    private JButton ok_button, cancel_button, reset_button;
    private JComboBox profile_list;
    private JTextField line_color_field;
    private JButton line_color_button;
    private JComboBox line_thickness_list, line_style_list;
    /**
     * Set true only by OK; it stays false after Cancel or if the dialog is hidden any other way.
     */
    private boolean ok_button_pressed;
    private Vector profile_vector;
    /**
     * These arrays hold one slot per vector element, in vector order, and keep the edits until OK
     * applies them.
     */
    private String profile_descriptions[];
    private Color current_colors[];
    /**
     * Thickness and style values double as combo box indices, so thickness 0 selects "auto" and
     * style 0 selects "Solid".
     */
    private int current_thicknesses[], current_styles[];

    public LineSettingsDialog(JFrame parent_frame, Vector vector) {
        // Because the dialog is modal, the setVisible(true) at the end of this constructor does
        // not return until the dialog is hidden.
        super(parent_frame, "Change Graph Lines", true); // modal
        profile_vector = vector;
        // This must run before the profile combo box is built, because that box is filled from
        // profile_descriptions.
        extractProfileSettings();
        getContentPane().setLayout(new BorderLayout());
        // Create bottom panel of buttons.
        JPanel panel = new JPanel();
        // Five cells in one row; the two blank labels keep Reset apart from OK and Cancel.
        panel.setLayout(new GridLayout(1,5));
        ok_button = new JButton("OK");
        cancel_button = new JButton("Cancel");
        reset_button = new JButton("Reset");
        panel.add(reset_button);
        panel.add(new JLabel(" "));
        panel.add(new JLabel(" "));
        panel.add(ok_button);
        panel.add(cancel_button);
        // Pressing Enter triggers OK.
        getRootPane().setDefaultButton(ok_button);
        getContentPane().add(panel, "South");
        ok_button.addActionListener(this);
        cancel_button.addActionListener(this);
        reset_button.addActionListener(this);
        // Create main panel for user input.
        panel = new JPanel();
        panel.setLayout(new StackLayout());
        profile_list = new JComboBox(profile_descriptions);
        profile_list.addActionListener(this);
        JPanel subpanel = new JPanel();
        subpanel.add(profile_list);
        panel.add(subpanel);
        line_color_field = new JTextField(3);
        line_color_field.setEditable(false);
        line_color_button = new JButton("Pick Color");
        subpanel = new JPanel();
        subpanel.add(new JLabel("Line Color:"));
        subpanel.add(line_color_field);
        subpanel.add(line_color_button);
        line_color_button.addActionListener(this);
        panel.add(subpanel);
        // Index 0 is "auto" and index n is thickness n, so the stored thickness is simply the
        // selected index.
        String thicknesses[] = {"auto","1","2","3","4","5","6","7","8","9","10"};
        line_thickness_list = new JComboBox(thicknesses);
        // setSelectedIndex in setControls also fires this listener, which only writes the same
        // value back into the array.
        line_thickness_list.addActionListener(this);
        subpanel = new JPanel();
        subpanel.add(new JLabel("Line Thickness:"));
        subpanel.add(line_thickness_list);
        panel.add(subpanel);
        String styles[] = {"Solid","Short Dash","Long Dash","Dots",
                           "Short Long","Diamonds"};
        line_style_list = new JComboBox(styles);
        line_style_list.addActionListener(this);
        subpanel = new JPanel();
        subpanel.add(new JLabel("Line Style:"));
        subpanel.add(line_style_list);
        panel.add(subpanel);
        getContentPane().add(panel, "Center");
        // On a non-empty list the first profile is selected by default, so the controls start with
        // its values.
        setControls();
        pack();
        setResizable(false);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent a_event) {
        // The handler dispatches first on the source's type, then on which field it is.
        if (a_event.getSource() instanceof JComboBox) {
            JComboBox box = (JComboBox)a_event.getSource();
            if (box == profile_list) {
                setControls();
            } else if (box == line_thickness_list) {
                // The value goes into the slot of the profile now selected; for example, picking
                // "3" stores 3.
                current_thicknesses[profile_list.getSelectedIndex()] =
                    line_thickness_list.getSelectedIndex();
            } else if (box == line_style_list) {
                current_styles[profile_list.getSelectedIndex()] =
                    line_style_list.getSelectedIndex();
            }
        } else if (a_event.getSource() instanceof JButton) {
            JButton button = (JButton)a_event.getSource();
            if (button == ok_button) {
                // Settings are applied before the dialog is hidden, since hiding lets the blocked
                // constructor return to its caller.
                changeProfileSettings();
                ok_button_pressed = true;
                setVisible(false);
            } else if (button == cancel_button) {
                ok_button_pressed = false;
                setVisible(false);
            } else if (button == reset_button) {
                resetLineSettings();
            } else if (button == line_color_button) {
                pickColor();
            }
        }
    }

    private void extractProfileSettings() {
        profile_descriptions = new String[profile_vector.size()];
        current_colors = new Color[profile_vector.size()];
        current_thicknesses = new int[profile_vector.size()];
        current_styles = new int[profile_vector.size()];

        String stat_types[] = {"Bias","Std Dev","Sample Size"};
        String qc_types[] = {"Pass","Fail","Pass/Fail"};
        String terrain_types[] = {"Sea","Nonsea","Sea/Nonsea"};
        String cloud_types[] = {"Clear","Cloudy","Clear/Cloudy"};

        for (int i=0; i<profile_vector.size(); i++) {
            NarcsDataProfile profile =
                    (NarcsDataProfile)profile_vector.elementAt(i);
            String label = profile.getLabel();
            int stat_type = profile.getStatType();
            int qc_type = profile.getQCType();
            int terrain_type = profile.getTerrainType();
            int cloud_type = profile.getCloudType();
            // Each type code indexes a three-entry table, so it must be 0 to 2. With label "A" and
            // codes qc 0, terrain 1, cloud 2 and stat 0, this gives "A    Pass  Nonsea
            // Clear/Cloudy  Bias".
            profile_descriptions[i] = new StringBuffer().append(label).append("  ").
                append("  ").append(qc_types[qc_type]).append("  ").
                append(terrain_types[terrain_type]).append("  ").
                append(cloud_types[cloud_type]).append("  ").
                append(stat_types[stat_type]).toString();
            current_colors[i] = profile.getLineColor();
            current_thicknesses[i] = profile.getLineThickness();
            current_styles[i] = profile.getLineStyle();
        }
    }

    /**
     * Shows the selected profile's stored values; the color appears as the text field's
     * background.
     */
    private void setControls() {
        int i = profile_list.getSelectedIndex();
        line_color_field.setBackground(current_colors[i]);
        line_thickness_list.setSelectedIndex(current_thicknesses[i]);
        line_style_list.setSelectedIndex(current_styles[i]);
    }

    private void pickColor() {
        // The chooser opens on the color now shown.
        Color initial = line_color_field.getBackground();
        Color c = JColorChooser.showDialog(this,
            "Choose Line Color", initial);
        // A cancelled chooser returns null; keep the current color then.
        if (c == null) {
            return;
        }
        line_color_field.setBackground(c);
        // The field and the array are both updated, so the choice survives a switch to another
        // profile.
        current_colors[profile_list.getSelectedIndex()] = c;
    }

    /**
     * Every profile is reset, not just the selected one, and the controls are then refreshed for
     * the current selection.
     */
    private void resetLineSettings() {
        for (int i=0; i<profile_vector.size(); i++) {
            NarcsDataProfile profile =
                    (NarcsDataProfile)profile_vector.elementAt(i);
            current_colors[i] = profile.getDefaultLineColor();
            current_thicknesses[i] = profile.getDefaultLineThickness();
            current_styles[i] = profile.getDefaultLineStyle();
        }
        setControls();
    }

    /**
     * The arrays are written into the profile objects; setElementAt puts the same object back at
     * the same index.
     */
    private void changeProfileSettings() {
        for (int i=0; i<profile_vector.size(); i++) {
            NarcsDataProfile profile =
                    (NarcsDataProfile)profile_vector.elementAt(i);
            profile.setLineColor(current_colors[i]);
            profile.setLineThickness(current_thicknesses[i]);
            profile.setLineStyle(current_styles[i]);
            profile_vector.setElementAt(profile, i);
        }
    }

    /**
     * This is only meaningful after the constructor has returned, since the constructor blocks
     * until the dialog closes.
     */
    public boolean okButtonPressed() { return ok_button_pressed; }
    /**
     * Returns the Vector passed to the constructor, whose profiles OK has updated.
     */
    public Vector getProfiles() { return profile_vector; }
}
