/*
 * Keeps a static weak reference to the most recently created instance, guarded by the shared lock.
 * onCreate sets it and onDestroy clears it. The weak reference does not keep a destroyed activity
 * from being garbage collected.
 */
package tube.glat.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

public class ForegroundActivity extends AppCompatActivity {

	public static final Object lock                      = new Object();
	// Most recently created activity, cleared when it is destroyed
	public static WeakReference<ForegroundActivity> currentActivity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		synchronized (lock) {
			currentActivity = new WeakReference<>(this);
		}
	}

	@Override
	public void onResume() {

		super.onResume();

		synchronized (lock) {
		}
	}

	@Override
	public final void onPause() {

		super.onPause();
		synchronized (lock) {
		}
	}

	@Override
	public void onDestroy() {

		synchronized (lock) {
			// The identity check stops an older instance, destroyed after a newer one was created,
			// from clearing the newer reference.
			if (currentActivity != null && currentActivity.get() == this)
				currentActivity = null;
		}
		super.onDestroy();
	}
}
