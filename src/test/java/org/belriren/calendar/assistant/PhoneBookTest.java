/*
 * Tests the phone book reached from the daily assistant. Five categories are listed, and tapping
 * each opens CalendarPhoneItemList, which is checked for its size and its first and last name and
 * number. A list opened directly at category 4 then shows that tapping a row dials the number and
 * its call icon calls it. Row text that is not a phone number only brings a toast.
 */
package org.belriren.calendar.assistant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import org.belriren.calendar.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void categoriesListNumbersThatDial() {
        CalendarPhoneAssisant book = Robolectric.buildActivity(CalendarPhoneAssisant.class,
                AssistantScreens.open(R.id.phone_item_view)).setup().get();
        ListView categories = (ListView) book.findViewById(R.id.list);
        String[] names = book.getResources().getStringArray(R.array.assistant_array_values);
        // The five category names come from the assistant_array_values string array, in list
        // order.
        assertEquals(5, categories.getAdapter().getCount());
        // each category lists its own names and numbers, pair by pair to the end
        int[] sizes = {43, 15, 23, 37, 16};
        String[][] firstAndLast = {{"铁道部官方订票电话", "95105105", "锦江旅游", "4008208286"},
                {"如家酒店", "4008203333", "喜达屋酒店", "4008688688"},
                {"工商银行", "95588", "泰康人寿保险", "95522"},
                {"宅急送", "4006789000", "水上求救专用", "12395"},
                {"中国移动客服", "10086", "歌华有线电视", "96196"}};
        for (int i = 0; i < 5; i++) {
            // getView builds each row straight from the adapter, so no layout pass is needed to
            // read it.
            View category = categories.getAdapter().getView(i, null, categories);
            assertEquals(names[i], text(category, R.id.text_nsi));
            // The click starts the item list, which is built from that started intent.
            categories.performItemClick(category, i, i);
            CalendarPhoneItemList items = Robolectric.buildActivity(CalendarPhoneItemList.class,
                    shadowOf(book).getNextStartedActivity()).setup().get();
            ListView list = (ListView) items.findViewById(R.id.list);
            assertEquals(sizes[i], list.getAdapter().getCount());
            View first = list.getAdapter().getView(0, null, list);
            View last = list.getAdapter().getView(sizes[i] - 1, null, list);
            assertArrayEquals(firstAndLast[i], new String[] {text(first, R.id.title),
                    text(first, R.id.telephone), text(last, R.id.title), text(last, R.id.telephone)});
        }

        // Opened directly with position 4, whose row 1 holds 10010.
        CalendarPhoneItemList items = Robolectric.buildActivity(CalendarPhoneItemList.class,
                new Intent(book, CalendarPhoneItemList.class).putExtra("position", 4)).setup().get();
        ListView list = (ListView) items.findViewById(R.id.list);
        View row = list.getAdapter().getView(1, null, list);
        // Tapping the row opens the dialer; tapping the row's call icon calls directly; both use
        // tel:10010.
        list.performItemClick(row, 1, 1);
        Intent dial = shadowOf(items).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10010", dial.getDataString());
        row.findViewById(R.id.img_call).performClick();
        Intent call = shadowOf(items).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10010", call.getDataString());

        ((TextView) row.findViewById(R.id.telephone)).setText("客服热线");
        // The number is read from the row's telephone text, so non-numeric text triggers the
        // 电话格式不对 toast.
        list.performItemClick(row, 1, 1);
        assertEquals("电话格式不对", ShadowToast.getTextOfLatestToast());
        // Nothing is started for a badly formatted number.
        assertNull(shadowOf(items).getNextStartedActivity());
    }
}
