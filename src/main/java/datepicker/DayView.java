/*
 * Contract for a day column: current and selected day, setting the selection, and selection,
 * scroll and range events.
 */
package datepicker;

public interface DayView {

    int getCurrentDay();

    int getSelectedDay();

    void setSelectedDay(int day);

    void onDaySelected(int selectedYear, int selectedMonth);

    void onDayScrolled(int scrollY, int yearPos);

    void onDayRangeChanged(int dayStart, int dayEnd);
}
