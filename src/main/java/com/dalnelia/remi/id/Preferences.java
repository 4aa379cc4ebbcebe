/*
 * Runs the settings screen of a card game: it loads a preference hierarchy from XML and attaches a
 * validator to each free-text and list field. It keeps every summary line in step with the stored
 * values by rebuilding all of them whenever shared preferences change. The same rebuild enables or
 * disables dependent fields and shows win statistics for the chosen opponent and level. A
 * confirmed reset writes default values from string resources back into every preference. Each
 * default and each numeric bound lives in a string resource and is parsed when needed.
 */
package com.dalnelia.remi.id;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListView;

public class Preferences extends PreferenceActivity 
	implements OnSharedPreferenceChangeListener
{
	/**
	 * Statistics source for the total and wins rows. It is created in onCreate before the first
	 * setSummary, and setSummary reloads it on every pass so the figures follow the current
	 * opponent and level.
	 */
	GameStats stats;
	
	/**
	 * Sets up the screen in three steps: inflate the XML, bind the validators, then fill every
	 * summary. A listener returning false makes the framework discard the user's edit, so the
	 * validators are what keep stored text parseable for the code that later calls
	 * Integer.parseInt on it.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // Every findPreference cast below depends on this resource holding a preference of the
        // matching type under each key.
        addPreferencesFromResource(R.xml.preferences);        
        
        // Both name fields use changeValue with num false, so any text that is not blank after
        // trimming is accepted. For example, "Ann" passes and "   " is rejected.
        EditTextPreference playerName = (EditTextPreference)
        	this.getPreferenceScreen().findPreference("player_name");
		playerName.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return changeValue(preference, newValue, false, false);
			}
		});
		EditTextPreference aiName = (EditTextPreference)
			this.getPreferenceScreen().findPreference("ai_name");
		aiName.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return changeValue(preference, newValue, false, false);
			}
		});
		
		// The colour list's listener does not validate anything. It only switches the RGB fields
		// on or off and may fill them from a preset, and it always accepts the new entry.
		ListPreference bgColor = (ListPreference)
			this.getPreferenceScreen().findPreference("bg_color");
		bgColor.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return setBackgroundColor(String.valueOf(newValue));
			}
		}); 
        // Each RGB channel must be a whole number inside the bounds held in its own min and max
        // string resources. The range check reads those bounds at edit time.
        EditTextPreference bgColorRed = (EditTextPreference)
			this.getPreferenceScreen().findPreference("bg_color_red");
        bgColorRed.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return changeValueRange(preference, newValue, 
					R.string.pd_bg_color_red_min, R.string.pd_bg_color_red_max);
			}
		});
        EditTextPreference bgColorGreen = (EditTextPreference)
			this.getPreferenceScreen().findPreference("bg_color_green");
        bgColorGreen.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return changeValueRange(preference, newValue, 
					R.string.pd_bg_color_green_min, R.string.pd_bg_color_green_max);
			}
		});
        EditTextPreference bgColorBlue = (EditTextPreference)
			this.getPreferenceScreen().findPreference("bg_color_blue");
        bgColorBlue.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return changeValueRange(preference, newValue, 
					R.string.pd_bg_color_blue_min, R.string.pd_bg_color_blue_max);
			}
		});
		
        EditTextPreference soundVolume = (EditTextPreference)
        	this.getPreferenceScreen().findPreference("sound_volume");
        soundVolume.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return changeValueRange(preference, newValue, 
					R.string.pd_sound_volume_min, R.string.pd_sound_volume_max);
			}
		});
		// Score and bonus fields call changeValue with num and zero both true. A value is accepted
		// when it is a non-negative integer with no leading zero, so "0" and "25" pass while "025"
		// and "-3" do not.
		EditTextPreference targetScore = (EditTextPreference)
			this.getPreferenceScreen().findPreference("target_score");
		targetScore.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return changeValue(preference, newValue, true, true);
			}
		});
		EditTextPreference ginBonus = (EditTextPreference)
			this.getPreferenceScreen().findPreference("gin_bonus");
		ginBonus.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return changeValue(preference, newValue, true, true);
			}
		});
		EditTextPreference undercutBonus = (EditTextPreference)
			this.getPreferenceScreen().findPreference("undercut_bonus");
		undercutBonus.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return changeValue(preference, newValue, true, true);
			}
		});
		EditTextPreference gameBonus = (EditTextPreference)
			this.getPreferenceScreen().findPreference("game_bonus");
		gameBonus.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return changeValue(preference, newValue, true, true);
			}
		});
		EditTextPreference boxBonus = (EditTextPreference)
			this.getPreferenceScreen().findPreference("box_bonus");
		boxBonus.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return changeValue(preference, newValue, true, true);
			}
		});
		EditTextPreference bigGinBonus = (EditTextPreference)
			this.getPreferenceScreen().findPreference("big_gin_bonus");
		bigGinBonus.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return changeValue(preference, newValue, true, true);
			}
		});
        
		EditTextPreference zoomWidth = (EditTextPreference)
			this.getPreferenceScreen().findPreference("zoom_width");
		zoomWidth.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return changeValueRange(preference, newValue, 
					R.string.pd_zoom_min, R.string.pd_zoom_max);
			}
		});
		EditTextPreference zoomHeight = (EditTextPreference)
			this.getPreferenceScreen().findPreference("zoom_height");
		zoomHeight.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return changeValueRange(preference, newValue, 
					R.string.pd_zoom_min, R.string.pd_zoom_max);
			}
		});
		// The port uses the same rule as the bonus fields, so zero is allowed and there is no
		// upper bound.
		EditTextPreference port = (EditTextPreference)
			this.getPreferenceScreen().findPreference("port");
		port.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return changeValue(preference, newValue, true, true);
			}
		});

		// This must come before setSummary, because setSummary calls stats.load() at once.
		stats = new GameStats(this);

		setSummary();

		// A result of RESULT_OK with an empty intent is set during creation, so an activity that
		// started this screen for a result gets OK when the user leaves, whatever was changed.
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
	}
	/**
	 * Handles a click on a nested screen, which the framework shows in its own dialog. When that
	 * dialog closes, all summaries are rebuilt, so parent rows such as pre_player_name show values
	 * edited inside it. The method returns true and never reads the click result.
	 */
	boolean preferenceClick(Preference preference)
	{
		PreferenceScreen screenPref = (PreferenceScreen)preference;
		Dialog dialog = screenPref.getDialog();
		// The listener is attached to the dialog object currently held by the nested screen. It
		// covers that dialog only, and a later click sets it again.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				Preferences.this.setSummary();
			}
		});
		return true;
	}
	/**
	 * Any key change, whether made by a user edit or by resetSettings, triggers a full summary
	 * rebuild instead of an update to the one row. This only fires between onResume and onPause.
	 */
	public void onSharedPreferenceChanged(
		SharedPreferences sharedPreferences, String key)
	{
		setSummary();
	}
	/**
	 * The "reset" key asks before resetting, a nested screen gets its dismiss listener, and true
	 * is returned for every preference.
	 */
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, 
		Preference preference)
	{
		if (preference.getKey().equals("reset"))
		{
			// The confirmation cannot be dismissed with the back button because it is not
			// cancelable. Yes runs resetSettings, and No leaves everything unchanged.
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.p_reset)
			.setMessage(R.string.msg_reset)
			.setCancelable(false)
			.setPositiveButton(R.string.str_yes, 
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					resetSettings();
				}
			}).setNegativeButton(R.string.str_no, 
				new DialogInterface.OnClickListener() {
				// The handler is empty on purpose. The dialog closes itself after the button
				// press, which is all No has to do.
				public void onClick(DialogInterface dialog, int which)
				{
				}
			}).show();
		}
		else if (preference instanceof PreferenceScreen)
		{
			preferenceClick(preference);
		}
		
		return true;
	}
	/**
	 * The change listener is registered here and removed in onPause, so summaries only refresh
	 * while the screen is in the foreground. onCreate fills them once before the first resume.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		getPreferenceScreen().getSharedPreferences().
		registerOnSharedPreferenceChangeListener(this);
	}
	/**
	 * This must stay paired with onResume. Otherwise the shared preferences would keep calling
	 * into a paused activity.
	 */
	@Override
    protected void onPause()
    {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().
        unregisterOnSharedPreferenceChangeListener(this);
    }
    /**
     * Rebuilds every summary from the current stored values. List rows show their display entry,
     * text rows show their text, and check boxes pick an enable or disable string. Parent screens
     * copy a child value so it is visible without opening them. The method then calls
     * setBackgroundColor, setSound and setZoom to re-apply which dependent fields are editable,
     * fills in the statistics, and redraws the list.
     */
    void setSummary()
	{
		stats.load();

		ListPreference opponent = (ListPreference)
			this.getPreferenceScreen().findPreference("opponent");
		// getEntry returns the human-readable label of the chosen value, not the stored value.
		opponent.setSummary(opponent.getEntry());
		ListPreference aiLevel = (ListPreference)
			this.getPreferenceScreen().findPreference("ai_level");
		aiLevel.setSummary(aiLevel.getEntry());

        EditTextPreference playerName = (EditTextPreference)
        	this.getPreferenceScreen().findPreference("player_name");
		playerName.setSummary(playerName.getText());
		EditTextPreference aiName = (EditTextPreference)
			this.getPreferenceScreen().findPreference("ai_name");
		aiName.setSummary(aiName.getText());

		// The parent screen row shows the player name taken from the child field above, so the
		// name can be seen without opening that screen.
		PreferenceScreen prePlayerName = (PreferenceScreen)
			this.getPreferenceScreen().findPreference("pre_player_name");
		prePlayerName.setSummary(playerName.getText());

		ListPreference firstDealer = (ListPreference)
			this.getPreferenceScreen().findPreference("first_dealer");
		firstDealer.setSummary(firstDealer.getEntry());
		ListPreference firstUpcard = (ListPreference)
			this.getPreferenceScreen().findPreference("first_upcard");
		firstUpcard.setSummary(firstUpcard.getEntry());
		// The firstUpcard variable is reused here for the taken_upcard list. It refers to a
		// different preference from this line on.
		firstUpcard = (ListPreference)
			this.getPreferenceScreen().findPreference("taken_upcard");
		firstUpcard.setSummary(firstUpcard.getEntry());
		EditTextPreference targetScore = (EditTextPreference)
			this.getPreferenceScreen().findPreference("target_score");
		targetScore.setSummary(targetScore.getText());
		EditTextPreference ginBonus = (EditTextPreference)
			this.getPreferenceScreen().findPreference("gin_bonus");
		ginBonus.setSummary(ginBonus.getText());
		EditTextPreference undercutBonus = (EditTextPreference)
			this.getPreferenceScreen().findPreference("undercut_bonus");
		undercutBonus.setSummary(undercutBonus.getText());
		EditTextPreference gameBonus = (EditTextPreference)
			this.getPreferenceScreen().findPreference("game_bonus");
		gameBonus.setSummary(gameBonus.getText());
		EditTextPreference boxBonus = (EditTextPreference)
			this.getPreferenceScreen().findPreference("box_bonus");
		boxBonus.setSummary(boxBonus.getText());
		EditTextPreference bigGinBonus = (EditTextPreference)
			this.getPreferenceScreen().findPreference("big_gin_bonus");
		bigGinBonus.setSummary(bigGinBonus.getText());
		ListPreference shutoutBonus = (ListPreference)
			this.getPreferenceScreen().findPreference("shutout_bonus");
		shutoutBonus.setSummary(shutoutBonus.getEntry());
        CheckBoxPreference oklahoma = (CheckBoxPreference)
        	this.getPreferenceScreen().findPreference("oklahoma");
		if (oklahoma.isChecked())
			oklahoma.setSummary(getResources().getString(R.string.p_oklahoma_enable));
		else
			oklahoma.setSummary(getResources().getString(R.string.p_oklahoma_disable));
		CheckBoxPreference oklahomaSpade = (CheckBoxPreference)
			this.getPreferenceScreen().findPreference("oklahoma_spade");
		if (oklahomaSpade.isChecked())
			oklahomaSpade.setSummary(getResources().getString(R.string.p_oklahoma_spade_enable));
		else
			oklahomaSpade.setSummary(getResources().getString(R.string.p_oklahoma_spade_disable));
		CheckBoxPreference automeld = (CheckBoxPreference)
			this.getPreferenceScreen().findPreference("automeld");
		if (automeld.isChecked())
			automeld.setSummary(getResources().getString(R.string.p_automeld_enable));
		else
			automeld.setSummary(getResources().getString(R.string.p_automeld_disable));
		ListPreference autosort = (ListPreference)
			this.getPreferenceScreen().findPreference("autosort");
		autosort.setSummary(autosort.getEntry());
		ListPreference animation = (ListPreference)
			this.getPreferenceScreen().findPreference("animation");
		animation.setSummary(animation.getEntry());

		ListPreference bgColor = (ListPreference)
			this.getPreferenceScreen().findPreference("bg_color");
		bgColor.setSummary(bgColor.getEntry());
		EditTextPreference bgColorRed = (EditTextPreference)
			this.getPreferenceScreen().findPreference("bg_color_red");
		bgColorRed.setSummary(bgColorRed.getText());
		EditTextPreference bgColorGreen = (EditTextPreference)
			this.getPreferenceScreen().findPreference("bg_color_green");
		bgColorGreen.setSummary(bgColorGreen.getText());
		EditTextPreference bgColorBlue = (EditTextPreference)
			this.getPreferenceScreen().findPreference("bg_color_blue");
		bgColorBlue.setSummary(bgColorBlue.getText());
		PreferenceScreen preBackground = (PreferenceScreen)
			this.getPreferenceScreen().findPreference("pre_bg");
		// The background screen and the graphics screen (further down) both show the colour entry
		// as their summary.
		preBackground.setSummary(bgColor.getEntry());
		// The stored value is passed in, so inside setBackgroundColor the index equals the current
		// value. The RGB texts stay untouched and only their enabled state is set.
		setBackgroundColor(bgColor.getValue());

		CheckBoxPreference buttons = (CheckBoxPreference)
			this.getPreferenceScreen().findPreference("buttons");
		if (buttons.isChecked())
			buttons.setSummary(getResources().getString(R.string.p_buttons_show));
		else
			buttons.setSummary(getResources().getString(R.string.p_buttons_hide));
		CheckBoxPreference buttonArea = (CheckBoxPreference)
			this.getPreferenceScreen().findPreference("button_area");
		if (buttonArea.isChecked())
			buttonArea.setSummary(getResources().getString(R.string.p_button_area_enable));
		else
			buttonArea.setSummary(getResources().getString(R.string.p_button_area_disable));
		PreferenceScreen preGraphics = (PreferenceScreen)
			this.getPreferenceScreen().findPreference("pre_graphics");
		preGraphics.setSummary(bgColor.getEntry());

        CheckBoxPreference confirm = (CheckBoxPreference)
        	this.getPreferenceScreen().findPreference("confirm");
		if (confirm.isChecked())
			confirm.setSummary(getResources().getString(R.string.p_confirm_enable));
		else
			confirm.setSummary(getResources().getString(R.string.p_confirm_disable));
		ListPreference control = (ListPreference)
			this.getPreferenceScreen().findPreference("control");
		control.setSummary(control.getEntry());
		ListPreference cardBack = (ListPreference)
			this.getPreferenceScreen().findPreference("card_back");
		cardBack.setSummary(cardBack.getEntry());
		ListPreference cardFace = (ListPreference)
			this.getPreferenceScreen().findPreference("card_face");
		cardFace.setSummary(cardFace.getEntry());
		CheckBoxPreference save = (CheckBoxPreference)
			this.getPreferenceScreen().findPreference("save");
		if (save.isChecked())
			save.setSummary(getResources().getString(R.string.p_save_enable));
		else
			save.setSummary(getResources().getString(R.string.p_save_disable));
		ListPreference screen = (ListPreference)
			this.getPreferenceScreen().findPreference("screen_orientation");
		screen.setSummary(screen.getEntry());
		CheckBoxPreference sound = (CheckBoxPreference)
			this.getPreferenceScreen().findPreference("sound");
		if (sound.isChecked())
			sound.setSummary(getResources().getString(R.string.p_sound_enable));
		else
			sound.setSummary(getResources().getString(R.string.p_sound_disable));
		EditTextPreference soundVolume = (EditTextPreference)
			this.getPreferenceScreen().findPreference("sound_volume");
		// Volume and zoom values are stored as plain numbers, and the percent sign is added only
		// for display. For example, stored "80" is shown as "80%".
		soundVolume.setSummary(soundVolume.getText() + "%");
		PreferenceScreen preSound = (PreferenceScreen)
			this.getPreferenceScreen().findPreference("pre_sound");
		// The sound screen row repeats the check box state, not the volume.
		if (sound.isChecked())
			preSound.setSummary(getResources().getString(R.string.p_sound_enable));
		else
			preSound.setSummary(getResources().getString(R.string.p_sound_disable));
		// The volume field is editable only while sound is on.
		setSound(sound.isChecked());
		ListPreference zoom = (ListPreference)
			this.getPreferenceScreen().findPreference("zoom");
		zoom.setSummary(zoom.getEntry());
		EditTextPreference zoomWidth = (EditTextPreference)
			this.getPreferenceScreen().findPreference("zoom_width");
		zoomWidth.setSummary(zoomWidth.getText() + "%");
		EditTextPreference zoomHeight = (EditTextPreference)
			this.getPreferenceScreen().findPreference("zoom_height");
		zoomHeight.setSummary(zoomHeight.getText() + "%");
		PreferenceScreen preZoom = (PreferenceScreen)
			this.getPreferenceScreen().findPreference("pre_zoom");
		preZoom.setSummary(zoom.getEntry());
		// Width and height are editable only for the custom zoom mode.
		setZoom(zoom.getValue());

		CheckBoxPreference bluetooth = (CheckBoxPreference)
			this.getPreferenceScreen().findPreference("turning_on");
		if (bluetooth.isChecked())
			bluetooth.setSummary(
				getResources().getString(R.string.p_turning_on_enable));
		else
			bluetooth.setSummary(
				getResources().getString(R.string.p_turning_on_disable));
		ListPreference discoverable = (ListPreference)
			this.getPreferenceScreen().findPreference("discoverable");
		discoverable.setSummary(discoverable.getEntry());
		EditTextPreference port = (EditTextPreference)
			this.getPreferenceScreen().findPreference("port");
		port.setSummary(port.getText());

		// Both values are stored as strings and parsed to int here. Together they choose the
		// statistics row through stats.getPlayerID.
		int oppID = getIntegerPreference("opponent", R.string.pd_opponent);
		int levelID = getIntegerPreference("ai_level", R.string.pd_ai_level);
		int playerID = stats.getPlayerID(oppID, levelID);
		String summary = String.valueOf(stats.getTotal(playerID));
		PreferenceScreen preTotal = (PreferenceScreen)
			this.getPreferenceScreen().findPreference("player_total");
		preTotal.setSummary(summary);
		// The wins summary joins the count and the rate. For example, 12 wins at a rate of 40
		// gives "12 (40%)".
		summary = String.valueOf(stats.getWins(playerID)) +
			" (" + stats.getWinsRate(playerID) + "%)";
		PreferenceScreen preWins = (PreferenceScreen)
        	this.getPreferenceScreen().findPreference("player_wins");
		preWins.setSummary(summary);

		// Invalidating the views forces the visible rows to redraw with the new summaries.
		ListView listView = this.getListView(); 
		listView.invalidateViews();
	}
	/**
	 * Reads a preference stored as a string and returns it as an int. When the key is absent, the
	 * string resource is the default. A stored value that is not a valid integer makes parseInt
	 * throw NumberFormatException to the caller.
	 */
	int getIntegerPreference(String val, int id)
	{
		String defValue = getResources().getString(id);
		SharedPreferences settings =
			PreferenceManager.getDefaultSharedPreferences(this);
		val = settings.getString(val, defValue);
		return Integer.parseInt(val);
	}
	/**
	 * Validator for text fields. It returns true only when the new text is not blank; when num is
	 * set, the text must also parse as an int with no leading zero, must not be negative, and may
	 * be zero only if zero is true. Surrounding spaces make parsing fail, so " 5" is rejected even
	 * though it is not blank.
	 */
	boolean changeValue(Preference preference, Object newValue, 
		boolean num, boolean zero)
	{
		boolean result = false;
		String val = newValue.toString();
		if (val != null)
		{
			if (!val.trim().equals(""))
			{
				if (num)
				{
					// This catches leading zeros such as "07" or "00", while a single "0" still
					// reaches the zero check. Negative input starts with "-", so it passes this
					// test and is rejected below instead.
					if ((val.length() >= 2) && (val.startsWith("0")))
						return false;
					try
					{
						// Text that is not a number, or a number too large for an int such as
						// "99999999999", throws. It is handled as a rejection.
						int n = Integer.parseInt(val);
						if (n < 0)
							return false;
						// Only the name fields pass zero as false, and they skip this block
						// because num is false. So every numeric field shown here accepts zero.
						if (!zero && n == 0)
							return false;
					}
					catch (NumberFormatException e)
					{
						return false;
					}
				}
				result = true;
			}
		}
		return result;
	}
	/**
	 * Applies a background colour choice, given as the string form of the list value. The custom
	 * choice unlocks the three RGB fields. Any preset locks them, and if the preset differs from
	 * the stored value, it first copies that preset's channels into the fields. It returns true,
	 * so the list accepts every entry.
	 */
	boolean setBackgroundColor(String value)
	{
		int index = Integer.parseInt(value);
		EditTextPreference editRed = (EditTextPreference)
			this.getPreferenceScreen().findPreference("bg_color_red");
		EditTextPreference editGreen = (EditTextPreference)
			this.getPreferenceScreen().findPreference("bg_color_green");
		EditTextPreference editBlue = (EditTextPreference)
			this.getPreferenceScreen().findPreference("bg_color_blue");
        // A value that cannot be parsed as an int would already have thrown at the parseInt above.
        // Here only the custom constant unlocks editing.
        if (index == GameSettings.BACKGROUND_CUSTOM)
        {
        	editRed.setEnabled(true);
    		editGreen.setEnabled(true);
    		editBlue.setEnabled(true);
        }
        else
		{
        	ListPreference bgColor = (ListPreference)
				this.getPreferenceScreen().findPreference("bg_color");
        	// When this runs from the change listener, the list still holds the old value, because
        	// the framework stores the new one only after the listener accepts it. Example: stored
        	// 1, picked 2 gives index 2 and i 1, so the fields are refilled. When called from
        	// setSummary, both are equal and nothing is overwritten.
        	int i = Integer.parseInt(bgColor.getValue());
        	if (index != i)
        	{
        		// setText stores each channel, and while the change listener is registered each
        		// store triggers onSharedPreferenceChanged and another summary rebuild.
        		int red = BackgroundColor.getRed(index);
        		int green = BackgroundColor.getGreen(index);
        		int blue = BackgroundColor.getBlue(index);
        		editRed.setText(String.valueOf(red));
        		editGreen.setText(String.valueOf(green));
        		editBlue.setText(String.valueOf(blue));
        	}
			// The fields stay locked for every preset, so the RGB values only change by way of the
			// preset table or the reset.
			editRed.setEnabled(false);
			editGreen.setEnabled(false);
			editBlue.setEnabled(false);
		}
		return true;
	}
	/**
	 * Validator for bounded numeric fields. The text must not be blank, must have no leading zero,
	 * and must parse as an int that lies within the min and max read from the two string
	 * resources, both ends included. For example, with bounds 0 and 100, "100" passes while "101"
	 * and "050" fail.
	 */
	boolean changeValueRange(Preference preference, Object newValue, 
		int minID, int maxID)
	{
		boolean result = false;
		String val = newValue.toString();
		if (val != null)
		{
			if (!val.trim().equals(""))
			{
				// This is the same leading-zero rule as changeValue: "0" alone passes, while "00"
				// and "05" fail. Negative numbers get past this check and are caught only if min
				// is not negative.
				if ((val.length() >= 2) && (val.startsWith("0")))
					return false;
				int n;
				try
				{
					n = Integer.parseInt(val);
				}
				catch (NumberFormatException e)
				{
					return false;
				}
				// The bounds are parsed from resources on each call, and max is read only after
				// the lower bound holds. Each resource must hold an int, or parseInt throws.
				int min = Integer.parseInt(
					getResources().getString(minID));
				if (min <= n)
				{
					int max = Integer.parseInt(
						getResources().getString(maxID));
					if (max >= n)
						result = true;
				}
			}
		}
		return result;
	}
	/**
	 * Enables the volume field when value is true and disables it otherwise. The return value is
	 * always true, and setSummary ignores it.
	 */
	boolean setSound(boolean value)
	{
		EditTextPreference soundVolume = (EditTextPreference)
    		this.getPreferenceScreen().findPreference("sound_volume");
    	if (value == true)
    		soundVolume.setEnabled(true);
    	else
			soundVolume.setEnabled(false);
		return true;
	}
	/**
	 * Sets the enabled state of the zoom width and height fields from the stored zoom mode. Only
	 * the custom mode enables them; disable and stretch lock them. Any other value leaves their
	 * current state unchanged. It always returns true.
	 */
	boolean setZoom(String value)
	{
		EditTextPreference zoomWidth = (EditTextPreference)
			this.getPreferenceScreen().findPreference("zoom_width");
		EditTextPreference zoomHeight = (EditTextPreference)
			this.getPreferenceScreen().findPreference("zoom_height");
		// The value is the string form of a list entry, so each constant is turned into a string
		// before the comparison.
		if (value.equals(String.valueOf(GameSettings.ZOOM_DISABLE)))
		{
			zoomWidth.setEnabled(false);
			zoomHeight.setEnabled(false);
		}
		else if (value.equals(String.valueOf(GameSettings.ZOOM_STRETCH)))
		{
			zoomWidth.setEnabled(false);
			zoomHeight.setEnabled(false);
		}
		else if (value.equals(String.valueOf(GameSettings.ZOOM_CUSTOM)))
		{
			zoomWidth.setEnabled(true);
			zoomHeight.setEnabled(true);
		}
		return true;
	}
	/**
	 * Writes the default from each pd_ string resource back into every preference. These setters
	 * store the values directly without going through the change listeners, so the validators do
	 * not check the defaults. Each stored change fires onSharedPreferenceChanged, which rebuilds
	 * the summaries many times during one reset.
	 */
	void resetSettings()
	{
		ListPreference opponent = (ListPreference)
			this.getPreferenceScreen().findPreference("opponent");
		opponent.setValue(getDefaultStringValue(R.string.pd_opponent));
		ListPreference aiLevel = (ListPreference)
			this.getPreferenceScreen().findPreference("ai_level");
		aiLevel.setValue(getDefaultStringValue(R.string.pd_ai_level));

        EditTextPreference playerName = (EditTextPreference)
        	this.getPreferenceScreen().findPreference("player_name");
		// The name defaults come from resources, so they do not have to pass changeValue's
		// non-blank rule.
		playerName.setText(getDefaultStringValue(R.string.pd_player_name));
		EditTextPreference aiName = (EditTextPreference)
			this.getPreferenceScreen().findPreference("ai_name");
		aiName.setText(getDefaultStringValue(R.string.pd_ai_name));

		ListPreference firstDealer = (ListPreference)
			this.getPreferenceScreen().findPreference("first_dealer");
		firstDealer.setValue(getDefaultStringValue(R.string.pd_first_dealer));
		ListPreference firstUpcard = (ListPreference)
			this.getPreferenceScreen().findPreference("first_upcard");
		firstUpcard.setValue(getDefaultStringValue(R.string.pd_first_upcard));
		firstUpcard = (ListPreference)
			this.getPreferenceScreen().findPreference("taken_upcard");
		firstUpcard.setValue(getDefaultStringValue(R.string.pd_taken_upcard));
		EditTextPreference targetScore = (EditTextPreference)
			this.getPreferenceScreen().findPreference("target_score");
		targetScore.setText(getDefaultStringValue(R.string.pd_target_score));
		EditTextPreference ginBonus = (EditTextPreference)
			this.getPreferenceScreen().findPreference("gin_bonus");
		ginBonus.setText(getDefaultStringValue(R.string.pd_gin_bonus));
		EditTextPreference undercutBonus = (EditTextPreference)
			this.getPreferenceScreen().findPreference("undercut_bonus");
		undercutBonus.setText(getDefaultStringValue(R.string.pd_undercut_bonus));
		EditTextPreference gameBonus = (EditTextPreference)
			this.getPreferenceScreen().findPreference("game_bonus");
		gameBonus.setText(getDefaultStringValue(R.string.pd_game_bonus));
		EditTextPreference boxBonus = (EditTextPreference)
			this.getPreferenceScreen().findPreference("box_bonus");
		boxBonus.setText(getDefaultStringValue(R.string.pd_box_bonus));
		EditTextPreference bigGinBonus = (EditTextPreference)
			this.getPreferenceScreen().findPreference("big_gin_bonus");
		bigGinBonus.setText(getDefaultStringValue(R.string.pd_big_gin_bonus));
		ListPreference shutoutBonus = (ListPreference)
			this.getPreferenceScreen().findPreference("shutout_bonus");
		shutoutBonus.setValue(getDefaultStringValue(R.string.pd_shutout_bonus));
        CheckBoxPreference oklahoma = (CheckBoxPreference)
        	this.getPreferenceScreen().findPreference("oklahoma");
        oklahoma.setChecked(getDefaultBooleanValue(R.string.pd_oklahoma));
        CheckBoxPreference oklahomaSpade = (CheckBoxPreference)
			this.getPreferenceScreen().findPreference("oklahoma_spade");
        oklahomaSpade.setChecked(getDefaultBooleanValue(R.string.pd_oklahoma_spade));
        CheckBoxPreference automeld = (CheckBoxPreference)
			this.getPreferenceScreen().findPreference("automeld");
        automeld.setChecked(getDefaultBooleanValue(R.string.pd_automeld));
		ListPreference autosort = (ListPreference)
			this.getPreferenceScreen().findPreference("autosort");
		autosort.setValue(getDefaultStringValue(R.string.pd_autosort));
		ListPreference animation = (ListPreference)
			this.getPreferenceScreen().findPreference("animation");
		animation.setValue(getDefaultStringValue(R.string.pd_animation));

		ListPreference bgColor = (ListPreference)
			this.getPreferenceScreen().findPreference("bg_color");
		// The colour list is reset before the RGB fields, so the RGB defaults below are the final
		// channel values. They are not refilled from the preset table.
		bgColor.setValue(getDefaultStringValue(R.string.pd_bg_color));
		EditTextPreference bgColorRed = (EditTextPreference)
			this.getPreferenceScreen().findPreference("bg_color_red");
		bgColorRed.setText(getDefaultStringValue(R.string.pd_bg_color_red));
		EditTextPreference bgColorGreen = (EditTextPreference)
			this.getPreferenceScreen().findPreference("bg_color_green");
		bgColorGreen.setText(getDefaultStringValue(R.string.pd_bg_color_green));
		EditTextPreference bgColorBlue = (EditTextPreference)
			this.getPreferenceScreen().findPreference("bg_color_blue");
		bgColorBlue.setText(getDefaultStringValue(R.string.pd_bg_color_blue));

        CheckBoxPreference buttons = (CheckBoxPreference)
	    	this.getPreferenceScreen().findPreference("buttons");
	    buttons.setChecked(getDefaultBooleanValue(R.string.pd_buttons));
	    CheckBoxPreference buttonArea = (CheckBoxPreference)
        	this.getPreferenceScreen().findPreference("button_area");
        buttonArea.setChecked(getDefaultBooleanValue(R.string.pd_button_area));

        CheckBoxPreference confirm = (CheckBoxPreference)
        	this.getPreferenceScreen().findPreference("confirm");
        confirm.setChecked(getDefaultBooleanValue(R.string.pd_confirm));
		ListPreference control = (ListPreference)
			this.getPreferenceScreen().findPreference("control");
		control.setValue(getDefaultStringValue(R.string.pd_control));
		ListPreference cardBack = (ListPreference)
			this.getPreferenceScreen().findPreference("card_back");
		cardBack.setValue(getDefaultStringValue(R.string.pd_card_back));
		ListPreference cardFace = (ListPreference)
			this.getPreferenceScreen().findPreference("card_face");
		cardFace.setValue(getDefaultStringValue(R.string.pd_card_face));
		CheckBoxPreference save = (CheckBoxPreference)
			this.getPreferenceScreen().findPreference("save");
		save.setChecked(getDefaultBooleanValue(R.string.pd_save));
		ListPreference screen = (ListPreference)
			this.getPreferenceScreen().findPreference("screen_orientation");
		screen.setValue(getDefaultStringValue(R.string.pd_screen_orientation));
		CheckBoxPreference sound = (CheckBoxPreference)
			this.getPreferenceScreen().findPreference("sound");
		// The sound check box is reset before the volume. The rebuild it triggers disables or
		// enables the volume field according to the default.
		sound.setChecked(getDefaultBooleanValue(R.string.pd_sound));
		EditTextPreference soundVolume = (EditTextPreference)
			this.getPreferenceScreen().findPreference("sound_volume");
		soundVolume.setText(getDefaultStringValue(R.string.pd_sound_volume));
		ListPreference zoom = (ListPreference)
			this.getPreferenceScreen().findPreference("zoom");
		zoom.setValue(getDefaultStringValue(R.string.pd_zoom));
		EditTextPreference zoomWidth = (EditTextPreference)
			this.getPreferenceScreen().findPreference("zoom_width");
		zoomWidth.setText(getDefaultStringValue(R.string.pd_zoom_width));
		EditTextPreference zoomHeight = (EditTextPreference)
			this.getPreferenceScreen().findPreference("zoom_height");
		zoomHeight.setText(getDefaultStringValue(R.string.pd_zoom_height));

		CheckBoxPreference bluetooth = (CheckBoxPreference)
	    	this.getPreferenceScreen().findPreference("turning_on");
	    bluetooth.setChecked(getDefaultBooleanValue(R.string.pd_turning_on));
		ListPreference discoverable = (ListPreference)
			this.getPreferenceScreen().findPreference("discoverable");
		discoverable.setValue(getDefaultStringValue(R.string.pd_discoverable));
		EditTextPreference port = (EditTextPreference)
			this.getPreferenceScreen().findPreference("port");
		port.setText(getDefaultStringValue(R.string.pd_port));

	}
	/**
	 * Returns the default text held in a string resource, such as a pd_ entry, without changing
	 * it.
	 */
	String getDefaultStringValue(int id)
	{
		return getResources().getString(id);
	}
	/**
	 * Reads a boolean default stored as text. Boolean.parseBoolean gives true only for "true" in
	 * any letter case, and any other text gives false.
	 */
	boolean getDefaultBooleanValue(int id)
	{
		String value = getResources().getString(id);
	    return Boolean.parseBoolean(value);
	}
}
