/*
 * Drives the tax calculator screen through Robolectric. Income and insurance are typed in, OK is
 * clicked, and the four result fields are read back as their shown text. In both cases the
 * expected figures keep reduce equal to before minus after, and take-home equal to income minus
 * insurance minus after. The menu test then follows each started intent into the help,
 * chapter-list, chapter-page and share screens, and the last item must finish the calculator.
 */
package org.belriren.calendar.assistant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.InputStream;
import java.util.Scanner;
import org.belriren.calendar.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaxCaculateTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Both inputs are set as text before the click, so an empty string stands for a blank field
     * and "7200.5" reaches the screen exactly as typed.
     */
    private static void calc(CalendarTaxCaculate a, String income, String insure) {
        ((TextView) a.findViewById(R.id.EditTextIncome)).setText(income);
        ((TextView) a.findViewById(R.id.EditTextInsure)).setText(insure);
        a.findViewById(R.id.BtnOK).performClick();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and menu exist
     * before any click.
     */
    private static CalendarTaxCaculate open() {
        return Robolectric.buildActivity(CalendarTaxCaculate.class,
                AssistantScreens.open(R.id.tax_caculate_view)).setup().get();
    }

    @Test
    public void taxAndMenu() throws Exception {
        CalendarTaxCaculate a = open();
        // With 7200 income and no insurance, reduce is 665 − 265 = 400 and take-home is 7200 − 0 −
        // 265 = 6935.
        calc(a, "7200", "0");
        assertEquals("￥665", text(a, R.id.EditTextBefore));
        assertEquals("￥265", text(a, R.id.EditTextAfter));
        assertEquals("￥400", text(a, R.id.EditTextReduce));
        assertEquals("￥6935", text(a, R.id.EditTextInfact));

        // clickMenuItem takes the item id: ids 1 to 4 give help, chapters, share and exit, in that
        // order.
        shadowOf(a).clickMenuItem(1);
        CalendarTaxMenuOptions help = Robolectric.buildActivity(CalendarTaxMenuOptions.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertTrue(text(help, R.id.textViewHelp).contains("=265(元)"));

        shadowOf(a).clickMenuItem(2);
        CalendarTaxMenuOptions chapters = Robolectric.buildActivity(CalendarTaxMenuOptions.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ListView list = (ListView) chapters.findViewById(R.id.list);
        assertEquals(7, list.getAdapter().getCount());
        // Position 6, the last of seven, must load html/7.html, so list positions map to one-based
        // file numbers.
        list.performItemClick(list.getAdapter().getView(6, null, list), 6, 6);
        CalendarTaxChapters page = Robolectric.buildActivity(CalendarTaxChapters.class,
                shadowOf(chapters).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/html/7.html",
                shadowOf((WebView) page.findViewById(R.id.webHelp)).getLastLoadedUrl());
        // With the \A delimiter the Scanner reads the whole asset as one token.
        try (InputStream in = page.getAssets().open("html/7.html")) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("法律条文"));
        }

        shadowOf(a).clickMenuItem(3);
        Intent share = shadowOf(a).getNextStartedActivity();
        // The started intent only wraps the SEND intent, which sits in EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND,
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(a).clickMenuItem(4);
        assertTrue(a.isFinishing());
    }

    @Test
    public void inputErrorsAndLowIncome() {
        CalendarTaxCaculate a = open();
        calc(a, "", "0");
        assertEquals(a.getString(R.string.income_str), ShadowToast.getTextOfLatestToast());
        calc(a, "7200", "");
        assertEquals(a.getString(R.string.insure_str), ShadowToast.getTextOfLatestToast());
        // A decimal income is refused like a blank one, and no result is written.
        calc(a, "7200.5", "0");
        assertEquals(a.getString(R.string.input_errors), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a, R.id.EditTextAfter));

        // insurance is deducted first; nothing taxable under 3500 gives ￥0
        calc(a, "3000", "500");
        // Take-home is 3000 − 500 − 0 = 2500, so reduce equals the whole ￥25 before figure.
        assertEquals("￥25", text(a, R.id.EditTextBefore));
        assertEquals("￥0", text(a, R.id.EditTextAfter));
        assertEquals("￥25", text(a, R.id.EditTextReduce));
        assertEquals("￥2500", text(a, R.id.EditTextInfact));

        a.findViewById(R.id.BtnCancel).performClick();
        // Joining both texts checks in one assertion that Cancel cleared both the result and the
        // input.
        assertEquals("", text(a, R.id.EditTextInfact) + text(a, R.id.EditTextIncome));
    }
}
