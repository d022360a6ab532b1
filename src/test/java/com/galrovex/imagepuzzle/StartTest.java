/*
 * Launches MainActivity with a main, launcher intent and checks the start of level one. The label
 * must read "Level: 1", and the thumbnail drawable list must hold the nine level-one pieces in
 * order. Each thumbnail slot must show the piece that tableImagePos names for it, and each board
 * cell must show either the empty image or its own piece. After one second of main-looper time,
 * cell one must be selected and have the selected background.
 */
package com.galrovex.imagepuzzle;

import static com.galrovex.imagepuzzle.MainActivityTest.background;
import static com.galrovex.imagepuzzle.MainActivityTest.drawableOf;
import static com.galrovex.imagepuzzle.MainActivityTest.idle;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts MainActivity as the launcher does: the app's start command runs this test. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsOnLevelOneWithPiecesAndSelectsCellOne() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals("Level: 1", activity.levelTextView.getText().toString());
        List<Integer> pieces = Arrays.asList(R.drawable.level_one_tomandjerryone, R.drawable.level_one_tomandjerrytwo,
                R.drawable.level_one_tomandjerrythree, R.drawable.level_one_tomandjerryfour,
                R.drawable.level_one_tomandjerryfive, R.drawable.level_one_tomandjerrysix,
                R.drawable.level_one_tomandjerryseven, R.drawable.level_one_tomandjerryeight,
                R.drawable.level_one_tomandjerrynine);
        assertEquals(pieces, activity.scrollImageDrawableArrayList);
        for (int slot = 0; slot < 9; slot++) {
            int piece = activity.tableImagePos.get(slot);
            // tableImagePos holds piece indices, so the slot's drawable must be the piece at that
            // index.
            assertEquals((int) pieces.get(piece), drawableOf(activity.scrollImageViewArrayList.get(slot)));
            ImageView cell = activity.tableImageViewArrayList.get(slot);
            int tag = (int) cell.getTag();
            // A tag of -1 marks an empty cell. Any filled cell at start must show the piece whose
            // index equals its own position, not the piece its tag names.
            assertEquals(tag == -1 ? R.drawable.level_one_empty : (int) pieces.get(slot), drawableOf(cell));
        }

        // Cell one is selected only after the clock passes 1000 ms, so before this idle
        // prevtableSelection is not yet set to it.
        idle(1000);
        ImageView one = activity.findViewById(R.id.one);
        assertEquals(one, activity.prevtableSelection);
        assertEquals(R.drawable.tableselectcellbackground, background(one));
    }
}
