/*
 * Contract for a year column: current and selected year, settable start and end bounds, and
 * range-change notification.
 */
package datepicker;

public interface YearView {

    int getCurrentYear();

    int getSelectedYear();

    void setSelectedYear(int year);

    int getYearStart();

    void setYearStart(int yearStart);

    int getYearEnd();

    void setYearEnd(int yearEnd);

    void onYearRangeChanged(int yearStart, int yearEnd);
}
