/*
 * Robolectric tests drive MainActivity through its views and fields: taps on board cells and
 * thumbnails, back presses, focus changes and screen qualifiers. They then check selection
 * backgrounds, cell tags and drawables, the win banner, the stored level, the exit toast, system
 * UI flags and the top scroll view's margins. Static helpers store the level before the activity
 * is built, advance the paused main looper's clock, and read which resource a view's drawable was
 * inflated from. StartTest reuses some of these helpers.
 */
package com.galrovex.imagepuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity start(int savedLevel) {
        // commit writes synchronously, so the level is already stored when onCreate reads it
        // during setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("level", savedLevel).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The main looper is paused, so delayed posts and animations run only when the test advances
     * its clock here.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns the R.drawable id the background was inflated from, so tests can compare it with
     * resource ids directly.
     */
    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static int drawableOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Selects the cell, taps the thumbnail that holds the piece and waits for the flight. */
    static void place(MainActivity activity, int cell, int piece) {
        activity.tableImageViewArrayList.get(cell).performClick();
        // tableImagePos maps each thumbnail slot to the piece it shows, so indexOf finds the slot
        // that holds the wanted piece.
        activity.scrollImageViewArrayList.get(activity.tableImagePos.indexOf(piece)).performClick();
        idle(1000);
    }

    @Test
    public void tappingCellMovesSelection() {
        MainActivity activity = start(0);
        // Lets the start-up selection of cell one happen first, so it cannot override the tap that
        // follows.
        idle(1000);
        ImageView one = activity.tableImageViewArrayList.get(0), five = activity.tableImageViewArrayList.get(4);
        five.performClick();
        assertSame(five, activity.prevtableSelection);
        assertEquals(R.drawable.tableselectcellbackground, background(five));
        assertEquals(R.drawable.tablecellbackground, background(one));
    }

    @Test
    public void thumbnailPlacesPieceOnlyOnceACellIsSelected() {
        MainActivity activity = start(0);
        List<Object> tags = new ArrayList<>();
        for (ImageView cell : activity.tableImageViewArrayList) {
            tags.add(cell.getTag());
        }
        // No cell is selected yet: the looper has not idled, and idling 900 ms keeps the clock
        // short of the 1000 ms at which cell one is selected, so every tag must stay as recorded.
        activity.scrollImageViewArrayList.get(activity.tableImagePos.indexOf(3)).performClick();
        idle(900);
        for (int cell = 0; cell < 9; cell++) {
            assertEquals(tags.get(cell), activity.tableImageViewArrayList.get(cell).getTag());
        }

        // The clock now reaches 1000 ms and the start-up selection lands before place selects cell
        // five.
        idle(100);
        place(activity, 4, 3);
        ImageView five = activity.tableImageViewArrayList.get(4);
        assertEquals(3, five.getTag());
        // Pieces are numbered from 0, so piece 3 is the fourth image.
        assertEquals(R.drawable.level_one_tomandjerryfour, drawableOf(five));
    }

    @Test
    public void completedBoardWinsAndStartsNextLevel() {
        MainActivity activity = start(0);
        idle(1000);
        // Cell 8 gets a wrong piece while cells 0 to 7 get matching ones, so the board is full but
        // does not match and no win may show.
        place(activity, 8, 0);
        for (int cell = 0; cell < 8; cell++) {
            place(activity, cell, cell);
        }
        assertEquals(View.INVISIBLE, activity.winnerRelativeLayout.getVisibility());

        // Records the timer start so the test can show that the next level restarts the timer
        // later.
        long base = activity.chronometer.getBase();
        place(activity, 8, 8);
        assertEquals(View.VISIBLE, activity.winnerRelativeLayout.getVisibility());
        assertEquals("COMPLETED LEVEL-1", activity.winnerTextViewText.getText().toString());
        // Five seconds lets the banner hide and the next level load.
        idle(5000);
        assertEquals(View.INVISIBLE, activity.winnerRelativeLayout.getVisibility());
        // The stored level counts from 0, so stored 1 is shown as "Level: 2".
        assertEquals(1, activity.myPreferences.getInt("level", 0));
        assertEquals("Level: 2", activity.levelTextView.getText().toString());
        assertEquals(R.drawable.level_two_tomandjerryone, (int) activity.scrollImageDrawableArrayList.get(0));
        // Allows one second of slack between the timer base and the current clock.
        assertEquals(SystemClock.elapsedRealtime(), activity.chronometer.getBase(), 1000);
        assertTrue(activity.chronometer.getBase() > base);
    }

    @Test
    public void savedLevelIsShownAndWrapsAfterTheLast() {
        assertEquals("Level: 6", start(5).levelTextView.getText().toString());
        // A stored index of 21 comes back as Level 1.
        assertEquals("Level: 1", start(21).levelTextView.getText().toString());
    }

    @Test
    public void firstBackPressAsksAgainForTwoSeconds() {
        MainActivity activity = start(0);
        activity.onBackPressed();
        assertEquals("Press again to exit.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.doubleBackToExitPressedOnce);
        idle(2000);
        assertFalse(activity.doubleBackToExitPressedOnce);
    }

    @Test
    public void focusHidesSystemBars() {
        MainActivity activity = start(0);
        activity.onWindowFocusChanged(true);
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        int wanted = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // Masking with the wanted bits ignores any other flags the activity also sets.
        assertEquals(wanted, flags & wanted);
    }

    static ConstraintLayout.LayoutParams scrollParams(MainActivity activity) {
        return (ConstraintLayout.LayoutParams) activity.findViewById(R.id.topScrollView).getLayoutParams();
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp-mdpi")
    public void bannerMarginOnMiddleScreen() {
        ConstraintLayout.LayoutParams params = scrollParams(start(0));
        assertEquals(55, params.bottomMargin);
        assertEquals(10, params.leftMargin);
        assertEquals(10, params.rightMargin);
    }

    @Test
    @Config(qualifiers = "w320dp-h380dp-420dpi")
    public void bannerMarginOnShortScreenIsTruncated() {
        // (32 + 5) dp at density 2.625 is 97.125 px.
        assertEquals(97, scrollParams(start(0)).bottomMargin);
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-mdpi")
    public void bannerMarginOnTallScreen() {
        // At mdpi the 95 px margin is 95 dp.
        assertEquals(95, scrollParams(start(0)).bottomMargin);
    }

    @Test
    public void helpersLoadDrawableAndPermuteArray() throws Exception {
        MainActivity activity = start(0);
        assertEquals(R.drawable.level_one_empty,
                shadowOf(MainActivity.imageDrawable(activity, "level_one_empty")).getCreatedFromResId());

        List<String> items = Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h");
        JSONArray array = new JSONArray(items);
        // shuffleJsonArray must reorder the given array and return that same instance; sorting the
        // result recovers the input, which proves it is a permutation.
        assertSame(array, MainActivity.shuffleJsonArray(array));
        List<String> shuffled = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            shuffled.add(array.getString(i));
        }
        Collections.sort(shuffled);
        assertEquals(items, shuffled);
    }
}
