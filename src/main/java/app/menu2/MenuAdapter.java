package app.menu2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.menu.MenuItem2;

import garvaRio.GlatTube.R;

public final class MenuAdapter extends RecyclerView.Adapter {

	//	----------------------------------------------------------------------------------------
	//  Variables members
	//	----------------------------------------------------------------------------------------

	public final List<MenuItem2> items;


	//	----------------------------------------------------------------------------------------
	//  Constructor
	//	----------------------------------------------------------------------------------------
	/**
	 * Initialize the dataset of the Adapter.
	 *
	 * @param menuItems Menu items to be shown
	 */
	public MenuAdapter(Context context, ArrayList<MenuItem2> menuItems) {
		// Keeps the caller's list itself, so later changes to it show up in getItemCount without
		// building a new adapter.
		items = menuItems;
	}

	//	----------------------------------------------------------------------------------------
	//  Methods members
	//	----------------------------------------------------------------------------------------

	// Create new views (invoked by the layout manager)
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Create a new view, which defines the UI of the list item
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.ayp_menu_item, parent, false);
		return new MenuViewHolder(view);
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder_, int position){
		// The cast holds because onCreateViewHolder only ever returns MenuViewHolder instances.
		MenuViewHolder holder = (MenuViewHolder) holder_;
		// The recycled view gets no click listener and no title
		holder.itemView.setOnClickListener(null);
		holder.textView.setText(null);
	}

	@Override
	public final int getItemCount() {
		// The row count follows the shared list, so after that list changes the adapter must be
		// notified or RecyclerView sees a mismatch.
		return items.size();
	}

	//	----------------------------------------------------------------------------------------
	//  Nested types
	//	----------------------------------------------------------------------------------------

	public final class MenuViewHolder extends RecyclerView.ViewHolder {

		public final View itemView;
		public final TextView textView;

		public MenuViewHolder(View root) {
			super(root);
			itemView = root;
			// The inflated item layout must contain a view with id text, or textView is null and
			// binding fails.
			textView = root.findViewById(R.id.text);
		}
	}
}
