/*
 * Binds list items to rows in one of three ways, chosen by kind. Kind 0 shows MenuEntry items as
 * text rows with a leading icon. Kind 1 shows ToolItem items in the tools_button layout along with
 * their click handlers. Any other kind, including the 2 set by the array constructor, uses the
 * ArrayAdapter default view and reports positions as stable ids.
 */
package News;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nh.aex.R;

import java.util.List;

public final class MixedArrayAdapter extends ArrayAdapter {
   public final int kind;

   /**
    * Always uses kind 2, so getView falls through to ArrayAdapter with the given text view id.
    */
   public MixedArrayAdapter(Context context, int resource, int textViewResourceId, Object[] objects) {
      super(context, resource, textViewResourceId, objects);
      this.kind = 2;
   }

   public long getItemId(int position) {
      switch(this.kind) {
      case 2:
         return position;
      default:
         return super.getItemId(position);
      }
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      MenuEntry entry = null;
      switch(this.kind) {
      case 0:
         // A recycled view is cast straight to TextView, which assumes it came from this adapter's
         // kind-0 rows.
         TextView tv = (TextView)convertView;
         if (tv == null) {
            tv = (TextView)LayoutInflater.from(this.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
         }

         entry = (MenuEntry)this.getItem(position);
         if (entry != null) {
            tv.setText(entry.title);
            tv.setCompoundDrawablePadding(8);
            tv.setCompoundDrawablesWithIntrinsicBounds(entry.icon, null, null, null);
            // Each row's view id is set to its entry's id.
            tv.setId(entry.id);
         }

         return tv;
      case 1:
         if (convertView == null) {
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.tools_button, parent, false);
         }

         dalsalix.ToolItem button = (dalsalix.ToolItem)this.getItem(position);
         TextView titleView = (TextView)convertView.findViewById(R.id.tools_title);
         ImageView imageView = (ImageView)convertView.findViewById(R.id.tools_image);
         if (button != null) {
            titleView.setText(button.title);
            imageView.setImageResource(button.icon);
            // Listeners are set only for a non-null item, so a recycled row with a null item keeps
            // its previous listeners.
            convertView.setOnClickListener(button.listener);
            convertView.setOnLongClickListener(button.longClickListener);
         }

         return convertView;
      default:
         return super.getView(position, convertView, parent);
      }
   }

   public boolean hasStableIds() {
      switch(this.kind) {
      case 2:
         return true;
      default:
         return super.hasStableIds();
      }
   }

   /**
    * The kind passed here selects the getView branch; kinds 0 and 1 need MenuEntry and ToolItem
    * items respectively, or the casts fail.
    */
   public MixedArrayAdapter(Context context, int resource, List objects, int kind) {
      super(context, resource, objects);
      this.kind = kind;
   }
}
