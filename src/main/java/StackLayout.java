import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Layout that puts the container's components one under another in the order they were added,
 * each at its preferred height across the container's whole inner width.
 */
public class StackLayout implements LayoutManager {

  public void addLayoutComponent(String name, Component component) {
  }

  public void removeLayoutComponent(Component component) {
  }

  /**
   * The widest preferred width by the sum of the preferred heights, plus the insets.
   */
  public Dimension preferredLayoutSize(Container parent) {
    Insets insets = parent.getInsets();
    int width = 0;
    int height = 0;

    for(int i = 0; i < parent.getComponentCount(); i++) {
      Dimension size = parent.getComponent(i).getPreferredSize();
      width = Math.max(width, size.width);
      height += size.height;
    }

    return new Dimension(width + insets.left + insets.right,
                         height + insets.top + insets.bottom);
  }

  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  public void layoutContainer(Container parent) {
    Insets insets = parent.getInsets();
    int width = parent.getWidth() - insets.left - insets.right;
    int y = insets.top;

    for(int i = 0; i < parent.getComponentCount(); i++) {
      Component component = parent.getComponent(i);
      int height = component.getPreferredSize().height;
      component.setBounds(insets.left, y, width, height);
      y += height;
    }
  }
}
