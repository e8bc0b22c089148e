/*
 * Builds a modal, ownerless preview window for a Pageable. For each page index it asks for the
 * page format, renders that page's Printable into a white RGB image of the format's size, and adds
 * the image as a label to a gray panel that StackLayout stacks from top to bottom. That panel sits
 * in a scroll pane. Close is the default button, so Enter also hides the dialog. The constructor
 * only builds and sizes the window; the caller shows it.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal dialog showing each page of a Pageable as it would be printed, drawn onto a white image
 * of the page's size. The pages scroll where they do not fit on the screen.
 */
public class PrintPreviewDialog extends JDialog implements ActionListener
{
	private JButton close_button;

	public PrintPreviewDialog(Pageable pages)
	{
		// With no owner frame and modal set, showing the dialog blocks the caller until Close
		// hides it.
		super((Frame) null, "Print Preview", true);

		getContentPane().setLayout(new BorderLayout());

		JPanel button_panel = new JPanel();
		button_panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		close_button = new JButton("Close");
		button_panel.add(close_button);
		getRootPane().setDefaultButton(close_button);
		close_button.addActionListener(this);
		getContentPane().add(button_panel, "South");

		JPanel page_panel = new JPanel();
		page_panel.setLayout(new StackLayout());
		page_panel.setBackground(Color.gray);

		for (int i = 0; i < pages.getNumberOfPages(); i++) {
			PageFormat format = pages.getPageFormat(i);
			// PageFormat sizes are in points and are truncated to int, so a Letter page of 612 by
			// 792 points previews as a 612 by 792 pixel image.
			BufferedImage image = new BufferedImage((int) format.getWidth(),
							(int) format.getHeight(),
							BufferedImage.TYPE_INT_RGB);
			Graphics2D image_graphics = image.createGraphics();
			// A new TYPE_INT_RGB image starts all black, so paper white is filled in before the
			// page is drawn over it.
			image_graphics.setColor(Color.white);
			image_graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
			try {
				// The Printable's return code is not checked, so a page it declines still shows as
				// a blank white sheet.
				pages.getPrintable(i).print(image_graphics, format, i);
			} catch (PrinterException e) {
				e.printStackTrace();
			}
			image_graphics.dispose();

			JLabel page_label = new JLabel(new ImageIcon(image));
			// The empty border leaves a 10-pixel gray gap around each page.
			page_label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			page_panel.add(page_label);
		}

		getContentPane().add(new JScrollPane(page_panel), "Center");

		// The first pack sizes the window to fit every page; the screen size then caps it.
		pack();
		// Kept within the screen, so larger pages scroll.
		Dimension screen_size = Toolkit.getDefaultToolkit().getScreenSize();
		setSize(Math.min(getWidth(), screen_size.width), Math.min(getHeight(), screen_size.height));
		setLocationRelativeTo(null);
	}

	/**
	 * The Close button is the only component that has this listener, so any event here hides the
	 * dialog without disposing it.
	 */
	public void actionPerformed(ActionEvent event)
	{
		setVisible(false);
	}

}
