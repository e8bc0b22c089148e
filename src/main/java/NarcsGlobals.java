/*
 * Holds the plot display settings in static fields, so every NarcsGlobals instance reads and
 * writes one shared set of values. The first constructor call fills in defaults: axis ranges for
 * sample size, temperature and water vapour, placeholder dates, display toggles and a 24-entry
 * color palette. Later constructions leave existing values alone. initializeLineSettings must run
 * with the group count before updateLineSettings or the per-line getters, because those arrays
 * stay null until then. setLineStyle turns a style number and a width into a stroke on a
 * Graphics2D.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

public class NarcsGlobals{
	
	// flag used to determine whether variables are initialized
	private static boolean variables_initialized;
	
	// Internal variables to store user parameters
	private static int sample_size_min_max_option;
	private static int temp_min_max_option;
	private static int wvap_min_max_option;
	
	private static float sample_size_default_min;
	private static float temp_default_min;
	private static float wvap_default_min;
	
	private static float sample_size_default_max;
	private static float temp_default_max;
	private static float wvap_default_max;
	
	private static float sample_size_manual_min;
	private static float temp_manual_min;
	private static float wvap_manual_min;
	
	private static float sample_size_manual_max;
	private static float temp_manual_max;
	private static float wvap_manual_max;
	
	private static boolean sample_size_ignore_extremes;
	private static boolean temp_ignore_extremes;
	private static boolean wvap_ignore_extremes;
	
	/**
	 * All four dates start at -32768 in initializeVariables and keep that value until a setter
	 * stores another.
	 */
	private static long earliest_data_date;
	private static long latest_data_date;
	
	private static long current_start_date;
	private static long current_end_date;
	
	private static int line_thickness;
	private static boolean show_data_points;
	
	private static int time_window_option;
	
	private static boolean show_bias;
	private static boolean show_std_dev;
	private static boolean show_sample_size;
	
	private static boolean show_passed_and_failed_qc;
	private static boolean show_passed_qc;
	private static boolean show_failed_qc;
	
	private static boolean show_sea;
	private static boolean show_nonsea;
	private static boolean show_sea_and_nonsea;
	
	private static boolean show_clear;
	private static boolean show_cloudy;
	private static boolean show_clear_and_cloudy;
	
	/**
	 * Null until setDataGroupSelections is called; the array is stored and returned as the same
	 * reference, so later changes to the caller's array show through here.
	 */
	private static boolean data_group_selections[];
	
	/**
	 * Default colors indexed by group number; initializeLineSettings and getGroupColor both read
	 * from it.
	 */
	private static Color colors[];
	/**
	 * Indexed as [group][surface][sea][cloud][stat], following updateLineSettings' parameters;
	 * each of the last four dimensions has size 3.
	 */
	private static Color current_line_colors[][][][][];
	private static int current_line_thicknesses[][][][][];
	private static int current_line_styles[][][][][];
	
	public NarcsGlobals(){
		if (!variables_initialized)
			initializeVariables();
	}
	
	private void initializeVariables(){
		
		// The flag is set before any value is assigned, so whether each later instance skips
		// initialization depends only on this one flag.
		variables_initialized = true;
		
		sample_size_min_max_option = 1;
		sample_size_manual_min = 0.0f;
		sample_size_manual_max = 1000.0f;
		sample_size_ignore_extremes = false;
		
		temp_min_max_option = 0;
		temp_default_min = -1.5f;
		temp_default_max = 5.0f;
		temp_manual_min = -1.5f;
		temp_manual_max = 5.0f;
		temp_ignore_extremes = false;
		
		wvap_min_max_option = 0;
		wvap_default_min = -100.0f;
		wvap_default_max = 150.0f;
		wvap_manual_min = -100.0f;
		wvap_manual_max = 150.0f;
		wvap_ignore_extremes = false;
		
		// The same sentinel is used for the data range and the current view range.
		earliest_data_date = -32768L;
		latest_data_date = -32768L;
		current_start_date = -32768L;
		current_end_date = -32768L;
		
		line_thickness = 0;
		show_data_points = false;
		
		time_window_option = 0;
		
		show_bias = true;
		show_std_dev = true;
		show_sample_size = false;
		
		// Each three-way display choice starts with its combined option true and its two single
		// options false.
		show_passed_and_failed_qc = true;
		show_passed_qc = false;
		show_failed_qc = false;
		
		show_sea_and_nonsea = true;
		show_sea = false;
		show_nonsea = false;
		
		show_clear_and_cloudy = true;
		show_clear = false;
		show_cloudy = false;
		
		//array of group selections
		data_group_selections = null;
		
		//default color definitions
		colors = new Color[24];
		// Entries 0 to 23 are the group colors; with more than 24 groups, initializeLineSettings
		// has no color for the extra ones.
		colors[0] = new Color(255,0,0);
		colors[1] = new Color(0,0,255);
		colors[2] = new Color(0,150,0);
		colors[3] = new Color(217,0,217);
		colors[4] = new Color(255,120,0);
		colors[5] = new Color(0,217,217);		
		colors[6] = new Color(128,0,0);		
		colors[7] = new Color(0,0,128);		
		colors[8] = new Color(0,217,0);
		colors[9] = new Color(128,0,128);
		colors[10] = new Color(128,60,0);
		colors[11] = new Color(0,128,128);
		colors[12] = new Color(255,128,128);		
		colors[13] = new Color(128,128,255);		
		colors[14] = new Color(75,150,75);
		colors[15] = new Color(217,108,217);
		colors[16] = new Color(255,187,128);
		colors[17] = new Color(108,217,217);		
		colors[18] = new Color(128,64,64);		
		colors[19] = new Color(64,64,128);		
		colors[20] = new Color(128,255,128);
		colors[21] = new Color(128,96,128);
		colors[22] = new Color(128,96,64);
		colors[23] = new Color(64,128,128);
	}
	
	/**
	 * Allocates fresh arrays of num_groups × 81 cells each, discarding any earlier per-line
	 * settings; 2 groups gives 162 cells per array and 0 groups gives empty ones. A num_groups
	 * above 24 throws ArrayIndexOutOfBoundsException at colors[i].
	 */
	public void initializeLineSettings(int num_groups){
		current_line_colors = new Color[num_groups][3][3][3][3];
		current_line_thicknesses = new int[num_groups][3][3][3][3];
		current_line_styles = new int[num_groups][3][3][3][3];
		for (int i=0; i < num_groups; i++)
			for (int j=0; j < 3; j++)
				for (int k=0; k < 3; k++)
					for (int l=0; l < 3; l++)
						for (int m=0; m < 3; m++){
							// Every line of a group starts in that group's palette color, whatever
							// its surface, sea, cloud or stat index.
							current_line_colors[i][j][k][l][m] = colors[i];
							// A BasicStroke of width 0 draws the thinnest line the device allows.
							current_line_thicknesses[i][j][k][l][m] = 0;
							// The starting style equals the surface index, so surfaces 0, 1 and 2
							// begin as solid, dashed and longer-dashed in setLineStyle's
							// numbering.
							current_line_styles[i][j][k][l][m] = j;
						}
	}
	
	/**
	 * Overwrites one cell; group must be below the count given to initializeLineSettings and the
	 * other four indices must be 0 to 2, or an ArrayIndexOutOfBoundsException follows, and a
	 * NullPointerException if the arrays were never allocated.
	 */
	public void updateLineSettings(int group, int surface, int sea, int cloud, int stat, Color color, int thickness, int style){
		current_line_colors[group][surface][sea][cloud][stat] = color;
		current_line_thicknesses[group][surface][sea][cloud][stat] = thickness;
		current_line_styles[group][surface][sea][cloud][stat] = style;
	}

	/**
	 * Returns whatever color was last stored for the cell; the index rules and exceptions match
	 * updateLineSettings.
	 */
	public Color getLineColor(int group, int surface, int sea, int cloud, int stat){
		return current_line_colors[group][surface][sea][cloud][stat];
	}
	
	public int getLineThickness(int group, int surface, int sea, int cloud, int stat){
		return current_line_thicknesses[group][surface][sea][cloud][stat];
	}
	
	public int getLineStyle(int group, int surface, int sea, int cloud, int stat){
		return current_line_styles[group][surface][sea][cloud][stat];
	}
	
	/**
	 * Unlike getLineColor, an out-of-range group does not throw: group 30 or -1 gives black.
	 */
	public Color getGroupColor(int group){
		Color color = Color.black;
		if (group >=0 && group < colors.length)
			color = colors[group];
		return color;
	}
	
	public void setSampleSizeMinMaxOption(int _sample_size_min_max_option){
		sample_size_min_max_option = _sample_size_min_max_option;
	}
	
	public int getSampleSizeMinMaxOption(){
		return sample_size_min_max_option;
	}
	
	public void setSampleSizeManualMin(float _sample_size_manual_min){
		sample_size_manual_min = _sample_size_manual_min;
	}
	
	/**
	 * The stored float is cast to int, truncating toward zero: 12.9 gives 12 and -3.7 gives -3,
	 * while the temperature and water vapour getters return floats unchanged.
	 */
	public int getSampleSizeManualMin(){
		return (int) sample_size_manual_min;
	}
	
	public void setSampleSizeManualMax(float _sample_size_manual_max){
		sample_size_manual_max = _sample_size_manual_max;
	}
	
	public int getSampleSizeManualMax(){
		return (int) sample_size_manual_max;
	}
	
	public void setSampleSizeIgnoreExtremes( boolean _sample_size_ignore_extremes){
		sample_size_ignore_extremes = _sample_size_ignore_extremes;
	}
	
	public boolean getSampleSizeIgnoreExtremes(){
		return sample_size_ignore_extremes;
	}
	
	public void setTempMinMaxOption(int _temp_min_max_option){
		temp_min_max_option = _temp_min_max_option;
	}
	
	public int getTempMinMaxOption(){
		return temp_min_max_option;
	}
	
	public void setTempManualMin(float _temp_manual_min){
		temp_manual_min = _temp_manual_min;
	}
	
	public float getTempManualMin(){
		return temp_manual_min;
	}
	
	public void setTempManualMax(float _temp_manual_max){
		temp_manual_max = _temp_manual_max;
	}
	
	public float getTempManualMax(){
		return temp_manual_max;
	}

	public float getTempDefaultMin(){
		return temp_default_min;
	}
	
	public float getTempDefaultMax(){
		return temp_default_max;
	}

	public void setTempIgnoreExtremes( boolean _temp_ignore_extremes){
		temp_ignore_extremes = _temp_ignore_extremes;
	}
	
	public boolean getTempIgnoreExtremes(){
		return temp_ignore_extremes;
	}
	
	public void setWvapMinMaxOption(int _wvap_min_max_option){
		wvap_min_max_option = _wvap_min_max_option;
	}

	public int getWvapMinMaxOption(){
		return wvap_min_max_option;
	}

	public void setWvapManualMin(float _wvap_manual_min){
		wvap_manual_min = _wvap_manual_min;
	}
	
	public float getWvapManualMin(){
		return wvap_manual_min;
	}

	public void setWvapManualMax(float _wvap_manual_max){
		wvap_manual_max = _wvap_manual_max;
	}
	
	public float getWvapManualMax(){
		return wvap_manual_max;
	}

	public float getWvapDefaultMin(){
		return wvap_default_min;
	}
	
	public float getWvapDefaultMax(){
		return wvap_default_max;
	}

	public void setWvapIgnoreExtremes( boolean _wvap_ignore_extremes){
		wvap_ignore_extremes = _wvap_ignore_extremes;
	}
	
	public boolean getWvapIgnoreExtremes(){
		return wvap_ignore_extremes;
	}

	public void setEarliestDataDate( long _earliest_data_date){
		earliest_data_date = _earliest_data_date;
	}
	public long getEarliestDataDate(){
		return earliest_data_date;
	}

	public void setLatestDataDate( long _latest_data_date){
		latest_data_date = _latest_data_date;
	}
	public long getLatestDataDate(){
		return latest_data_date;
	}

	public void setCurrentStartDate( long _current_start_date){
		current_start_date = _current_start_date;
	}
	public long getCurrentStartDate(){
		return current_start_date;
	}

	public void setCurrentEndDate( long _current_end_date){
		current_end_date = _current_end_date;
	}
	public long getCurrentEndDate(){
		return current_end_date;
	}
	
	public void setLineThickness(int _line_thickness){
		line_thickness = _line_thickness;
	}
	
	/**
	 * This overload returns the single global thickness, separate from the per-line thicknesses
	 * read by the five-argument getLineThickness.
	 */
	public int getLineThickness(){
		return line_thickness;
	}
	
	public void setShowDataPoints(boolean _show_data_points){
		show_data_points = _show_data_points;
	}
	
	public boolean getShowDataPoints(){
		return show_data_points;
	}
	
	public void setTimeWindowOption(int _time_window_option){
		time_window_option = _time_window_option;
	}
	
	public int getTimeWindowOption(){
		return time_window_option;
	}
	
	public void setShowBias(boolean _show_bias){
		show_bias = _show_bias;
	}
	
	public boolean getShowBias(){
		return show_bias;
	}
	
	public void setShowStdDev(boolean _show_std_dev){
		show_std_dev = _show_std_dev;
	}
	
	public boolean getShowStdDev(){
		return show_std_dev;
	}
	
	public void setShowSampleSize(boolean _show_sample_size){
		show_sample_size = _show_sample_size;
	}
	
	public boolean getShowSampleSize(){
		return show_sample_size;
	}
	
	public void setShowPassedAndFailedQC(boolean _show_passed_and_failed_qc){
		show_passed_and_failed_qc = _show_passed_and_failed_qc;
	}
	
	public boolean getShowPassedAndFailedQC(){
		return show_passed_and_failed_qc;
	}
	
	public void setShowPassedQC(boolean _show_passed_qc){
		show_passed_qc = _show_passed_qc;
	}
	
	public boolean getShowPassedQC(){
		return show_passed_qc;
	}
	
	public void setShowFailedQC(boolean _show_failed_qc){
		show_failed_qc = _show_failed_qc;
	}
	
	public boolean getShowFailedQC(){
		return show_failed_qc;
	}
	
	public void setShowSea(boolean _show_sea){
		show_sea = _show_sea;
	}
	
	public boolean getShowSea(){
		return show_sea;
	}
	
	public void setShowNonsea(boolean _show_nonsea){
		show_nonsea = _show_nonsea;
	}
	
	public boolean getShowNonsea(){
		return show_nonsea;
	}
	
	public void setShowSeaAndNonsea(boolean _show_sea_and_nonsea){
		show_sea_and_nonsea = _show_sea_and_nonsea;
	}
	
	public boolean getShowSeaAndNonsea(){
		return show_sea_and_nonsea;
	}
	
	public void setShowClear(boolean _show_clear){
		show_clear = _show_clear;
	}
	
	public boolean getShowClear(){
		return show_clear;
	}
	
	public void setShowCloudy(boolean _show_cloudy){
		show_cloudy = _show_cloudy;
	}
	
	public boolean getShowCloudy(){
		return show_cloudy;
	}
	
	public void setShowClearAndCloudy(boolean _show_clear_and_cloudy){
		show_clear_and_cloudy = _show_clear_and_cloudy;
	}
	
	public boolean getShowClearAndCloudy(){
		return show_clear_and_cloudy;
	}	
	
	public void setDataGroupSelections(boolean _data_group_selections[]){
		data_group_selections = _data_group_selections;
	}
	
	public boolean [] getDataGroupSelections(){
		return data_group_selections;
	}
	
	/**
	 * Pattern numbers 0 to 5 select a stroke and any other number falls back to a solid line;
	 * width is both the stroke width and the size of the shapes in patterns 3 and 5.
	 */
	public void setLineStyle(Graphics2D line, int pattern, int width){
		
		switch(pattern){
		// solid lines (thick lines are connected to look like a merged cluster of circles)
			case 0:
				// Butt caps end each line exactly at its endpoints, and round joins smooth the
				// corners between segments.
				line.setStroke(new BasicStroke( width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
				break;
			//dash lines
			case 1:
				// Dash array of 3 units drawn then 2 units skipped, starting at phase 0; the 5 is
				// the miter limit argument, which has no effect with round joins.
				float p1[] = { 3f, 2f };
				line.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 5f, p1, 0f));
				break;
			//longer dash lines		
			case 2:
				// Same layout as pattern 1 with dashes twice as long and gaps of 3, a 9-unit
				// cycle.
				float p2 [] = { 6f, 3f };
				line.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 5f, p2, 0f));
				break;	
			// disconnected circles
			case 3:
				// The circle is width × width with its corner at the origin; for width 4 it is a
				// 4×4 circle and ShapeStroke receives 6.
				ShapeStroke stroke_points = new ShapeStroke(new Shape[]{new Ellipse2D.Float(0, 0, width, width)},width+2);
				line.setStroke(stroke_points);				
				break;
			// dash-dot dash-dot
			case 4:
				// Long dash, gap, short dash, gap: 6 on, 3 off, 2 on, 3 off, repeating every 14
				// units.
				float p3 [] = { 6f, 3f, 2f, 3f };
				line.setStroke(new BasicStroke( width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 5f, p3, 0f));
				break;
			//diamond shaped connected
			case 5:
				// Vertices run top, left, bottom, right and back to top, so the diamond spans
				// 2×width across; width 3 gives (0,-3), (-3,0), (0,3), (3,0), (0,-3).
				int x[] = new int[5];
				int y[] = new int[5];
				x[0] = 0;
				y[0] = -width;
				x[1] = -width;
				y[1] = 0;
				x[2] = 0;
				y[2] = width;
				x[3] = width;
				y[3] = 0;
				x[4] = 0;
				y[4] = -width;
				Polygon p = new Polygon(x,y,x.length);
				// The second argument, width*2, equals the diamond's full width, so width 3 passes
				// 6.
				ShapeStroke s = new ShapeStroke(new Shape[]{p},width*2);
				line.setStroke(s);
				break;
			//defaults are solid lines
			default:
				// Same stroke as case 0, so an unknown pattern number draws solid rather than
				// leaving the previous stroke in place.
				line.setStroke(new BasicStroke( width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
				break;
		}					
	}
}
