package org.belriren.calendar.assistant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens the daily assistant as the main menu does and taps one of its rows. */
final class AssistantScreens {
    private AssistantScreens() {
    }

    /** Returns the Intent the assistant sends for the row with the given id. */
    static Intent open(int rowId) {
        Application app = RuntimeEnvironment.getApplication();
        CalendarDailyAssistant menu = Robolectric.buildActivity(CalendarDailyAssistant.class,
                new Intent(app, CalendarDailyAssistant.class)).setup().get();
        menu.findViewById(rowId).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }
}
