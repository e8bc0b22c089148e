import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for one image type. It accepts folders and files ending in "." and the
 * extension, in any case, and its description is "*." and the extension.
 */
public class ImageFileFilter extends FileFilter {

  private String extension;

  public ImageFileFilter(String extension) {
    this.extension = extension;
  }

  public boolean accept(File file) {
    return file.isDirectory() ||
           file.getName().toLowerCase().endsWith("." + extension.toLowerCase());
  }

  /**
   * NARCS.saveImage takes the image type from this text, after its first two characters.
   */
  public String getDescription() {
    return "*." + extension;
  }
}
