/*
 * Wraps an inner panel in a scroll pane and sends add, removeAll, setLayout and setBackground on
 * to that inner panel, so callers fill the scrolling content as if it were this panel.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ScrollingPanel extends JPanel {

  private JPanel main_panel;
  private LayoutManager current_layout;

  public ScrollingPanel() {
    initialize();
  }

  private void initialize() {

    // Calls the superclass directly because the overridden setLayout would send this BorderLayout
    // to the inner panel instead.
    super.setLayout(new BorderLayout());

    main_panel = new JPanel();
    main_panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

    // The JPanel constructor can call the overridden setLayout before main_panel exists, so that
    // layout is stored and applied here.
    if(current_layout != null) {
      main_panel.setLayout(current_layout);
    }

    super.add(new JScrollPane(main_panel), BorderLayout.CENTER);
  }

  public void setBackground(Color bg) {
    super.setBackground(bg);
    // Checks for null because the superclass constructor may call this before initialize creates
    // main_panel.
    if(main_panel != null) {
      main_panel.setBackground(bg);
    }
  }

  public void add(JComponent component) {
    main_panel.add(component);
  }

  public void add(JComponent component, Object obj) {
    main_panel.add(component, obj);
  }

  public void removeAll() {
    main_panel.removeAll();
  }

  public void setLayout(LayoutManager manager) {
    current_layout = manager;
    if(main_panel != null) {
      main_panel.setLayout(current_layout);
    }
  }
}
