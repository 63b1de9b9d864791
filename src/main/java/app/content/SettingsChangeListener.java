package app.content;

import android.content.Intent;
import android.content.SharedPreferences;

import logging.Logger;
import prefs.AppPrefs;
import tube.glat.GlatTubeApp;

/** Custom listener of user setting modifications. */
public final class SettingsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Only these keys react; any other key changes nothing.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String settingKey) {

        switch (settingKey) {

            case "disk_cache_max_size":
            case "mem_cache_max_size":
            case "prefer_image_quality":

                // These settings take effect only after restarting the app:
                Intent intent = new Intent("UserSettingChanged");
                // The extra names the changed key, so receivers know which setting waits for the
                // next run.
                intent.putExtra("SettingChangeWillApplyNextRun", settingKey);
                GlatTubeApp.sendLocalBroadcast(intent);
                break;

            case "prevent_auto_screen_lock":

                // Inform about modifications with the 'prevent auto screen-lock' option:
                boolean preventAutoScreenLock = AppPrefs.userPrefs().getBoolean("prevent_auto_screen_lock", true);
                // The stored value is read, not the changed key's default, and it is true when
                // unset.
                Intent screenLockIntent = new Intent("UserSettingChanged");
                screenLockIntent.putExtra("prevent_auto_screen_lock", preventAutoScreenLock);
                GlatTubeApp.sendLocalBroadcast(screenLockIntent);
                Logger.debug(UserSettings.tag, "handleUserSettingChange: Prevent Auto Screen-Lock --> " + preventAutoScreenLock);
                break;

            case "video_filters":

                // Reset the loaded videos so that the new filters take effect:
                if (!UserSettings.filtersLoaded) {

                    // The reset runs only while no filter has been applied to the current list;
                    // filtersChanged records that a change is pending.
                    UserSettings.resetVideoData();
                    UserSettings.filtersChanged = true;
                }
                break;
        }
    }
}
