/*
 * Contract for reading the current and selected month and setting the selection.
 */
package datepicker;

public interface MonthView {

    int getCurrentMonth();

    int getSelectedMonth();

    void setSelectedMonth(int month);

}
