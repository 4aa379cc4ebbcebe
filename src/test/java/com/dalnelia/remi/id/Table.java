/*
 * Drives one GinRummy activity built by Robolectric. It stores preferences before launch, then
 * taps and drags at the screen positions of PanelView's bitmap areas, presses dialog buttons, and
 * reads the status text or a picture of the window. Waiting is done by idling the main looper
 * between short real sleeps, and every check of game state is made while holding Main's monitor,
 * the same lock taken while moving, so checks and taps never interleave. playerMove makes one move
 * as player 1, and playUntil repeats it until a condition holds.
 */
package com.dalnelia.remi.id;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives GinRummy the way a player does: started through the launcher intent, touched at the
 * positions PanelView draws its cards and buttons, with the main looper idled and the game loop's
 * thread given real time.
 */
class Table {
    /**
     * The controller is kept for later lifecycle calls; activity, main and view are taken from it
     * once, at construction.
     */
    final ActivityController<GinRummy> controller;
    final GinRummy activity;
    final Main main;
    final PanelView view;

    Table(ActivityController<GinRummy> controller) {
        this.controller = controller;
        activity = controller.get();
        main = activity.main;
        view = main.vPanel;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores settings as the options screen does (lists and numbers as text). */
    static void prefs(Object... keyValues) {
        // Arguments come as key, value pairs: booleans are stored as booleans and anything else as
        // its String.valueOf text; commit writes at once, so an activity built afterwards can read
        // them.
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context()).edit();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v instanceof Boolean) {
                e.putBoolean((String) keyValues[i], (Boolean) v);
            } else {
                e.putString((String) keyValues[i], String.valueOf(v));
            }
        }
        e.commit();
    }

    /** Starts the launcher activity of the manifest, animations off unless a test says otherwise. */
    static Table launch() {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // setup runs the activity through creation to resume; the short idle then lets posted work
        // and first frames run.
        Table t = new Table(Robolectric.buildActivity(GinRummy.class, intent).setup());
        t.idle(50);
        return t;
    }

    void close() {
        // Runs the remaining lifecycle steps in order.
        controller.pause().stop().destroy();
    }

    void idle(long ms) {
        // Runs at least once and for at least ms of real time: each pass runs what the main looper
        // has queued, then sleeps 10 ms so other threads advance.
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interruption is rethrown unchecked, so callers need not declare it.
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    void waitFor(String what, BooleanSupplier condition) {
        // Checks the condition under the lock for up to 30 seconds, idling 20 ms between checks;
        // the assertion fails the test on timeout.
        long end = System.currentTimeMillis() + 30000;
        while (!locked(condition)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle(20);
        }
    }

    boolean locked(BooleanSupplier condition) {
        synchronized (main) {
            return condition.getAsBoolean();
        }
    }

    int engineState() {
        synchronized (main) {
            return main.engine.getState();
        }
    }

    /** Waits until the animations are over and the player is to move (or the loop is idle). */
    void settle() {
        // Waits while the view's state is 4, then idles a little longer for the last frame.
        waitFor("the table to settle", () -> view.state != 4);
        idle(30);
    }

    void touch(int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        // Events go straight to Main's dispatchTouchEvent, so coordinates are in Main's own space;
        // each event is recycled after dispatch.
        main.dispatchTouchEvent(e);
        e.recycle();
    }

    void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idle(10);
    }

    static int centerX(DrawBitmap b) {
        // Position plus start offset plus half the size: posX 100, startX 20 and width 60 give
        // 150.
        return b.getPosX() + b.getStartX() + b.getWidth() / 2;
    }

    static int centerY(DrawBitmap b) {
        return b.getPosY() + b.getStartY() + b.getHeight() / 2;
    }

    /** Taps the left edge of a hand slot, the part a later card does not cover. */
    void tapHand(int index) {
        DrawBitmap b = view.bmpAreaHand1[index];
        tap(b.getPosX() + 2, centerY(b));
    }

    void tap(DrawBitmap b) {
        tap(centerX(b), centerY(b));
    }

    void drag(DrawBitmap from, int toX, int toY) {
        touch(MotionEvent.ACTION_DOWN, from.getPosX() + 2, centerY(from));
        // The move goes through the midpoint, so the view sees a drag in progress before the
        // release at the target.
        touch(MotionEvent.ACTION_MOVE, (from.getPosX() + toX) / 2, (centerY(from) + toY) / 2);
        touch(MotionEvent.ACTION_UP, toX, toY);
        idle(10);
    }

    /** The newest dialog this table's activity shows, or null. */
    AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The shown-dialog list is global, so the search walks from the newest back and skips
        // dialogs that are hidden or belong to another activity.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && d.isShowing() && ownedBy(d.getContext())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    boolean ownedBy(Context c) {
        // Unwraps ContextWrappers, such as a dialog's themed context, until it reaches this
        // activity or a context that is not a wrapper.
        while (c instanceof ContextWrapper && c != activity) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c == activity;
    }

    void press(int button) {
        AlertDialog d = dialog();
        assertTrue("no dialog", d != null);
        d.getButton(button).performClick();
        idle(30);
    }

    String status() {
        return ((TextView) activity.findViewById(R.id.title_right_text)).getText().toString();
    }

    String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Deals (or cuts) as the player, then waits for the first turn. */
    void deal() {
        settle();
        synchronized (main) {
            tap(view.bmpAreaBtn1);
        }
        // Done once the engine has reached STATE_ELDER_FIRST or a later state and the view has
        // left state 4.
        waitFor("the deal", () -> main.engine.getState() >= GameEngine.STATE_ELDER_FIRST && view.state != 4);
    }

    /**
     * Makes the player's next move when it is the player's turn: pass the first upcard, draw from
     * the pile, knock when allowed or discard the card the engine leaves unmelded, lay melds, accept
     * the score. Answers the score dialogs with their positive button.
     * @return false when nothing was to be done by the player
     */
    boolean playerMove() {
        AlertDialog d = dialog();
        if (d != null) {
            // A shown dialog is answered before anything else and counts as the move.
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            return true;
        }
        synchronized (main) {
            int es = main.engine.getState();
            // No move while the view is in state 4 or 0.
            if (view.state == 4 || view.state == 0) {
                return false;
            }
            // With no game under way and no deal started, button 1 starts one.
            if (es == GameEngine.STATE_NONE && !main.engine.isInitDeal()) {
                tap(view.bmpAreaBtn1);
                return true;
            }
            // Every other move waits for player 1's turn with the view in state 6.
            if (main.engine.getTurn() != GameEngine.PLAYER1 || view.state != 6) {
                return false;
            }
            // In these states button 1 passes the first upcard, confirms the melds or accepts the
            // score.
            if (es == GameEngine.STATE_ELDER_FIRST || es == GameEngine.STATE_YOUNGER_FIRST || es == GameEngine.STATE_MELD || es == GameEngine.STATE_SHOW_SCORE) {
                tap(view.bmpAreaBtn1);
            } else if (es == GameEngine.STATE_DRAW) {
                tap(view.bmpAreaPile);
            } else if (es == GameEngine.STATE_DISCARD) {
                if (main.engine.checkKnocking()) {
                    tap(view.bmpAreaBtn1);
                } else {
                    // The card the view excludes is kept back from the search; the last slot
                    // marked -1 is the one thrown, and slot 0 is used when none is marked.
                    int[] meld = main.engine.searchMeld(main.engine.layout.hand1, true, view.getExceptCard());
                    int index = 0;
                    for (int i = 0; i < meld.length; i++) {
                        if (meld[i] == -1) {
                            index = i;
                        }
                    }
                    tapHand(index);
                    // Tapping selects the card, then tapping the discard area throws it.
                    tap(view.bmpAreaDiscard);
                }
            } else {
                return false;
            }
            return true;
        }
    }

    /** Plays as the player until the condition holds. */
    void playUntil(String what, BooleanSupplier condition) {
        // Allows two minutes of real time; each round makes at most one move, then idles 20 ms.
        long end = System.currentTimeMillis() + 120000;
        while (!locked(condition)) {
            assertTrue("timed out playing until " + what, System.currentTimeMillis() < end);
            playerMove();
            idle(20);
        }
    }

    /** What the player sees: the window (title bar included) with the table drawn in. */
    Bitmap picture() {
        View root = activity.getWindow().getDecorView();
        // Draws the window's view tree into an ARGB bitmap the size of the decor view, then draws
        // Main's frame bitmap on top at Main's offset in the window.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        root.draw(c);
        int[] loc = new int[2];
        main.getLocationInWindow(loc);
        // The frame is read while holding the surface holder's monitor, so the copy never overlaps
        // code synchronized on the same holder.
        synchronized (main.getHolder()) {
            c.drawBitmap(main.frame, loc[0], loc[1], null);
        }
        return b;
    }
}
