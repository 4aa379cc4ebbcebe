/*
 * Checks the Preferences screen and how the table uses what it stores. Preferences is built as a
 * Robolectric activity, and enter replays what the framework does when a dialog closes, so
 * validation, summaries and enabled states can be checked one value at a time. Other tests launch
 * a Table with preferences already written and go through the options screen and back with
 * options(). They then inspect the engine, the drawn frame, the sounds and the buttons. The last
 * two tests leave a hand mid-play to check what the save file brings back.
 */
package com.dalnelia.remi.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The options screen, the settings as the table applies them, and saved games.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    /**
     * The options activity and the table of the running test; close() shuts down whichever was
     * started, the controller through pause, stop and destroy in lifecycle order.
     */
    ActivityController<Preferences> options;
    Table t;

    @After
    public void close() {
        if (options != null) {
            options.pause().stop().destroy();
        }
        if (t != null) {
            t.close();
        }
    }

    Preferences open() {
        // setup runs the activity through create, start and resume, so its preference screen
        // exists before find is called.
        options = Robolectric.buildActivity(Preferences.class).setup();
        return options.get();
    }

    Preference find(String key) {
        return options.get().getPreferenceScreen().findPreference(key);
    }

    String summary(String key) {
        return String.valueOf(find(key).getSummary());
    }

    /** What the framework does when the player closes an edit or list dialog with a value. */
    boolean enter(String key, String value) {
        Preference p = find(key);
        // Calls the change listener as the framework does and writes the value only when it is
        // accepted, so a refused entry leaves the stored value unchanged. The key must name an
        // edit or list preference, or the ListPreference cast fails.
        boolean accepted = p.getOnPreferenceChangeListener() == null
                || p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
        if (accepted) {
            if (p instanceof EditTextPreference) {
                ((EditTextPreference) p).setText(value);
            } else {
                ((ListPreference) p).setValue(value);
            }
        }
        // Summary and enabled updates may be posted to the main looper, so it is drained before
        // the test reads them.
        ShadowLooper.idleMainLooper();
        return accepted;
    }

    @Test
    public void optionsScreenShowsEverySettingWithItsSummary() {
        open();
        // Default summaries: the counters start at 0, and wins show the count with its percentage.
        assertEquals("Computer", summary("opponent"));
        assertEquals("Player", summary("player_name"));
        assertEquals("Player", summary("pre_player_name"));
        assertEquals("100", summary("target_score"));
        assertEquals("Default", summary("pre_bg"));
        assertEquals("50%", summary("sound_volume"));
        assertEquals("5050", summary("port"));
        assertEquals("0", summary("player_total"));
        assertEquals("0 (0%)", summary("player_wins"));
        assertFalse(find("bg_color_red").isEnabled());
        assertFalse(find("zoom_width").isEnabled());
        assertTrue(find("sound_volume").isEnabled());
        // a nested screen opens as a dialog; closing it refreshes the summaries
        ListView list = options.get().getListView();
        ListAdapter adapter = list.getAdapter();
        // The nested screen's row is found by matching adapter items against the preference rather
        // than by a fixed position.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == find("pre_graphics")) {
                list.performItemClick(list, i, i);
            }
        }
        ShadowAlertDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals("Default", summary("pre_graphics"));
    }

    @Test
    public void wrongInputIsRefusedAndTheStoredValueStays() {
        open();
        // Refused: a blank name, a leading zero, a negative number, a word, volume 101 or -1, zoom
        // width 49, zoom height 201 and colour 256. Accepted: 0 for a bonus and for the volume,
        // and 200 for zoom height.
        assertFalse(enter("player_name", "  "));
        assertTrue(enter("ai_name", "Robo"));
        assertEquals("Robo", summary("ai_name"));
        assertFalse(enter("target_score", "050"));
        assertFalse(enter("target_score", "-5"));
        assertFalse(enter("gin_bonus", "ten"));
        assertTrue(enter("box_bonus", "0"));
        assertTrue(enter("target_score", "150"));
        assertFalse(enter("sound_volume", "101"));
        assertFalse(enter("sound_volume", "-1"));
        assertTrue(enter("sound_volume", "0"));
        assertFalse(enter("zoom_width", "49"));
        assertFalse(enter("zoom_height", "201"));
        assertTrue(enter("zoom_height", "200"));
        assertFalse(enter("bg_color_green", "256"));
        assertTrue(enter("port", "6000"));
        // A fresh GinRummy reads what was stored: the refused blank name leaves Player, and the
        // accepted values arrive as numbers.
        GinRummy game = Robolectric.buildActivity(GinRummy.class).create().get();
        assertEquals("Player", game.settings.getPlayerName());
        assertEquals(150, game.settings.getTargetScore());
        assertEquals(0, game.settings.getBoxBonus());
        assertEquals(0, game.settings.getSoundVolume());
        assertEquals(200, game.settings.getZoomHeight());
        assertEquals(6000, game.settings.getPort());
    }

    @Test
    public void backgroundPresetsFillAndLockTheColourFields() {
        open();
        // Preset 4 writes 100, 149 and 237 into the three colour fields and locks them. Preset 34
        // unlocks the fields and keeps those numbers as the start of a custom colour.
        assertTrue(enter("bg_color", "4"));
        assertEquals("100", ((EditTextPreference) find("bg_color_red")).getText());
        assertEquals("149", ((EditTextPreference) find("bg_color_green")).getText());
        assertEquals("237", ((EditTextPreference) find("bg_color_blue")).getText());
        assertFalse(find("bg_color_blue").isEnabled());
        assertEquals("Cornflower blue", summary("pre_bg"));
        assertTrue(enter("bg_color", "34"));
        assertTrue(find("bg_color_red").isEnabled());
        assertEquals("the custom colour starts from the preset", "100", ((EditTextPreference) find("bg_color_red")).getText());
    }

    @Test
    public void volumeAndZoomFieldsFollowTheirSettings() {
        open();
        ((CheckBoxPreference) find("sound")).setChecked(false);
        ShadowLooper.idleMainLooper();
        assertFalse(find("sound_volume").isEnabled());
        assertEquals(options.get().getString(R.string.p_sound_disable), summary("pre_sound"));
        assertTrue(enter("zoom", "3"));
        assertTrue(find("zoom_width").isEnabled());
        assertTrue(enter("zoom", "2"));
        assertFalse(find("zoom_height").isEnabled());
    }

    @Test
    public void resetAsksThenRestoresEveryDefault() {
        Preferences screen = open();
        enter("player_name", "Ann");
        enter("first_dealer", "4");
        enter("bg_color", "28");
        ((CheckBoxPreference) find("sound")).setChecked(false);
        // Reset asks first: the negative button keeps Ann, and the positive one restores every
        // default, including the volume field that unchecking sound had disabled.
        screen.onPreferenceTreeClick(screen.getPreferenceScreen(), find("reset"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("Ann", summary("player_name"));
        screen.onPreferenceTreeClick(screen.getPreferenceScreen(), find("reset"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Player", summary("player_name"));
        assertEquals("1", ((ListPreference) find("first_dealer")).getValue());
        assertEquals("Default", summary("bg_color"));
        assertEquals("102", ((EditTextPreference) find("bg_color_green")).getText());
        assertTrue(((CheckBoxPreference) find("sound")).isChecked());
        assertTrue(find("sound_volume").isEnabled());
    }

    @Test
    public void gamesAndWinsOfTheChosenOpponentAreShown() {
        GameStats stats = new GameStats(Table.context());
        // Three wins and a loss are counted under 2 and one win under 0, then saved. With ai_level
        // 2 the screen shows 4 games and 3 wins, which is 75%. Level 3 has none, and opponent 3
        // shows the single win as 100%.
        stats.countWins(2, true);
        stats.countWins(2, true);
        stats.countWins(2, true);
        stats.countWins(2, false);
        stats.countWins(0, true);
        stats.save();
        Table.prefs("ai_level", 2);
        open();
        assertEquals("4", summary("player_total"));
        assertEquals("3 (75%)", summary("player_wins"));
        enter("ai_level", "3");
        assertEquals("0", summary("player_total"));
        enter("opponent", "3");
        assertEquals("1 (100%)", summary("player_wins"));
    }

    /** Opens the options from the table and returns to it, as a player does. */
    void options(Object... prefs) {
        // Starts Preferences for a result and writes the given preferences as if the player had
        // changed them there. It then returns RESULT_OK and idles 50 ms so the table applies them.
        t.activity.menuOptions();
        Intent intent = shadowOf(t.activity).getNextStartedActivityForResult().intent;
        Table.prefs(prefs);
        shadowOf(t.activity).receiveResult(intent, Activity.RESULT_OK, null);
        t.idle(50);
    }

    @Test
    public void settingsTakeEffectAtTheTable() {
        Table.prefs("animation", 4, "first_dealer", 3, "save", false);
        t = Table.launch();
        options("player_name", "Ann", "ai_level", 5, "card_back", 5, "bg_color", 4, "buttons", false,
                "sound", false, "zoom", 3, "zoom_width", 50, "zoom_height", 50, "screen_orientation", 2);
        // Level 5 picks BrainLv5, zoom 3 with width 50 gives a ratio of 0.5, orientation 2 gives
        // landscape, and with buttons off a touch at the first button's centre is not handled.
        assertTrue(t.main.brain.brain instanceof BrainLv5);
        assertEquals(0.5f, t.main.getRatioX(), 0.001);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, t.activity.getRequestedOrientation());
        assertFalse(t.main.clickButtons(Table.centerX(t.main.buttons[0]), Table.centerY(t.main.buttons[0])));
        // Played sounds are cleared so only the deal counts; with sound off, the deal must play no
        // card sound.
        shadowOf(t.main.soundManager.pool).clearPlayed();
        t.deal();
        t.waitFor("the player's name", () -> t.status().equals("Ann"));
        assertFalse(shadowOf(t.main.soundManager.pool).wasResourcePlayed(R.raw.se_card1));
        Bitmap back = BitmapFactory.decodeResource(t.activity.getResources(), R.drawable.m_back5);
        // The frame is read while holding the surface holder's lock, so it is not redrawn between
        // the pixel reads.
        synchronized (t.main.getHolder()) {
            Bitmap frame = t.main.frame;
            // Near the right edge, halfway down, the frame shows the preset background colour.
            assertEquals(Color.rgb(100, 149, 237), frame.getPixel(t.main.getWidth() - 2, t.main.getHeight() / 2));
            DrawBitmap hand2 = t.view.bmpAreaHand2[0];
            // The middle of the opponent's first card must match the chosen back, with row 8 of
            // the bitmap compared to 4 pixels below the card's top on screen.
            assertEquals(back.getPixel(back.getWidth() / 2, 8),
                    frame.getPixel(hand2.getPosX() + t.view.bmpCard1.getWidth() / 2, hand2.getPosY() + 4));
        }

        options("sound", true, "animation", 3);
        shadowOf(t.main.soundManager.pool).clearPlayed();
        // Sound is back on and animation is 3; after a new game started under main's lock, the
        // next deal must play the card sound.
        synchronized (t.main) {
            t.main.vPanel.newgame();
        }
        t.deal();
        assertTrue(shadowOf(t.main.soundManager.pool).wasResourcePlayed(R.raw.se_card1));
    }

    @Test
    public void onScreenButtonsInTheirAreaOrOverTheTable() {
        Table.prefs("animation", 4, "save", false);
        t = Table.launch();
        DrawBitmap newgame = t.main.buttons[0];
        // By default the buttons sit below the table's scaled base height, with one pixel allowed
        // for rounding.
        assertTrue("the button area lies below the table",
                newgame.getPosY() >= Main.BASE_HEIGHT[0] * t.main.getRatioY() - 1);
        // Buttons 0, 1 and 2 open the new game question, the options screen and the quit question;
        // each question is declined so the table stays.
        t.tap(newgame);
        assertEquals("Start a new game?", shadowOf(t.dialog()).getMessage().toString());
        t.press(DialogInterface.BUTTON_NEGATIVE);
        t.tap(t.main.buttons[1]);
        assertEquals(Preferences.class.getName(),
                shadowOf(t.activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        t.tap(t.main.buttons[2]);
        assertEquals("Quit the game?", shadowOf(t.dialog()).getMessage().toString());
        t.press(DialogInterface.BUTTON_NEGATIVE);

        options("button_area", false);
        newgame = t.main.buttons[0];
        // With button_area off, the new game button moves over the table, into the upper three
        // quarters of its height and its right half.
        assertTrue("over the table", newgame.getPosY() + newgame.getHeight() < t.main.getHeight() * 3 / 4);
        assertTrue(newgame.getPosX() > t.main.getWidth() / 2);
        t.tap(newgame);
        assertEquals("Start a new game?", shadowOf(t.dialog()).getMessage().toString());
    }

    /** Plays into the hand until the player is to discard, then leaves the table. */
    int[] leaveMidHand() {
        t = Table.launch();
        t.deal();
        t.playUntil("the player's discard", () -> t.main.engine.getState() == GameEngine.STATE_DISCARD && t.main.engine.getTurn() == GameEngine.PLAYER1
                && t.view.state == 6);
        // Slots 0 to 10 hold hand1's keys, with 0 for an empty slot, and slot 11 holds the pile
        // size. All are read under main's lock so they come from one moment, and then the table is
        // closed.
        int[] keys = new int[12];
        synchronized (t.main) {
            for (int i = 0; i < 11; i++) {
                Card c = t.main.engine.layout.hand1[i];
                keys[i] = (c == null) ? 0 : c.getKey();
            }
            keys[11] = t.main.engine.layout.pile.size();
        }
        t.close();
        t = null;
        return keys;
    }

    int[] handKeys() {
        // The same record as leaveMidHand, read without the lock; here it is taken right after
        // launch.
        int[] keys = new int[12];
        for (int i = 0; i < 11; i++) {
            Card c = t.main.engine.layout.hand1[i];
            keys[i] = (c == null) ? 0 : c.getKey();
        }
        keys[11] = t.main.engine.layout.pile.size();
        return keys;
    }

    @Test
    public void aGameLeftMidHandComesBackAsItWas() {
        Table.prefs("animation", 4, "first_dealer", 3, "ai_level", 4);
        int[] before = leaveMidHand();
        assertTrue(new File(Table.context().getFilesDir(), "save").exists());
        t = Table.launch();
        // The reopened table must be back at the player's discard with the same hand and pile.
        // Discarding slot 0 then finishes the turn and leaves 10 cards.
        assertEquals(GameEngine.STATE_DISCARD, t.engineState());
        assertEquals(6, t.view.state);
        assertEquals(GameEngine.PLAYER1, t.main.engine.getTurn());
        assertTrue(java.util.Arrays.equals(before, handKeys()));
        // the player carries on from there
        t.tapHand(0);
        t.tap(t.view.bmpAreaDiscard);
        t.settle();
        assertEquals(10, t.main.engine.getCountCard(t.main.engine.layout.hand1));
        t.close();
        t = null;

        // With ai_level changed from the saved 4 to 2, the save is not restored and the table
        // offers the deal button instead.
        Table.prefs("ai_level", 2);
        t = Table.launch();
        assertEquals("a save of another level is not restored", GameEngine.STATE_NONE, t.engineState());
        assertSame(t.view.bmpBtnDeal, t.view.bmpAreaBtn1);
    }

    @Test
    public void nothingIsKeptWithSaveOffOrAfterTheGame() {
        Table.prefs("animation", 4, "first_dealer", 3, "save", false);
        // With save off, leaving mid-hand writes no file and the next launch starts empty. With
        // save on the file is written, and confirming a new game deletes it.
        leaveMidHand();
        assertFalse(new File(Table.context().getFilesDir(), "save").exists());
        t = Table.launch();
        assertEquals(GameEngine.STATE_NONE, t.engineState());
        t.close();
        t = null;

        Table.prefs("save", true);
        leaveMidHand();
        assertTrue(new File(Table.context().getFilesDir(), "save").exists());
        t = Table.launch();
        t.activity.menuNewgame();
        t.press(DialogInterface.BUTTON_POSITIVE);
        t.close();
        t = null;
        assertFalse("a new game leaves no stale save", new File(Table.context().getFilesDir(), "save").exists());
    }
}
