/*
 * Builds a SpringFabMenu by hand with three FloatingActionButton children. It places the menu in a
 * CoordinatorLayout next to an AppBarLayout, using the menu's own behavior. The test then reports
 * app bar changes to the layout and checks the third item's scale, visibility and clickability
 * once the animations have had a second to run.
 */
package garvaRio.SDK.UI.CustomViews.Menus;

import android.app.Activity;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static search.UiTestSupport.layout;

@RunWith(RobolectricTestRunner.class)
public class SpringFabMenuTest {

    @Test
    public void itemsScaleOutOnceTheAppBarScrollsAndBackAtItsTop() {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty attribute set, used for both the menu and its behavior.
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        // As the layout inflater builds it: the two-argument constructor, the children, then onFinishInflate.
        SpringFabMenu menu = new SpringFabMenu(context, attrs);
        for (int i = 0; i < 3; i++)
            menu.addView(new FloatingActionButton(context), menu.generateDefaultLayoutParams());
        menu.onFinishInflate();

        CoordinatorLayout parent = new CoordinatorLayout(context);
        AppBarLayout appBar = new AppBarLayout(context);
        // Width -1 is MATCH_PARENT and the height is 200 px. On the next line, -2 is WRAP_CONTENT.
        parent.addView(appBar, new CoordinatorLayout.LayoutParams(-1, 200));
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(-2, -2);
        params.setBehavior(new SpringFabMenu.SpringFabMenuBehavior(context, attrs));
        parent.addView(menu, params);
        context.setContentView(parent);
        // The views are laid out so the coordinator has measured children and resolved the
        // dependency on the app bar.
        layout(parent);
        // Before any app bar change, the items start collapsed at scale 0.
        assertEquals(0f, menu.getChildAt(2).getScaleX(), 0);

        // Calls onDependentViewChanged on the behaviors that depend on the app bar. With the app
        // bar at y = 0, the menu expands.
        parent.dispatchDependentViewsChanged(appBar);
        // One second of looper time lets the scale animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(menu.expanded);
        assertTrue(menu.getChildAt(2).isClickable());
        assertEquals(View.VISIBLE, menu.getChildAt(2).getVisibility());
        assertEquals(1f, menu.getChildAt(2).getScaleX(), 0);

        // Moving the app bar up by 50 px takes it off its top position, so the menu collapses and
        // its items stop taking clicks.
        appBar.setY(-50);
        parent.dispatchDependentViewsChanged(appBar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(menu.expanded);
        assertFalse(menu.getChildAt(2).isClickable());
        assertEquals(0f, menu.getChildAt(2).getScaleX(), 0);
    }
}
