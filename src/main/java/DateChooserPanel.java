import java.awt.BorderLayout;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Panel with a spinner that picks a calendar day from earliest to latest. Every date it takes or
 * gives is a yyyymmdd number such as 20100108.
 */
public class DateChooserPanel extends JPanel {

  private JSpinner date_spinner;

  public DateChooserPanel(long earliest, long latest, long current) {
    setLayout(new BorderLayout());

    // The current date starts out clamped, since a drag zoom can start a week or month before
    // the earliest day.
    long start = Math.max(earliest, Math.min(current, latest));
    SpinnerDateModel model = new SpinnerDateModel(toDate(start), toDate(earliest),
                                                  toDate(latest), Calendar.DAY_OF_MONTH);
    date_spinner = new JSpinner(model);
    date_spinner.setEditor(new JSpinner.DateEditor(date_spinner, "MM/dd/yyyy"));

    add(date_spinner, BorderLayout.CENTER);
  }

  /**
   * The picked day. Text still being typed is taken first if it parses, since the spinner keeps it
   * only once its field has lost the focus.
   */
  public long getSelectedDate() {
    try {
      date_spinner.commitEdit();
    } catch (ParseException e) {
    }

    Calendar calendar = Calendar.getInstance();
    calendar.setTime((Date) date_spinner.getValue());
    return calendar.get(Calendar.YEAR) * 10000L +
           (calendar.get(Calendar.MONTH) + 1) * 100 +
           calendar.get(Calendar.DATE);
  }

  public void setDate(long date) {
    date_spinner.setValue(toDate(date));
  }

  private Date toDate(long date) {
    Calendar calendar = Calendar.getInstance();
    calendar.clear();
    calendar.set((int)(date / 10000), (int)((date % 10000) / 100) - 1, (int)(date % 100));
    return calendar.getTime();
  }
}
