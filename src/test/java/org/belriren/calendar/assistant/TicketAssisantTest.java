/*
 * Checks the ticket-line dialler screen. A number picked from the list is called with ACTION_CALL,
 * and with auto-dial on, the screen also stops and restarts CalendarDialService and shows an
 * overlay window with a close button. The test starts that service itself from the recorded intent
 * and plays phone states through the telephony shadow. An ended call must bring a redial, and
 * closing the overlay must end the call once, remove the overlay and stop the service. A refused
 * number, auto-dial off and a destroyed service are each checked for what they must not start.
 */
package org.belriren.calendar.assistant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;
import org.belriren.calendar.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class TicketAssisantTest {
    /**
     * The application's shadow keeps activity and service starts and stops in queues, and each
     * getNext call pops the oldest entry.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private CalendarTicketAssisant open() {
        return Robolectric.buildActivity(CalendarTicketAssisant.class,
                AssistantScreens.open(R.id.ticket_item_view)).setup().get();
    }

    /** The overlay's close button, or null when no overlay is shown. */
    private View closeButton() {
        // The views added through the window manager are searched, and the first one holding
        // close_dial wins; after a close, none should be found.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v.findViewById(R.id.close_dial) != null) {
                return v.findViewById(R.id.close_dial);
            }
        }
        return null;
    }

    /**
     * Off-hook then idle stands for a call that was placed and then ended. Idling the main looper
     * then runs whatever the state change posted.
     */
    private void callEnds(ShadowTelephonyManager phone) {
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void autoDialRedialsUntilTheOverlayHangsUp() {
        // endCalls is static and outlives a single test, so it is zeroed before the one end-call
        // counted below.
        EndCallShadow.endCalls = 0;
        CalendarTicketAssisant a = open();
        a.findViewById(R.id.main_phone_listbutton).performClick();
        // Item 1 of the number list fills the field with 02896006, which is the number dialled
        // below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("02896006", ((TextView) a.findViewById(R.id.phone_number)).getText().toString());

        a.findViewById(R.id.dial).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02896006", call.getDataString());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(CalendarDialService.class.getName(), start.getComponent().getClassName());
        shadowOf(app).getNextStoppedService(); // dial stops any earlier run first
        // The overlay is looked for only after the main looper has idled 500 ms past the dial.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNotNull(closeButton());

        // the service, started as the screen asks, redials only once a placed call has ended
        Robolectric.buildService(CalendarDialService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Starting the service alone must not call again; only the off-hook-to-idle sequence below
        // does.
        assertNull(shadowOf(app).getNextStartedActivity());
        callEnds(shadowOf(app.getSystemService(TelephonyManager.class)));
        assertEquals("tel:02896006", shadowOf(app).getNextStartedActivity().getDataString());

        // Closing must undo the whole run: one end-call, no overlay, and a recorded stop for the
        // service.
        closeButton().performClick();
        assertEquals(1, EndCallShadow.endCalls);
        assertNull(closeButton());
        assertEquals(CalendarDialService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        a.findViewById(R.id.share).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND,
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        a.findViewById(R.id.tip).performClick();
        CalendarAssistantTips tips = Robolectric.buildActivity(CalendarAssistantTips.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(a.getString(R.string.tip_str),
                ((TextView) tips.findViewById(R.id.tips)).getText().toString());
    }

    @Test
    public void refusalsAndStoppedService() {
        CalendarTicketAssisant a = open();
        TextView number = (TextView) a.findViewById(R.id.phone_number);
        number.setText("95105abc");
        a.findViewById(R.id.dial).performClick();
        // The letters make the number invalid, so only the format toast appears, and both queues
        // stay empty.
        assertEquals("电话格式不对", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());

        // auto-dial off: the call goes out, no service, and the speaker option is disabled
        CheckBox auto = (CheckBox) a.findViewById(R.id.auto_dial);
        CheckBox speaker = (CheckBox) a.findViewById(R.id.speaker);
        auto.setChecked(false);
        // Both halves of the OR must be false: unchecking auto-dial both unchecks and disables the
        // speaker option.
        assertFalse(speaker.isChecked() || speaker.isEnabled());
        number.setText("95105105");
        a.findViewById(R.id.dial).performClick();
        assertEquals("tel:95105105", shadowOf(app).getNextStartedActivity().getDataString());
        assertNull(shadowOf(app).getNextStartedService());

        // a stopped service no longer redials and has the overlay closed
        auto.setChecked(true);
        a.findViewById(R.id.dial).performClick();
        // The call intent is popped here so that the later null check can see only a redial.
        shadowOf(app).getNextStartedActivity();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNotNull(closeButton());
        ServiceController<CalendarDialService> service = Robolectric.buildService(
                CalendarDialService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The service is destroyed before the call ends, so the ended call that follows must bring
        // no redial, and the overlay must already be gone.
        service.destroy();
        callEnds(shadowOf(app.getSystemService(TelephonyManager.class)));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(closeButton());
    }

    /** Hands in the phone system's own call control, as a device does: not the app's ITelephony. */
    @Implements(TelephonyManager.class)
    public static class DeviceTelephony extends ShadowTelephonyManager {
        @Implementation
        protected static com.android.internal.telephony.ITelephony getITelephony() {
            // Each call on the proxy does nothing and returns null.
            return (com.android.internal.telephony.ITelephony) Proxy.newProxyInstance(
                    DeviceTelephony.class.getClassLoader(), new Class<?>[] {
                            com.android.internal.telephony.ITelephony.class}, (p, m, args) -> null);
        }
    }

    @Test
    @Config(shadows = DeviceTelephony.class)
    public void deviceCallControlAndASecondDialLeaveOneOverlayThatCloses() {
        CalendarTicketAssisant a = open();
        a.findViewById(R.id.dial).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // A second dial while the first overlay is up must not leave two overlays. If it did, the
        // close click below would remove only one, and the null check would fail.
        a.findViewById(R.id.dial).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        closeButton().performClick();
        assertNull(closeButton());
    }
}
