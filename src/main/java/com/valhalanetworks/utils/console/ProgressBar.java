package com.valhalanetworks.utils.console;

/**
 *
 * Class: ProgressBar
 *
 * Package: com.valhalanetworks.utils.console
 *
 * Description:
 *
 * Text progress bar that is redrawn on the same console line.
 *
 */
public class ProgressBar {

    private static final int WIDTH = 50;
    //Last percent drawn
    private int Last = -1;

    /**
     * Get the text that draws the bar for the given percent
     *
     * @param Percent from 0 to 100
     * @return the text that redraws the bar, or "" when the percent is the one
     * drawn by the last call
     */
    public String PlotProgressBar(int Percent) {

        // Values out of range are clamped, so -5 draws 0% and 140 draws 100%.
        Percent = Math.max(0, Math.min(100, Percent));
        // A caller can poll and print every time, and only a new percent redraws.
        if (Percent == Last) {
            return "";
        }
        Last = Percent;
        StringBuilder Bar = new StringBuilder(WIDTH + 12);
        // The carriage return goes back to the start of the line, so each bar overwrites the last.
        Bar.append("\r[");
        for (int i = 0; i < WIDTH; i++) {
            // With integer division, 37% fills 37 * 50 / 100 = 18 of the 50 places.
            Bar.append((i < Percent * WIDTH / 100) ? '#' : ' ');
        }
        Bar.append("] ").append(Percent).append('%');
        return Bar.toString();
    }
}//ProgressBar class
