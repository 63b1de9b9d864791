package app.dialog;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import decoration.GridItemDecoration;

import util.Logger;

public final class LayoutToggler {
   public static GridItemDecoration gridDecoration;

   public static boolean switchLayout(RecyclerView view) {
      RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
      int position;
      if (layoutManager == null) {
         position = -1;
      } else {
         position = ((LinearLayoutManager)layoutManager).F0();
      }

      boolean grid = Logger.isGridLayout();
      view.setLayoutManager(grid ? new GridLayoutManager(2) : new LinearLayoutManager(1));
      if (grid) {
         if (gridDecoration == null) {
            gridDecoration = new GridItemDecoration();
         }

         view.g(gridDecoration);
      } else {
         // Removes every item decoration, always taking the first one
         while(view.getItemDecorationCount() > 0) {
            int count = view.getItemDecorationCount();
            if (count <= 0) {
               throw new IndexOutOfBoundsException("0 is an invalid index for size " + count);
            }

            int countAgain = view.getItemDecorationCount();
            if (countAgain <= 0) {
               throw new IndexOutOfBoundsException("0 is an invalid index for size " + countAgain);
            }

            view.W(view.p.get(0));
         }
      }

      if (position > 0) {
         view.b0(position);
      }

      return grid;
   }
}
