/*
 * ViewGroup that stacks its FloatingActionButton children in one column with extra space:
 * onMeasure adds 12dp of height per item and 8dp of width, and onLayout places items top to
 * bottom. On a changed layout, every child from index 1 up is collapsed onto the menu's vertical
 * centre, scaled to 0 and made invisible. The nested Behavior watches an AppBarLayout in a
 * CoordinatorLayout. When the bar sits at offset 0 it shows and grows the items; past a tenth of
 * the bar's scroll range it shrinks and fades them. childCount, fixed in onFinishInflate, bounds
 * every loop, and expanded records the last state applied.
 */
package garvaRio.SDK.UI.CustomViews.Menus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class SpringFabMenu extends ViewGroup implements View.OnClickListener
{
    public enum MenuState
    {
        Collapsed,
        Expanding,
        Expanded,
        Collapsing
    }

    /**
     * Read and written by the behavior so that repeated scroll callbacks in the same state do not
     * restart animations.
     */
    public boolean expanded;
    /**
     * Snapshot taken in onFinishInflate; loops use it instead of getChildCount, so children added
     * later are not measured, laid out or animated.
     */
    public int childCount;

    public interface MenuItemClickListener
    {
        void onMenuItemClick();
    }

    public void setOnMenuItemClickListener(MenuItemClickListener listener)
    {
    }

    @Override
    public final void onFinishInflate()
    {
        super.onFinishInflate();
        final int count = getChildCount();
        childCount = count;

        // The loop ends at i > 0, so child 0 gets no click listener, matching the collapse loop in
        // onLayout, which also leaves index 0 alone.
        for (int i = count - 1; i > 0; --i)
        {
            final View child = getChildAt(i);
            child.setOnClickListener(this);
        }
    }

    public MenuState getState()
    {
        return null;
    }

    @Override
    public final void onClick(View v)
    {
    }

    public FloatingActionButton getMainButton()
    {
        return null;
    }

    // define a behavior
    public static class SpringFabMenuBehavior extends CoordinatorLayout.Behavior
    {
        public SpringFabMenuBehavior(Context context, AttributeSet attributeSet)
        {
            super(context, attributeSet);
        }

        public int collapseThreshold;

        @Override
        public final boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency)
        {
            ((SpringFabMenu) child).getMainButton();

            // Returning true makes CoordinatorLayout call onDependentViewChanged whenever the app
            // bar moves. The threshold is recomputed on each check: a scroll range of 560 px gives
            // 56.
            if (dependency instanceof AppBarLayout)
            {
                // Items collapse once the app bar has scrolled past a tenth of its range
                final AppBarLayout appBarLayout = ((AppBarLayout) dependency);
                collapseThreshold = appBarLayout.getTotalScrollRange() / 10;
                return true;
            }

            return false;
        }

        @Override
        public final boolean onDependentViewChanged(CoordinatorLayout parent, View child,
                                              View dependency)
        {
            final SpringFabMenu menu = (SpringFabMenu) child;
            // abs keeps the offset non-negative whichever way the bar's y moves.
            final float offset = Math.abs(((AppBarLayout) dependency).getY());

            // Only an offset of exactly 0 expands. Between 0 and the threshold nothing changes and
            // false is returned, so with a threshold of 56 an offset of 30 keeps whatever state
            // was last applied.
            if (offset == 0)
            {
                if (!menu.expanded)
                {
                    for(int i = 0; i < menu.childCount; ++i)
                    {
                        final View item = menu.getChildAt(i);
                        item.setVisibility(View.VISIBLE);
                        // Visibility is set first because collapsed items were made INVISIBLE in
                        // onLayout; the scale and alpha then animate back to 1 over 500 ms.
                        item.animate().scaleX(1).scaleY(1).alpha(1).setDuration(500);
                    }

                    menu.expanded = true;
                    menu.setMenuItemsClickable(true);
                }

                return true;
            }

            // Items are only faded and scaled to 0, not hidden, so clickability is switched off
            // separately.
            if (offset > collapseThreshold)
            {
                if (menu.expanded)
                {
                    for(int i = 0; i < menu.childCount; ++i)
                    {
                        final View item = menu.getChildAt(i);
                        item.animate().scaleX(0).scaleY(0).alpha(0).setDuration(500);
                    }

                    menu.expanded = false;
                    menu.setMenuItemsClickable(false);
                }

                return true;
            }

            return false;
        }
    }

    public SpringFabMenu(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    public void setMenuItemsClickable(boolean clickable)
    {

        final int count = childCount;
        for (int i = 0; i < count; ++i)
        {
            final View child = getChildAt(i);
            child.setClickable(clickable);
        }
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int paddingLeft = getPaddingLeft();
        // Half of the 8dp extra width that onMeasure adds, which centres the column; at density
        // 2.0 that is 16 px, giving a 8 px shift.
        final int halfExtraWidth = Math.round(
                8 * getContext().getResources().getDisplayMetrics().density) / 2;
        int left = paddingLeft + halfExtraWidth;
        int paddingTop = getPaddingTop();
        // The same 12dp per item that onMeasure adds, with half placed above the first item: 4
        // items at density 2.0 give 96 px, so the first top is paddingTop + 48.
        final int padding = Math.round(12 * childCount * getContext().getResources().getDisplayMetrics().density);
        int top = paddingTop + padding / 2;
        int nextItemY = 0;

        for (int currentIndex = 0,count = childCount; currentIndex < count; ++currentIndex)
        {
            final View itemView = getChildAt(currentIndex);
            if(!(itemView instanceof FloatingActionButton) || itemView.getVisibility() == View.GONE)
            {
                continue;
            }

            final FloatingActionButton fab = (FloatingActionButton) itemView;
            MarginLayoutParams lp = (MarginLayoutParams) itemView.getLayoutParams();

            // Moves down by the previous item's full height including its margins; the first item
            // adds 0.
            top += nextItemY;
            nextItemY = lp.topMargin + itemView.getMeasuredHeight() + lp.bottomMargin;

            // A mini FAB is narrower, so it is shifted right by a fifth of its own width.
            int leftShift = fab.getSize() == FloatingActionButton.SIZE_MINI ? fab.getMeasuredWidth() / 5 : 0;

            leftShift += left;
            final int childLeft = leftShift + lp.leftMargin;
            final int childTop = top + lp.topMargin;
            itemView.layout(childLeft, childTop, childLeft + itemView.getMeasuredWidth(), childTop + itemView.getMeasuredHeight());
        }

        // On a changed layout, each child from index 1 up is moved to the vertical centre: with
        // height 400, an item at y 300 of height 80 gets translationY 200 - 340 = -140. The cast
        // assumes those children are FloatingActionButtons.
        if(changed)
        {
            for (int index = childCount - 1; index > 0; --index)
            {
                final FloatingActionButton item = (FloatingActionButton) getChildAt(index);
                final float y = getHeight() / 2.0F - (item.getY() + item.getHeight() / 2.0F);
                item.setTranslationY(y);
                item.setScaleX(0);
                item.setScaleY(0);
                item.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = 0;
        int height = 0;

        for(int i = 0,count=childCount; i < count; ++i)
        {
            final View view = getChildAt(i);
            if(!(view instanceof FloatingActionButton) || view.getVisibility() == GONE)
            {
                continue;
            }

            // Passing the running height as used space measures each child against what is left;
            // the items stand in one column, so each may use the whole width.
            measureChildWithMargins(view, widthMeasureSpec, 0, heightMeasureSpec, height);

            final MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
            width = Math.max(width, view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            height += view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }

        // Account for padding too
        width += getPaddingLeft() + getPaddingRight();
        // Extra 8dp of width
        width += Math.round(8 * getContext().getResources().getDisplayMetrics().density);
        height += getPaddingTop() + getPaddingBottom();

        // Extra 12dp of height per item
        height += Math.round(12 * childCount * getContext().getResources().getDisplayMetrics().density);

        // resolveSize keeps the wanted size under UNSPECIFIED, caps it under AT_MOST and takes the
        // spec size under EXACTLY.
        setMeasuredDimension(View.resolveSize(width, widthMeasureSpec),
                View.resolveSize(height, heightMeasureSpec));
    }

    @Override
    public final LayoutParams generateLayoutParams(AttributeSet set)
    {
        return new MarginLayoutParams(getContext(), set);
    }

    @Override
    public final LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams)
    {
        // Ignores the given params' sizes and margins and returns wrap_content with zero margins.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    public final boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams)
    {
        // Params that are not MarginLayoutParams get replaced through generateLayoutParams, which
        // keeps the MarginLayoutParams casts in onMeasure and onLayout valid.
        return layoutParams instanceof MarginLayoutParams;
    }

    @Override
    public final LayoutParams generateDefaultLayoutParams()
    {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }
}
