/*
 * Runs a picture-fill puzzle on a grid of nine board cells fed by a tray of nine pieces, with
 * levels taken from an embedded JSON list of image names per level. onCreate collects the views,
 * sizes the board from the screen width, parses the JSON and then calls startPuzzle, which fills
 * the board with the solved picture, blanks some cells and shows every piece in the tray in
 * shuffled order. The player taps a board cell, then a tray piece; the piece animates onto the
 * cell, which takes that piece's image index as its tag, and isWinner checks whether every cell's
 * tag equals its own position. The shared state is tableImagePos (tray slot to image index),
 * scrollImageDrawableArrayList (image index to drawable id), the view tags and prevtableSelection
 * (the cell that receives the next piece). On a win, showWinnerImage saves the next level to
 * SharedPreferences before calling startPuzzle, which reads the level back from there.
 */
package com.galrovex.imagepuzzle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and used for resource lookups, preferences and toasts.
     */
    Context context;

    TableLayout tableTablelayout;
    ImageView animationImageView;
    RelativeLayout animationRelativeLayout, winnerRelativeLayout;
    TextView levelTextView, winnerTextViewText;
    /**
     * Side of one board cell in pixels; startPuzzle reuses it, minus 5, as the size of each tray
     * cell.
     */
    int scrollingCellWidthPixel;

    Chronometer chronometer;

    /**
     * Parsed from json in onCreate; startPuzzle picks the entry at index level.
     */
    JSONArray jsonArray;
    /**
     * Each level object lists nine drawable file names under "images", where list index i is the
     * picture that belongs in board cell i, plus an "empty" drawable name drawn in blanked cells.
     * Names that contain "empty" mark cells that startPuzzle never blanks, so they start already
     * filled.
     */
    String json = "[{\"images\":[\"level_one_tomandjerryone.png\",\"level_one_tomandjerrytwo.png\",\"level_one_tomandjerrythree.png\",\"level_one_tomandjerryfour.png\",\"level_one_tomandjerryfive.png\",\"level_one_tomandjerrysix.png\",\"level_one_tomandjerryseven.png\",\"level_one_tomandjerryeight.png\",\"level_one_tomandjerrynine.png\"],\"empty\":\"level_one_empty\"},{\"images\":[\"level_two_tomandjerryone.png\",\"level_two_tomandjerrytwo.png\",\"level_two_tomandjerrythree.png\",\"level_two_tomandjerryfour.png\",\"level_two_tomandjerryfive.png\",\"level_two_tomandjerrysix.png\",\"level_two_tomandjerryseven.png\",\"level_two_tomandjerryeight_empty.png\",\"level_two_tomandjerrynine.png\"],\"empty\":\"level_one_empty\"},{\"images\":[\"level_three_tomandjerryone.png\",\"level_three_tomandjerrytwo.png\",\"level_three_tomandjerrythree.png\",\"level_three_tomandjerryfour.png\",\"level_three_tomandjerryfive.png\",\"level_three_tomandjerrysix.png\",\"level_three_tomandjerryseven.png\",\"level_three_tomandjerryeight.png\",\"level_three_tomandjerrynine.png\"],\"empty\":\"level_one_empty\"},{\"images\":[\"level_four_tomandjerryone.png\",\"level_four_tomandjerrytwo.png\",\"level_four_tomandjerrythree.png\",\"level_four_tomandjerryfour.png\",\"level_four_tomandjerryfive.png\",\"level_four_tomandjerrysix.png\",\"level_four_tomandjerryseven_empty.png\",\"level_four_tomandjerryeight.png\",\"level_four_tomandjerrynine.png\"],\"empty\":\"level_one_empty\"},{\"images\":[\"level_five_tomandjerryone_empty.png\",\"level_five_tomandjerrytwo.png\",\"level_five_tomandjerrythree.png\",\"level_five_tomandjerryfour.png\",\"level_five_tomandjerryfive.png\",\"level_five_tomandjerrysix.png\",\"level_five_tomandjerryseven.png\",\"level_five_tomandjerryeight.png\",\"level_five_tomandjerrynine.png\"],\"empty\":\"level_one_empty\"},{\"images\":[\"level_six_tomandjerryone_empty.png\",\"level_six_tomandjerrytwo.png\",\"level_six_tomandjerrythree.png\",\"level_six_tomandjerryfour.png\",\"level_six_tomandjerryfive.png\",\"level_six_tomandjerrysix.png\",\"level_six_tomandjerryseven.png\",\"level_six_tomandjerryeight.png\",\"level_six_tomandjerrynine.png\"],\"empty\":\"level_one_empty\"},{\"images\":[\"level_seven_tomandjerryone.png\",\"level_seven_tomandjerrytwo.png\",\"level_seven_tomandjerrythree_empty.png\",\"level_seven_tomandjerryfour.png\",\"level_seven_tomandjerryfive.png\",\"level_seven_tomandjerrysix.png\",\"level_seven_tomandjerryseven_empty.png\",\"level_seven_tomandjerryeight.png\",\"level_seven_tomandjerrynine.png\"],\"empty\":\"level_one_empty\"},{\"images\":[\"level_eight_tomandjerryone.png\",\"level_eight_tomandjerrytwo.png\",\"level_eight_tomandjerrythree.png\",\"level_eight_tomandjerryfour.png\",\"level_eight_tomandjerryfive.png\",\"level_eight_tomandjerrysix.png\",\"level_eight_tomandjerryseven.png\",\"level_eight_tomandjerryeight.png\",\"level_eight_tomandjerrynine.png\"],\"empty\":\"level_one_empty\"},{\"images\":[\"level_nine_tomandjerryone.png\",\"level_nine_tomandjerrytwo.png\",\"level_nine_tomandjerrythree.png\",\"level_nine_tomandjerryfour.png\",\"level_nine_tomandjerryfive.png\",\"level_nine_tomandjerrysix.png\",\"level_nine_tomandjerryseven_empty.png\",\"level_nine_tomandjerryeight.png\",\"level_nine_tomandjerrynine_empty.png\"],\"empty\":\"level_one_empty\"},{\"images\":[\"level_ten_tomandjerryone.png\",\"level_ten_tomandjerrytwo.png\",\"level_ten_tomandjerrythree.png\",\"level_ten_tomandjerryfour.png\",\"level_ten_tomandjerryfive.png\",\"level_ten_tomandjerrysix.png\",\"level_ten_tomandjerryseven.png\",\"level_ten_tomandjerryeight.png\",\"level_ten_tomandjerrynine.png\"],\"empty\":\"level_one_empty\"},{\"images\":[\"level_eleven_tomandjerryone.png\",\"level_eleven_tomandjerrytwo.png\",\"level_eleven_tomandjerrythree.png\",\"level_eleven_tomandjerryfour.png\",\"level_eleven_tomandjerryfive.png\",\"level_eleven_tomandjerrysix.png\",\"level_eleven_tomandjerryseven.png\",\"level_eleven_tomandjerryeight.png\",\"level_eleven_tomandjerrynine.png\"],\"empty\":\"level_one_empty\"},{\"images\":[\"level_twelve_tomandjerryone.png\",\"level_twelve_tomandjerrytwo.png\",\"level_twelve_tomandjerrythree.png\",\"level_twelve_tomandjerryfour.png\",\"level_twelve_tomandjerryfive.png\",\"level_twelve_tomandjerrysix.png\",\"level_twelve_tomandjerryseven.png\",\"level_twelve_tomandjerryeight.png\",\"level_twelve_tomandjerrynine.png\"],\"empty\":\"level_one_empty\"},{\"images\":[\"level_thirteen_tomandjerryone.png\",\"level_thirteen_tomandjerrytwo.png\",\"level_thirteen_tomandjerrythree_empty.png\",\"level_thirteen_tomandjerryfour.png\",\"level_thirteen_tomandjerryfive.png\",\"level_thirteen_tomandjerrysix.png\",\"level_thirteen_tomandjerryseven.png\",\"level_thirteen_tomandjerryeight.png\",\"level_thirteen_tomandjerrynine.png\"],\"empty\":\"level_one_empty\"},{\"images\":[\"level_fourteen_tomandjerryone.png\",\"level_fourteen_tomandjerrytwo.png\",\"level_fourteen_tomandjerrythree.png\",\"level_fourteen_tomandjerryfour.png\",\"level_fourteen_tomandjerryfive.png\",\"level_fourteen_tomandjerrysix.png\",\"level_fourteen_tomandjerryseven.png\",\"level_fourteen_tomandjerryeight.png\",\"level_fourteen_tomandjerrynine.png\"],\"empty\":\"level_one_empty\"},{\"images\":[\"level_fifteen_tomandjerryone_empty.png\",\"level_fifteen_tomandjerrytwo.png\",\"level_fifteen_tomandjerrythree.png\",\"level_fifteen_tomandjerryfour.png\",\"level_fifteen_tomandjerryfive.png\",\"level_fifteen_tomandjerrysix.png\",\"level_fifteen_tomandjerryseven.png\",\"level_fifteen_tomandjerryeight.png\",\"level_fifteen_tomandjerrynine.png\"],\"empty\":\"level_one_empty\"},{\"images\":[\"level_sixteen_tomandjerryone.png\",\"level_sixteen_tomandjerrytwo.png\",\"level_sixteen_tomandjerrythree.png\",\"level_sixteen_tomandjerryfour.png\",\"level_sixteen_tomandjerryfive.png\",\"level_sixteen_tomandjerrysix.png\",\"level_sixteen_tomandjerryseven.png\",\"level_sixteen_tomandjerryeight.png\",\"level_sixteen_tomandjerrynine.png\"],\"empty\":\"level_one_empty\"},{\"images\":[\"level_seventeen_tomandjerryone.png\",\"level_seventeen_tomandjerrytwo.png\",\"level_seventeen_tomandjerrythree_empty.png\",\"level_seventeen_tomandjerryfour.png\",\"level_seventeen_tomandjerryfive.png\",\"level_seventeen_tomandjerrysix.png\",\"level_seventeen_tomandjerryseven.png\",\"level_seventeen_tomandjerryeight.png\",\"level_seventeen_tomandjerrynine.png\"],\"empty\":\"level_one_empty\"},{\"images\":[\"level_eightteen_tomandjerryone.png\",\"level_eightteen_tomandjerrytwo.png\",\"level_eightteen_tomandjerrythree.png\",\"level_eightteen_tomandjerryfour.png\",\"level_eightteen_tomandjerryfive.png\",\"level_eightteen_tomandjerrysix.png\",\"level_eightteen_tomandjerryseven.png\",\"level_eightteen_tomandjerryeight.png\",\"level_eightteen_tomandjerrynine.png\"],\"empty\":\"level_one_empty\"},{\"images\":[\"level_nineteen_tomandjerryone.png\",\"level_nineteen_tomandjerrytwo.png\",\"level_nineteen_tomandjerrythree_empty.png\",\"level_nineteen_tomandjerryfour.png\",\"level_nineteen_tomandjerryfive.png\",\"level_nineteen_tomandjerrysix.png\",\"level_nineteen_tomandjerryseven.png\",\"level_nineteen_tomandjerryeight.png\",\"level_nineteen_tomandjerrynine.png\"],\"empty\":\"level_one_empty\"},{\"images\":[\"level_twenty_tomandjerryone.png\",\"level_twenty_tomandjerrytwo.png\",\"level_twenty_tomandjerrythree.png\",\"level_twenty_tomandjerryfour.png\",\"level_twenty_tomandjerryfive.png\",\"level_twenty_tomandjerrysix.png\",\"level_twenty_tomandjerryseven_empty.png\",\"level_twenty_tomandjerryeight.png\",\"level_twenty_tomandjerrynine_empty.png\"],\"empty\":\"level_one_empty\"},{\"images\":[\"level_twentyone_tomandjerryone_empty.png\",\"level_twentyone_tomandjerrytwo.png\",\"level_twentyone_tomandjerrythree.png\",\"level_twentyone_tomandjerryfour.png\",\"level_twentyone_tomandjerryfive.png\",\"level_twentyone_tomandjerrysix.png\",\"level_twentyone_tomandjerryseven.png\",\"level_twentyone_tomandjerryeight.png\",\"level_twentyone_tomandjerrynine.png\"],\"empty\":\"level_one_empty\"}]";

    /**
     * A shuffled permutation of 0..8: the entry at tray slot s is the image index that slot shows,
     * so a tray tap with tag s places image tableImagePos.get(s).
     */
    ArrayList<Integer> tableImagePos;

    /**
     * Board cell that the next tray tap fills; null until the player taps a cell or the delayed
     * preselect in startPuzzle runs.
     */
    ImageView prevtableSelection;

    /**
     * Drawable name (without extension) from the level's "empty" key, resolved with
     * getResourceIdByName when a cell is blanked.
     */
    String emptyImage;

    /**
     * Zero-based level index; the label and the win banner show level + 1.
     */
    int level = 0;
    SharedPreferences myPreferences;

    /**
     * Window coordinates of the selected board cell, rewritten on each selection.
     */
    int[] tableSelectionLocation = new int[2];

    /**
     * Drawable ids for the current level, indexed by image index; cleared and rebuilt on every
     * startPuzzle call.
     */
    ArrayList<Integer> scrollImageDrawableArrayList = new ArrayList<>();

    /**
     * Tray views in slot order; a tray view's tag is its index in this list.
     */
    ArrayList<ImageView> scrollImageViewArrayList = new ArrayList<>();
    /**
     * Board views in the order the ids are looked up; isWinner treats a view's index in this list
     * as the image index it must hold.
     */
    ArrayList<ImageView> tableImageViewArrayList = new ArrayList<>();


    private AdView mAdView;
    /**
     * Set by the first back press and reset by a Handler after 2000 ms; a second press while it is
     * set closes the app.
     */
    boolean doubleBackToExitPressedOnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Any exception during setup is swallowed, so a failing lookup or cast leaves the screen
        // partly set up instead of crashing.
        try {
            context = this;
            tableTablelayout = (TableLayout) findViewById(R.id.tableTablelayout);
            animationRelativeLayout = (RelativeLayout) findViewById(R.id.animationRelativeLayout);
            animationImageView = (ImageView) findViewById(R.id.animationImageView);
            winnerRelativeLayout = (RelativeLayout) findViewById(R.id.winnerRelativeLayout);
            levelTextView = (TextView) findViewById(R.id.levelTextView);
            winnerTextViewText = (TextView) findViewById(R.id.winnerTextViewText);
            myPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            chronometer = findViewById(R.id.status);
            // start then setBase makes the timer count from the moment of this call.
            chronometer.start();
            chronometer.setBase(SystemClock.elapsedRealtime());
            ImageView one = (ImageView) findViewById(R.id.one);
            ImageView two = (ImageView) findViewById(R.id.two);
            ImageView three = (ImageView) findViewById(R.id.three);
            ImageView four = (ImageView) findViewById(R.id.four);
            ImageView five = (ImageView) findViewById(R.id.five);
            ImageView six = (ImageView) findViewById(R.id.six);
            ImageView seven = (ImageView) findViewById(R.id.seven);
            ImageView eight = (ImageView) findViewById(R.id.eight);
            ImageView nine = (ImageView) findViewById(R.id.nine);
            // Adding order defines each cell's target index, which isWinner compares against the
            // cell's tag.
            tableImageViewArrayList.add(one);
            tableImageViewArrayList.add(two);
            tableImageViewArrayList.add(three);
            tableImageViewArrayList.add(four);
            tableImageViewArrayList.add(five);
            tableImageViewArrayList.add(six);
            tableImageViewArrayList.add(seven);
            tableImageViewArrayList.add(eight);
            tableImageViewArrayList.add(nine);


            ImageView one_ = (ImageView) findViewById(R.id.one_);
            ImageView two_ = (ImageView) findViewById(R.id.two_);
            ImageView three_ = (ImageView) findViewById(R.id.three_);
            ImageView four_ = (ImageView) findViewById(R.id.four_);
            ImageView five_ = (ImageView) findViewById(R.id.five_);
            ImageView six_ = (ImageView) findViewById(R.id.six_);
            ImageView seven_ = (ImageView) findViewById(R.id.seven_);
            ImageView eight_ = (ImageView) findViewById(R.id.eight_);
            ImageView nine_ = (ImageView) findViewById(R.id.nine_);
            scrollImageViewArrayList.add(one_);
            scrollImageViewArrayList.add(two_);
            scrollImageViewArrayList.add(three_);
            scrollImageViewArrayList.add(four_);
            scrollImageViewArrayList.add(five_);
            scrollImageViewArrayList.add(six_);
            scrollImageViewArrayList.add(seven_);
            scrollImageViewArrayList.add(eight_);
            scrollImageViewArrayList.add(nine_);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The screen width is used as the board height so the board comes out square.
            int height = displayMetrics.widthPixels;
            // Subtracts 20 dp of padding; e.g. 1080 px wide at density 2.625 gives 1080 -
            // round(52.5) = 1027 px, and cellHeight becomes 1027 / 3 = 342 px.
            height = height - (Math.round(((context.getResources().getDisplayMetrics().density) * (10 + 10))));
            int cellHeight = (height / 3);
            scrollingCellWidthPixel = cellHeight;

            // The cast requires the table's parent to be a LinearLayout; a ClassCastException here
            // falls into the catch below and skips the rest of setup, startPuzzle included.
            LinearLayout.LayoutParams tableLayoutParams = (LinearLayout.LayoutParams) tableTablelayout.getLayoutParams();
            tableLayoutParams.height = height;

            TableRow.LayoutParams layoutoneParams = (TableRow.LayoutParams) one.getLayoutParams();
            layoutoneParams.height = cellHeight;
            layoutoneParams.width = cellHeight;

            TableRow.LayoutParams layouttwoParams = (TableRow.LayoutParams) two.getLayoutParams();
            layouttwoParams.height = cellHeight;
            layouttwoParams.width = cellHeight;

            TableRow.LayoutParams layoutthreeParams = (TableRow.LayoutParams) three.getLayoutParams();
            layoutthreeParams.height = cellHeight;
            layoutthreeParams.width = cellHeight;

            TableRow.LayoutParams layoutfourParams = (TableRow.LayoutParams) four.getLayoutParams();
            layoutfourParams.height = cellHeight;
            layoutfourParams.width = cellHeight;

            TableRow.LayoutParams layoutfiveParams = (TableRow.LayoutParams) five.getLayoutParams();
            layoutfiveParams.height = cellHeight;
            layoutfiveParams.width = cellHeight;

            TableRow.LayoutParams layoutsixParams = (TableRow.LayoutParams) six.getLayoutParams();
            layoutsixParams.height = cellHeight;
            layoutsixParams.width = cellHeight;

            TableRow.LayoutParams layoutsevenParams = (TableRow.LayoutParams) seven.getLayoutParams();
            layoutsevenParams.height = cellHeight;
            layoutsevenParams.width = cellHeight;

            TableRow.LayoutParams layouteightParams = (TableRow.LayoutParams) eight.getLayoutParams();
            layouteightParams.height = cellHeight;
            layouteightParams.width = cellHeight;

            TableRow.LayoutParams layoutnineParams = (TableRow.LayoutParams) nine.getLayoutParams();
            layoutnineParams.height = cellHeight;
            layoutnineParams.width = cellHeight;


            // 50 dp converted to pixels (131 px at density 2.625); startPuzzle later sets each
            // tray cell to scrollingCellWidthPixel - 5 instead.
            int scrollheight = 50;
            scrollheight = (int) Math.round(((context.getResources().getDisplayMetrics().density) * (scrollheight)));


            TableRow.LayoutParams layoutone_Params = (TableRow.LayoutParams) one_.getLayoutParams();
            layoutone_Params.height = scrollheight;
            layoutone_Params.width = scrollheight;

            TableRow.LayoutParams layouttwo_Params = (TableRow.LayoutParams) two_.getLayoutParams();
            layouttwo_Params.height = scrollheight;
            layouttwo_Params.width = scrollheight;

            TableRow.LayoutParams layoutthree_Params = (TableRow.LayoutParams) three_.getLayoutParams();
            layoutthree_Params.height = scrollheight;
            layoutthree_Params.width = scrollheight;

            TableRow.LayoutParams layoutfour_Params = (TableRow.LayoutParams) four_.getLayoutParams();
            layoutfour_Params.height = scrollheight;
            layoutfour_Params.width = scrollheight;

            TableRow.LayoutParams layoutfive_Params = (TableRow.LayoutParams) five_.getLayoutParams();
            layoutfive_Params.height = scrollheight;
            layoutfive_Params.width = scrollheight;

            TableRow.LayoutParams layoutsix_Params = (TableRow.LayoutParams) six_.getLayoutParams();
            layoutsix_Params.height = scrollheight;
            layoutsix_Params.width = scrollheight;

            TableRow.LayoutParams layoutseven_Params = (TableRow.LayoutParams) seven_.getLayoutParams();
            layoutseven_Params.height = scrollheight;
            layoutseven_Params.width = scrollheight;

            TableRow.LayoutParams layouteight_Params = (TableRow.LayoutParams) eight_.getLayoutParams();
            layouteight_Params.height = scrollheight;
            layouteight_Params.width = scrollheight;

            TableRow.LayoutParams layoutnine_Params = (TableRow.LayoutParams) nine_.getLayoutParams();
            layoutnine_Params.height = scrollheight;
            layoutnine_Params.width = scrollheight;

            // Must be parsed before startPuzzle, which indexes jsonArray by level.
            jsonArray = new JSONArray(json);
            startPuzzle();
        } catch (Exception e) {
        }

        // Ad setup sits in its own try so an ad failure cannot stop the puzzle, which is already
        // started by this point.
        try {
            MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000");
            mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
        }

        // Outside both try blocks; setBannerMarginBottom catches its own exceptions.
        setBannerMarginBottom();
    }

    @Override
    public void onBackPressed() {
        try {
            // Second press within the 2000 ms window: finish the activity and end the process.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                System.exit(0);
                return;
            }

            // First press only arms the flag and shows a hint; the activity stays open.
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Press again to exit.", Toast.LENGTH_SHORT).show();

            // Clears the flag after 2000 ms, so two presses further apart each count as a first
            // press.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        } catch (Exception e) {
            // If anything above throws, back falls through to exiting at once.
            super.onBackPressed();
            System.exit(0);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags are re-applied each time the window regains focus, for example after a
        // dialog or the notification shade.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    /**
     * Builds or rebuilds the board for the saved level; called from onCreate and again after each
     * win, so every piece of state it uses is reset here rather than only once.
     */
    public void startPuzzle() {
        try {
            // Restarts the timer from zero for the new level.
            chronometer.start();
            chronometer.setBase(SystemClock.elapsedRealtime());
            // The level comes from preferences, not from the field, so a value written by
            // showWinnerImage takes effect here; past the last entry it wraps to 0, restarting
            // from the first level.
            level = myPreferences.getInt("level", 0);
            if (level >= jsonArray.length()) {
                level = 0;
            }
            levelTextView.setText("Level: " + (level + 1));
            JSONObject jsonObject = jsonArray.getJSONObject(level);
            JSONArray images = jsonObject.getJSONArray("images");
            emptyImage = jsonObject.getString("empty");
            try {
                // Listeners are set again on each call; setOnClickListener replaces the previous
                // one, so handlers do not pile up.
                for (final ImageView imageview : tableImageViewArrayList) {
                    imageview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only one cell is highlighted: the old selection's background is
                            // reset before the new cell is marked and remembered.
                            if (prevtableSelection != null) {
                                prevtableSelection.setBackgroundResource(R.drawable.tablecellbackground);
                            }
                            v.setBackgroundResource(R.drawable.tableselectcellbackground);
                            v.getLocationInWindow(tableSelectionLocation);
                            prevtableSelection = (ImageView) v;
                        }
                    });
                }

                // Tapping a tray piece does nothing until a board cell is selected.
                for (final ImageView imageview : scrollImageViewArrayList) {
                    imageview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View fromview) {
                            try {
                                if (prevtableSelection != null) {
                                    // First leg: the 10 ms animation jumps the floating
                                    // animationRelativeLayout onto the tapped tray cell, so the
                                    // visible flight starts from there.
                                    AnimatorSet set = new AnimatorSet();
                                    int swipecellcoordinateds[] = new int[2];
                                    fromview.getLocationInWindow(swipecellcoordinateds);

                                    animationImageView.setVisibility(View.VISIBLE);
                                    set.playTogether(
                                            ObjectAnimator.ofFloat(animationRelativeLayout, "translationX", animationRelativeLayout.getX(), swipecellcoordinateds[0]),
                                            ObjectAnimator.ofFloat(animationRelativeLayout, "translationY", animationRelativeLayout.getY(), swipecellcoordinateds[1])
                                    );
                                    set.setInterpolator(new LinearInterpolator());
                                    set.setDuration(10);
                                    set.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            RelativeLayout view = animationRelativeLayout;
                                            // Tray tag is the slot index; tableImagePos maps it to
                                            // the image index, e.g. slot 2 holding image 7 makes
                                            // the flying image, and later the cell, show image 7.
                                            int at = (int) fromview.getTag();
                                            int image = tableImagePos.get(at);
                                            animationImageView.setImageResource(scrollImageDrawableArrayList.get(image));

                                            // Second leg: the target is read when this leg begins,
                                            // so a cell chosen during the 10 ms jump is the
                                            // destination; the piece slides there and fades out
                                            // over 700 ms.
                                            int tableCoordinateds[] = new int[2];
                                            prevtableSelection.getLocationInWindow(tableCoordinateds);
                                            float xEnd = tableCoordinateds[0], yEnd = tableCoordinateds[1];
                                            float xStart = view.getX(), yStart = view.getY();
                                            AnimatorSet set = new AnimatorSet();
                                            set.playTogether(
                                                    ObjectAnimator.ofFloat(view, "translationX", xStart, xEnd),
                                                    ObjectAnimator.ofFloat(view, "translationY", yStart, yEnd),
                                                    ObjectAnimator.ofFloat(view, "alpha", 1, 0)
                                            );
                                            set.setInterpolator(new LinearInterpolator());
                                            set.setDuration(700);
                                            set.addListener(new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    // The cell's tag becomes the image index only after
                                                    // the flight ends, so isWinner sees the new piece;
                                                    // the same piece can be placed in several cells,
                                                    // since the tray keeps every piece.
                                                    prevtableSelection.setImageResource(scrollImageDrawableArrayList.get(image));
                                                    prevtableSelection.setTag(image);
                                                    isWinner();
                                                }
                                            });
                                            set.start();
                                        }
                                    });
                                    set.start();
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
                // Cleared before refilling so entries from the previous level do not shift the
                // indexes.
                scrollImageDrawableArrayList.clear();
                for (int i = 0; i < images.length(); i++) {
                    try {
                        // getResourceIdByName strips ".png" and looks the name up as a drawable;
                        // an exception here skips that image, which shifts every later image index
                        // down by one.
                        int image = getResourceIdByName(String.valueOf(images.get(i)), context);
                        scrollImageDrawableArrayList.add(image);
                    } catch (Exception e) {
                    }
                }
                // Tray slot order: a random arrangement of image indexes 0..8.
                tableImagePos = new ArrayList<>();
                tableImagePos.add(0);
                tableImagePos.add(1);
                tableImagePos.add(2);
                tableImagePos.add(3);
                tableImagePos.add(4);
                tableImagePos.add(5);
                tableImagePos.add(6);
                tableImagePos.add(7);
                tableImagePos.add(8);
                Collections.shuffle(tableImagePos);
                // First paint the solved picture: cell mm shows image mm and has tag mm.
                for (int mm = 0; mm < scrollImageDrawableArrayList.size(); mm++) {
                    tableImageViewArrayList.get(mm).setImageResource(scrollImageDrawableArrayList.get(mm));
                    tableImageViewArrayList.get(mm).setTag(mm);
                }


                // Blanking pass. The loop runs while i < cells.size() and each pass removes one
                // entry, so sizes go 9, 8, 7, 6, 5 and it stops at i = 5 with four left: five
                // passes, each blanking at most one cell.
                ArrayList<Integer> cells = new ArrayList<>();
                cells.add(0);
                cells.add(1);
                cells.add(2);
                cells.add(3);
                cells.add(4);
                cells.add(5);
                cells.add(6);
                cells.add(7);
                cells.add(8);
                for (int i = 0; i < cells.size(); i++) {
                    int cell = cells.get(i);
                    // The cell is read before the shuffle but the entry removed below is the one
                    // at i after it, so a cell can be picked again and fewer than five distinct
                    // cells may end up blank.
                    Collections.shuffle(cells);
                    // A cell whose image name contains "empty" is never blanked and stays showing
                    // its correct picture with tag mm.
                    if (!String.valueOf(images.get(cell)).contains("empty")) {
                        int emptyImageId = getResourceIdByName(emptyImage, context);
                        tableImageViewArrayList.get(cell).setImageResource(emptyImageId);
                        // Tag -1 never equals a cell index, so isWinner fails until a piece is
                        // placed in every blanked cell.
                        tableImageViewArrayList.get(cell).setTag(-1);
                    }
                    cells.remove(i);
                }
                // Tray slot mm shows image tableImagePos[mm] and keeps mm as its tag; its size is
                // tied to the board cell size minus 5 px, replacing the 50 dp set in onCreate.
                for (int mm = 0; mm < tableImagePos.size(); mm++) {
                    int image = tableImagePos.get(mm);
                    scrollImageViewArrayList.get(mm).setImageResource(scrollImageDrawableArrayList.get(image));
                    scrollImageViewArrayList.get(mm).setTag(mm);
                    scrollImageViewArrayList.get(mm).getLayoutParams().width = (scrollingCellWidthPixel - 5);
                    scrollImageViewArrayList.get(mm).getLayoutParams().height = (scrollingCellWidthPixel - 5);
                }
            } catch (Exception e) {

            }
            // After 1000 ms, board cell 0 is selected by default, using the same highlight steps
            // as a tap, so the first tray tap has a target.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    View fromview = tableImageViewArrayList.get(0);
                    if (prevtableSelection != null) {
                        prevtableSelection.setBackgroundResource(R.drawable.tablecellbackground);
                    }
                    fromview.setBackgroundResource(R.drawable.tableselectcellbackground);
                    fromview.getLocationInWindow(tableSelectionLocation);
                    prevtableSelection = (ImageView) fromview;
                }
            }, 1000);
        } catch (Exception e) {

        }
    }

    private void hideSystemUI() {
        // Hides status and navigation bars in sticky immersive mode, with the layout flags keeping
        // content drawn full screen without resizing as bars appear and disappear.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private void showSystemUI() {
        // Keeps the layout flags but drops the hide flags, so the bars show again while content
        // stays laid out behind them.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public static Drawable imageDrawable(Context context, String name) {
        // Resolves the name as a drawable in this app's package and returns the Drawable for it.
        return context.getResources().getDrawable(context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
    }

    /**
     * Shuffles the given array in place and returns the same object.
     */
    public static JSONArray shuffleJsonArray(JSONArray array) throws JSONException {
        // Implementing Fisher-Yates shuffle
        Random rnd = new Random();
        for (int i = array.length() - 1; i >= 0; i--) {
            int j = rnd.nextInt(i + 1);
            // Simple swap
            String a = array.getString(j);
            array.put(j, array.get(i));
            array.put(i, a);
        }
        return array;
    }

    /**
     * The board is solved only if every cell's tag equals its index in tableImageViewArrayList;
     * any blank cell (tag -1) or misplaced piece clears winner.
     */
    public void isWinner() {

        boolean winner = true;
        for (int mm = 0; mm < tableImageViewArrayList.size(); mm++) {
            // The cast needs every board cell to carry an Integer tag, which startPuzzle sets on
            // each cell.
            int image = (int) tableImageViewArrayList.get(mm).getTag();
            if (mm != image) {
                winner = false;
            }
        }
        if (winner) {
            showWinnerImage();
        }
    }

    /**
     * Win sequence: fade the banner in over 1000 ms, hold 3000 ms, fade out over 1000 ms, then
     * save the next level and rebuild the board.
     */
    public void showWinnerImage() {
        winnerRelativeLayout.setVisibility(View.VISIBLE);
        winnerTextViewText.setText("COMPLETED LEVEL-" + (level + 1));
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(winnerRelativeLayout, "alpha", 0, 1)
        );
        set.setInterpolator(new LinearInterpolator());
        set.setDuration(1000);
        // Each stage starts from the end listener of the one before, so the level is saved and the
        // board rebuilt only after the banner has faded out.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AnimatorSet fadeOutSet = new AnimatorSet();
                        fadeOutSet.playTogether(
                                ObjectAnimator.ofFloat(winnerRelativeLayout, "alpha", 1, 0)
                        );
                        fadeOutSet.setInterpolator(new LinearInterpolator());
                        fadeOutSet.setDuration(1000);
                        fadeOutSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                winnerRelativeLayout.setVisibility(View.INVISIBLE);
                                // commit writes synchronously, so startPuzzle, which reads the
                                // level from preferences, sees level + 1; on the last level the
                                // wrap in startPuzzle returns to 0.
                                SharedPreferences.Editor editor = myPreferences.edit();
                                editor.putInt("level", level + 1);
                                editor.commit();
                                startPuzzle();
                            }
                        });
                        fadeOutSet.start();
                    }
                }, 3000);

            }
        });
        set.start();
    }

    public int getResourceIdByName(String resourceName, Context context) {
        // Names in the JSON carry ".png" but resource lookups use the bare name, so the extension
        // is removed first.
        resourceName = resourceName.replace(".png", "");
        return context.getResources().getIdentifier(resourceName, "drawable",
                context.getPackageName());
    }

    public void setBannerMarginBottom() {
        try {

            ScrollView scrollView1 = (ScrollView) findViewById(R.id.topScrollView);


            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Screen height in dp picks the margin step: up to 400 dp gives 32, up to 720 dp gives
            // 50, above that 90, each plus 5.
            int height = displayMetrics.heightPixels;
            float heightDp = height / (context.getResources().getDisplayMetrics().density);
            int marginDp = 0;
            if (heightDp <= 400) {
                marginDp = 32;
            } else if (heightDp > 400 && heightDp <= 720) {
                marginDp = 50;
            } else {
                marginDp = 90;
            }
            marginDp = marginDp + 5;
            // Converts dp to pixels and cuts the decimal part with the regex before parsing; e.g.
            // 55 dp at density 2.625 gives "144.375", then "144", so 144 px.
            String margin = marginDp * (context.getResources().getDisplayMetrics().density) + "";
            margin = margin.replaceAll("\\.[0-9]*", "");
            int marginBottom = Integer.parseInt(margin);
            ConstraintLayout.LayoutParams layoutmainParams = (ConstraintLayout.LayoutParams) scrollView1.getLayoutParams();
            // Left and right margins are 10 raw pixels, not dp; only the bottom margin depends on
            // screen size.
            layoutmainParams.setMargins(10, 0, 10, marginBottom);
            scrollView1.setLayoutParams(layoutmainParams);


        } catch (Exception e) {

        }
    }
}
