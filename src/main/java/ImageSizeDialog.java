import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog asking for the width and height of a saved image, starting from the given size.
 * The chosen width is -1 unless OK was pressed with two positive whole numbers.
 */
public class ImageSizeDialog extends JDialog implements ActionListener
{
	private JButton ok_button;
	private JButton cancel_button;

	private JTextField width_field;
	private JTextField height_field;

	private Color text_background_color;
	private Dimension chosen_size;

	public ImageSizeDialog(Frame frame, Dimension current_size)
	{
		super(frame, "Image Size", true);

		chosen_size = new Dimension(-1, -1);

		getContentPane().setLayout(new BorderLayout());

		JPanel button_panel = new JPanel();
		button_panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		ok_button = new JButton("OK");
		cancel_button = new JButton("Cancel");
		button_panel.add(ok_button);
		button_panel.add(cancel_button);
		getRootPane().setDefaultButton(ok_button);

		getContentPane().add(button_panel, "South");
		ok_button.addActionListener(this);
		cancel_button.addActionListener(this);

		width_field = new JTextField(current_size.width + "", 6);
		height_field = new JTextField(current_size.height + "", 6);
		text_background_color = width_field.getBackground();

		JPanel size_panel = new JPanel();
		size_panel.setLayout(new GridLayout(2, 2, 5, 5));
		size_panel.add(new JLabel("Width (pixels):"));
		size_panel.add(width_field);
		size_panel.add(new JLabel("Height (pixels):"));
		size_panel.add(height_field);

		getContentPane().add(size_panel, "Center");

		// The caller places the dialog and shows it, which blocks until it is hidden.
		pack();
		setResizable(false);
	}

	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == ok_button) {
			// On invalid input the dialog stays open with the bad fields shown in red.
			int width = checkSize(width_field);
			int height = checkSize(height_field);
			if (width > 0 && height > 0) {
				chosen_size = new Dimension(width, height);
				setVisible(false);
			}
		} else if (event.getSource() == cancel_button) {
			setVisible(false);
		}
	}

	/**
	 * The field's positive whole number, or -1 with the field turned red.
	 */
	private int checkSize(JTextField field)
	{
		int size = -1;
		try {
			size = Integer.parseInt(field.getText().trim());
		} catch (NumberFormatException e) {
		}

		if (size > 0) {
			field.setBackground(text_background_color);
		} else {
			field.setBackground(Color.red);
			size = -1;
		}
		return size;
	}

	public Dimension getChosenSize() { return chosen_size; }

}
