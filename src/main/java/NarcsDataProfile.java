/*
 * Holds one plotted profile: its values by index, the sample count behind each value, the group,
 * statistic, QC, terrain and cloud codes it was built for, and its current and default line
 * colour, thickness and style. getValue and getValues report any value whose count is zero or
 * below as the -32768 missing flag. The minimum and maximum scans skip that flag. The default line
 * settings are saved once, at construction, so a caller can restore them after setLine changes.
 */
import java.awt.Color;

public class NarcsDataProfile
{
 public NarcsDataProfile (float[] value,
                          Color line_color, int group_number,
                          int stat_type, int qc_type, int terrain_type,
                          int cloud_type)
 {
  //  -----  Save the data and line settings  -----  //

  this.values = value;
  this.line_color = line_color;
  group_num = group_number;
  this.stat_type = stat_type;
  this.qc_type = qc_type;
  this.cloud_type = cloud_type;
  this.terrain_type = terrain_type;

  //  -----  Initialize the default initial attributes  -----  //

  default_line_color = line_color;
  // line_thickness and line_style are still unset here, so both defaults are 0; the same holds in
  // the second constructor.
  default_line_thickness = line_thickness;
  default_line_style = line_style;

  //  -----  Make up the corresponding sample size  -----  //

  counts = new float[this.values.length];
  // With no sample sizes given, every count is 1, so every value counts as present.
  for (int i = 0; i < counts.length; i++)
      counts[i] = 1;
 }



 /**
  * counts comes from the caller and must be at least as long as value, or getValue and getValues
  * throw on the indexes that counts lacks.
  */
 public NarcsDataProfile (float[] sample_size, float[] value,
                          Color line_color, int group_number,
                          int stat_type, int qc_type, int terrain_type,
                          int cloud_type, String name)
 {
  //  -----  Save the data  -----  //

  this.counts = sample_size;
  this.values = value;
  this.line_color = line_color;
  group_num = group_number;
  this.stat_type = stat_type;
  this.qc_type = qc_type;
  this.cloud_type = cloud_type;
  this.terrain_type = terrain_type;
  label = name;

  //  -----  Initialize the default line attributes  -----  //

  default_line_color = line_color;
  default_line_thickness = line_thickness;
  default_line_style = line_style;
 }



 public float getValue (int index)
 {
  float result;  //  Returned value

  //  -----  Return the profile value at the given index location  -----  //

  result = -32768F;
  // An index at or past the end gives the missing flag. For example, with 5 values, index 5
  // returns -32768; a negative index throws instead.
  if (index < values.length)
     {
      result = values[index];
      // A count of zero or below hides a stored value: values[2] = 3.1 with counts[2] = 0 returns
      // -32768.
      if (counts[index] <= 0)
         result = -32768F;
     }

  return result;
 }



 public float[] getValues()
 {
  float[] result;  //  Returned profile values

  //  -----  Return the profile values  -----  //

  result = new float[values.length];
  // A new array is built on each call, so changing it leaves the stored values untouched.
  for (int i = 0; i < values.length; i++)
      {
       if (counts[i] > 0)
          result[i] = values[i];
       else
          result[i] = -32768F;
      }

  return result;
 }



 public void setVisible (boolean vis)
 {
  this.visible = vis;
 }



 public boolean isVisible()
 {
  return visible;
 }



 public int getNumberOfPoints()
 {
  return values.length;
 }



 public float getMinimumValue()
 {
  float result;  //  Returned profile value
  float value;   //  Input profile value

  //  -----  Return the minimum profile value  -----  //

  result = 999999F;
  // Only the -32768 flag in values is skipped, not counts, so a value with a zero count still
  // takes part; with no usable values the result stays 999999.
  for (int i = 0; i < values.length; i++)
      {
       value = values[i];
       if (value != -32768F)
          result = Math.min (result, value);
      }

  return result;
 }



 public float getMaximumValue()
 {
  float result;  //  Returned profile value
  float value;   //  Input profile value

  //  -----  Return the maximum profile value  -----  //

  result = -999999F;
  // As in getMinimumValue, counts are not checked, and the result stays -999999 when nothing is
  // usable.
  for (int i = 0; i < values.length; i++)
      {
       value = values[i];
       if (value != -32768F)
          result = Math.max (result, value);
      }

  return result;
 }



 public int getGroupNumber()
 {
  return group_num;
 }



 public int getStatType()
 {
  return stat_type;
 }



 public int getQCType()
 {
  return qc_type;
 }



 public int getTerrainType()
 {
  return terrain_type;
 }



 public int getCloudType()
 {
  return cloud_type;
 }



 public String getLabel()
 {
  return label;
 }



 public void setLabel (String name)
 {
  label = name;
 }



 public void setLineColor (Color new_color)
 {
  line_color = new_color;
 }



 public Color getLineColor()
 {
  return line_color;
 }



 public Color getDefaultLineColor()
 {
  return default_line_color;
 }



 public void setLineThickness (int new_thickness)
 {
  line_thickness = new_thickness;
 }



 public int getLineThickness()
 {
  return line_thickness;
 }



 public int getDefaultLineThickness()
 {
  return default_line_thickness;
 }



 public void setLineStyle (int new_style)
 {
  line_style = new_style;
 }



 public int getLineStyle()
 {
  return line_style;
 }



 public int getDefaultLineStyle()
 {
  return default_line_style;
 }



 /**
  * Starts false, so a profile is hidden until setVisible(true) is called.
  */
 private boolean visible;
 private Color default_line_color;
 private Color line_color;
 private int default_line_thickness;
 private int line_thickness;
 private int default_line_style;
 private int line_style;
 private int group_num;
 private int stat_type;
 private int qc_type;
 private int terrain_type;
 private int cloud_type;
 private String label;
 private float[] counts;
 private float[] values;
}
