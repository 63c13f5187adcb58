/*
 * Checks the country chooser under Robolectric: the sectioned list with its letter headers and
 * pinned header, the letter bar, and search with filtering, clearing and cancelling. It also
 * checks the result a tapped row returns and the rebuild on a locale change. JUnit makes a new
 * instance per test, so each test gets a freshly set-up activity from the field initialisers.
 * settle() runs after each test so the app's threads and singletons do not carry over. idleFor
 * moves the main looper's clock so that delayed work has run before each assertion.
 */
package com.draberen.mover.choosecountry;

import static com.draberen.mover.TestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draberen.mover.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ChooseCountryActivityTest {
    /**
     * Kept as a field because aLocaleChangeRebuildsTheList reads the recreated activity back
     * through get().
     */
    private final ActivityController<ChooseCountryActivity> controller =
            Robolectric.buildActivity(ChooseCountryActivity.class).setup();
    private final ChooseCountryActivity activity = controller.get();
    private final ListView list = activity.findViewById(R.id.section_list_view);

    /**
     * Reads each row's Country name in adapter order; used on the search results list.
     */
    private static List<String> names(ListView view) {
        return IntStream.range(0, view.getCount())
                .mapToObj(i -> ((Country) view.getItemAtPosition(i)).name).collect(Collectors.toList());
    }

    /**
     * The pinned header is held in a private field rather than as a child row, so it is read by
     * reflection and its TextView's text is returned.
     */
    private String pinnedLetter() throws Exception {
        Field header = PinnedHeaderListView.class.getDeclaredField("pinnedHeader");
        header.setAccessible(true);
        return ((TextView) header.get(list)).getText().toString();
    }

    @After
    public void settleTheApp() throws Exception {
        settle();
    }

    @Test
    public void everyCountryIsListedSortedUnderLetterHeaders() throws Exception {
        // One row per entry of countries_name_code, so no country is lost or doubled and no header
        // rows are counted.
        assertEquals(activity.getResources().getStringArray(R.array.countries_name_code).length, list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            Country country = (Country) list.getItemAtPosition(i);
            Country previous = i == 0 ? null : (Country) list.getItemAtPosition(i - 1);
            // position equals the row index, header letters never decrease, and showHeader is true
            // exactly on the first row of each letter, e.g. the first "B" row after the last "A"
            // row.
            assertEquals(i, country.position);
            assertTrue(country.code.startsWith("+"));
            assertTrue(previous == null || previous.headerLetter.compareTo(country.headerLetter) <= 0);
            assertEquals(previous == null || !previous.headerLetter.equals(country.headerLetter), country.showHeader);
        }
        // Row 0 shows header "A"; row 1 shares that letter, so its header part is hidden.
        assertEquals("A", ((TextView) list.getChildAt(0).findViewById(R.id.letter_header)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.header_parent).getVisibility());
        assertEquals("A", pinnedLetter());
        // A row boundary right under the pinned header, then a layout pass (as entering search).
        View first = list.getChildAt(0);
        // The scroll leaves the first row's bottom exactly one header height below the top, the
        // boundary where the next row meets the pinned header; the pinned letter must still read
        // "A".
        list.scrollListBy(first.getBottom() - first.findViewById(R.id.header_parent).getHeight());
        list.requestLayout();
        idleFor(1000);
        assertEquals("A", pinnedLetter());
    }

    @Test
    public void letterBarJumpsToTheFirstCountryOfTheLetter() throws Exception {
        View bar = activity.findViewById(R.id.letter_bar);
        // "C" is the third of the bar's 27 entries.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, bar.getHeight() * 2.5f / 27, 0));
        idleFor(1000);
        // The first visible row is the first "C" row, because the row above it is still "B".
        int first = list.getFirstVisiblePosition();
        assertEquals("C", ((Country) list.getItemAtPosition(first)).headerLetter);
        assertEquals("B", ((Country) list.getItemAtPosition(first - 1)).headerLetter);
        assertEquals("C", pinnedLetter());
    }

    @Test
    public void aTappedRowReturnsItsCountryWhenTheListHasAHeaderRow() {
        // The header view shifts every list position by one.
        list.addHeaderView(new View(activity));
        idle();
        // List rows: the header, Afghanistan, Albania.
        list.performItemClick(null, 2, 0);
        // Position 2 gives Albania rather than Afghanistan, so the chooser takes the header count
        // off the clicked position.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("Albania", ((Country) shadowOf(activity).getResultIntent().getSerializableExtra("country")).name);
    }

    @Test
    public void searchFiltersClearsCancelsAndReturnsTheTappedResult() {
        // AsyncTask work runs on the calling thread, so filtering has finished within each
        // idleFor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TextView search = activity.findViewById(R.id.search_key);
        ListView results = activity.findViewById(R.id.listview);
        View title = activity.findViewById(R.id.choose_country);
        search.performClick();
        idleFor(1000);
        // Entering search slides screenLayout up by the title's height, to within half a pixel.
        assertEquals(-title.getHeight(), activity.screenLayout.getTranslationY(), 0.5f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cancel_search).getVisibility());

        search.setText("chi");
        idleFor(1000);
        assertEquals(List.of("Chile", "China"), names(results));
        // A query with no match still shows the empty results list instead of the sectioned list.
        search.setText("qqq");
        idleFor(1000);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(0, results.getCount());
        activity.findViewById(R.id.clear_text).performClick();
        idleFor(1000);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, results.getVisibility());

        search.setText("chi");
        idleFor(1000);
        // Cancel empties the text, restores the letter bar, hides itself and slides the layout
        // back to 0.
        activity.findViewById(R.id.cancel_search).performClick();
        idleFor(1000);
        assertEquals("", search.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.letter_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cancel_search).getVisibility());
        assertEquals(0f, activity.screenLayout.getTranslationY(), 0f);

        search.performClick();
        search.setText("chi");
        idleFor(1000);
        // The results list has no header, so position 1 is the second result, China.
        results.performItemClick(null, 1, 1);
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("China", ((Country) shadowOf(activity).getResultIntent().getSerializableExtra("country")).name);
    }

    @Test
    public void searchMatchesInitialsOnlyInAChineseLocale() {
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.CHINA);
            // filterCountries reads the default locale at call time. In Locale.CHINA "US" matches
            // United States by its initials. In Locale.US it matches Australia, whose "Aus"
            // contains "us" regardless of case, and not United States, which has no "us" run.
            List<Country> zh = activity.filterCountries("US");
            Locale.setDefault(Locale.US);
            List<Country> en = activity.filterCountries("US");
            assertTrue(contains(zh, "United States") && !contains(zh, "Australia"));
            assertTrue(contains(en, "Australia") && !contains(en, "United States"));
        } finally {
            // Restored so later tests in the same JVM see the old default.
            Locale.setDefault(locale);
        }
    }

    private static boolean contains(List<Country> countries, String name) {
        return countries.stream().anyMatch(country -> country.name.equals(name));
    }

    @Test
    public void aLocaleChangeRebuildsTheList() {
        // The new qualifiers plus the broadcast make the activity recreate; the controller then
        // hands out the new instance.
        RuntimeEnvironment.setQualifiers("+zh-rCN");
        activity.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idleFor(1000);
        ChooseCountryActivity rebuilt = controller.get();
        assertNotSame(activity, rebuilt);
        assertEquals("zh", rebuilt.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(228, ((ListView) rebuilt.findViewById(R.id.section_list_view)).getCount());
    }
}
