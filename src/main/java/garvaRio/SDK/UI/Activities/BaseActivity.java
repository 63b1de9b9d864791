/*
 * Base Activity that keeps every instance in the shared static activities list from onCreate until
 * onDestroy, always touching the list while holding lock. onCreate also reads launch extras: a
 * layout id that overrides the subclass default from getContentLayoutId, and a flag that dismisses
 * the keyguard.
 */
package garvaRio.SDK.UI.Activities;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import app.util.WeakList;

public class BaseActivity extends Activity
{
    /**
     * Registry of created, not yet destroyed activities; it is changed only inside synchronized
     * (lock) blocks in this class.
     */
    public static WeakList<BaseActivity> activities = new WeakList<>();
    public static final Object lock = new Object();

    public int getContentLayoutId()
    {
        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        synchronized (lock)
        {
            activities.addItem(this);
        }

        final Intent intent = getIntent();
        final String activityId = intent.getStringExtra("ActivityID");
        // The extra overrides the subclass default; the base default of -1, or any value of 0 or
        // less, skips setContentView and leaves the view to the subclass.
        final int contentLayoutId = intent.getIntExtra("ContentLayoutID", getContentLayoutId());

        if (contentLayoutId > 0)
        {
            setContentView(contentLayoutId);
        }

        // 'DismissKeyGuard' (default: false):
        if (intent.getBooleanExtra("DismissKeyGuard", false))
        {
            // API 26 and up asks KeyguardManager to dismiss the keyguard; older versions set the
            // window flag instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                final KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

                if (null != km)
                {
                    km.requestDismissKeyguard(this, null);
                }
            }
            else
            {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }
        }
    }

    @Override
    public final void onDestroy()
    {
        // Removed before super.onDestroy, so the list stops holding this activity once it is being
        // torn down.
        synchronized (lock)
        {
            activities.removeItem(this);
        }

        super.onDestroy();
    }
}
