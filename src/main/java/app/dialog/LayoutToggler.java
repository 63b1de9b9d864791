/*
 * Rebuilds a RecyclerView's layout manager as a two-column grid or a single-column list, chosen by
 * Logger.isWideScreen, and keeps the first visible item across the swap. Returns true when the
 * grid was chosen.
 */
package app.dialog;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import decoration.GridItemDecoration;

import logging.Logger;

public final class LayoutToggler {
   /**
    * Created on first grid use, then shared by every later call and every view.
    */
   public static GridItemDecoration gridDecoration;

   public static boolean switchLayout(RecyclerView view) {
      RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
      int position;
      if (layoutManager == null) {
         position = -1;
      } else {
         // The cast requires the current manager to be a LinearLayoutManager or a subclass such as
         // GridLayoutManager.
         position = ((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition();
      }

      boolean grid = Logger.isWideScreen();
      view.setLayoutManager(grid ? new GridLayoutManager(view.getContext(), 2) : new LinearLayoutManager(view.getContext()));
      if (grid) {
         if (gridDecoration == null) {
            gridDecoration = new GridItemDecoration();
         }

         view.addItemDecoration(gridDecoration);
      } else {
         // Removes every item decoration, always taking the first one
         while(view.getItemDecorationCount() > 0) {
            view.removeItemDecorationAt(0);
         }
      }

      // Position 0 is skipped because a fresh manager already starts at the top; -1 means there
      // was no manager or no visible item.
      if (position > 0) {
         view.scrollToPosition(position);
      }

      return grid;
   }
}
