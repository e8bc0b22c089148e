import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class AboutBox extends JFrame implements ActionListener
{
	protected JButton ok_button;

	public AboutBox (String app_name, String version, String copyright, String [] extra_lines)
	{
		super ();

		setTitle("About " + app_name);
		getContentPane().setLayout(new BorderLayout(15, 15));
		setFont(new Font("SansSerif", Font.BOLD, 14));

		ok_button = new JButton("OK");
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 15));
		
		panel.add(ok_button);
		ok_button.addActionListener(this);
		getContentPane().add(panel,"South");
		// Making OK the default button lets the Enter key close the box through actionPerformed.
		getRootPane().setDefaultButton (ok_button);
	
		JTextArea text_area = new JTextArea();
		JScrollPane scroll = new JScrollPane(text_area);
		scroll.setBackground(Color.white);
		scroll.validate();

		getContentPane().add(scroll, "Center");
		
		// set up information text 
		text_area.append (app_name + "\n");
		text_area.append ("\n");
		text_area.append ("Version " + version + "\n");
		text_area.append (copyright + "\n");
		text_area.append ("\n");
		for (int i = 0; i < extra_lines.length; ++i)
		{
			text_area.append (extra_lines[i] + "\n");
		}
		text_area.append ("\n");
		text_area.append ("\n");

		String item = "Java Version:     \t" + System.getProperty("java.version");
		text_area.append (item + "\n");

		item = "Java Vendor:      \t" + System.getProperty("java.vendor");
		text_area.append (item + "\n");

		item = "Operating System: \t" + System.getProperty("os.name") + " " + System.getProperty("os.version");
		text_area.append (item + "\n");
		text_area.append ("\n");

		// Both memory figures are byte counts taken from the runtime when the box is built, so
		// they do not change while it stays open.
		item = "Available Memory: \t" + Runtime.getRuntime().totalMemory();
		text_area.append (item + "\n");

		item = "Free Memory:      \t" + Runtime.getRuntime().freeMemory();
		text_area.append (item + "\n");

		pack();
	}

	/**
	 * Hiding rather than disposing keeps the window and its text, so the same instance can be
	 * shown again with setVisible(true).
	 */
	public void actionPerformed(ActionEvent e)
	{
		setVisible (false);
	}

}
