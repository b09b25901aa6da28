/*
 * Walks all five tabs of a started app and checks, for each, which screen class is shown and that
 * only the selected tab's indicator carries the pink background and white label while the rest
 * stay unhighlighted with grey labels.
 */
package net.bralenex.namaeVaccination;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

/** Tabs and the home screen's schedule button. */
public class TabsTest extends AppTest {

    @Test
    public void eachTabShowsItsScreenAndHighlightsItself() {
        start();
        Class<?>[] screens = {TopFragment.class, VaccinationScheduleFragment.class,
                ConditionHistoryFragment.class, BabyHistoryFragment.class, OtherFragment.class};
        // Counting down means tab 0 is tapped last, after the others, so its highlight is checked
        // after switching back to it and not only as the starting state.
        for (int i = 4; i >= 0; i--) {
            tapTab(i);
            assertEquals(screens[i], screen().getClass());
            for (int j = 0; j < 5; j++) {
                LinearLayout tab = (LinearLayout) tabIndicator(j);
                // An indicator without a background reads as 0, the expected value for unselected
                // tabs; any non-ColorDrawable background would fail the cast.
                int bg = tab.getBackground() == null ? 0 : ((ColorDrawable) tab.getBackground()).getColor();
                assertEquals(i == j ? Color.parseColor("#FAADC9") : 0, bg);
                // The label is found by the boxed Integer tag 2, which findViewWithTag matches
                // through equals.
                assertEquals(i == j ? Color.WHITE : Color.parseColor("#888888"),
                        ((TextView) tab.findViewWithTag(2)).getCurrentTextColor());
            }
        }
    }

    @Test
    public void homeButtonOpensScheduleAndTappingActiveTabReturnsToFirstScreen() {
        start();
        view(R.id.vaccinationButton).performClick();
        assertEquals(VaccinationScheduleFragment.class, screen().getClass());
        // The test name implies the schedule opened from the home button leaves tab 0 current, so
        // this tap on the active tab must bring back TopFragment.
        tapTab(0);
        assertEquals(TopFragment.class, screen().getClass());
    }
}
