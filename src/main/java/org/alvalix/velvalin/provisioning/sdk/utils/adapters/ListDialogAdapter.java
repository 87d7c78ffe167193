/*
 * Supplies rows for a list dialog. The constructor pairs each title with an optional image into
 * ListDialogItem objects, and getView inflates a row or reuses a recycled one, caching its title
 * and image views in a ViewHolder stored as the view's tag. An image may be a resource id, a
 * Bitmap or a Drawable; rows without one hide the image view.
 */
package org.alvalix.velvalin.provisioning.sdk.utils.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.alvalix.velvalin.provisioning.sdk.R;
import org.alvalix.velvalin.provisioning.sdk.models.ListDialogItem;

public class ListDialogAdapter extends BaseAdapter {

    private class ViewHolder {

        TextView title;
        ImageView image;
    }

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Initialized inline, so getCount returns 0 when the constructor gets null items.
     */
    private List<ListDialogItem> mItems = new ArrayList<>();

    public ListDialogAdapter(Context context, String[] items, Object[] resources) {
        if (items != null) {
            // Images are used only when the arrays match one-for-one; e.g. 3 titles with 2
            // resources give 3 items without images, so a length mismatch drops every image
            // instead of misaligning them.
            boolean hasResources = (resources != null && (resources.length == items.length));
            for (int x=0; x < items.length; x++) {
                mItems.add((hasResources ? new ListDialogItem(items[x], resources[x]) : new ListDialogItem(items[x])));
            }
        }

        mContext = context;
        mInflater = LayoutInflater.from(mContext);

    }


    @Override
    public int getCount() {
        return (mItems != null ? mItems.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position throws from List.get rather than returning null.
        return (mItems != null ? mItems.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        // The list is never changed after construction, so a position serves as a stable id.
        return position;
    }

    @Override
    public View getView(int position, View aView, ViewGroup parent) {

        // Grabs the Item Data
        ListDialogItem item = (ListDialogItem) getItem(position);
        ViewHolder holder;

        // A null view means there is no recycled row to reuse; otherwise the holder saved with
        // setTag is read back, which skips the findViewById lookups.
        if (aView == null) {
            holder = new ViewHolder();

            // Creates the View
            aView = mInflater.inflate(R.layout.cell_custom_list_dialog_item, null);

            // Connects the layout holding variables with the layout items from the XML file
            holder.title = (TextView) aView.findViewById(R.id.cell_custom_list_dialog_item_title);
            holder.image = (ImageView) aView.findViewById(R.id.cell_custom_list_dialog_item_image);

            aView.setTag(holder);
        }
        else {
            holder = (ViewHolder) aView.getTag();
        }

        // Populate the cell with data
        // Item title
        holder.title.setText(item.getTitle());

        // Item image resource
        if (item.getResource() != null) {
            // Visibility is set on every call because a recycled row may have been hidden by an
            // earlier item that had no image.
            holder.image.setVisibility(View.VISIBLE);

            // An Integer is treated as a drawable resource id.
            if (item.getResource() instanceof Integer) {
                holder.image.setImageResource((Integer) item.getResource());
            }
            else if (item.getResource() instanceof Bitmap) {
                holder.image.setImageBitmap((Bitmap) item.getResource());
            }
            else if (item.getResource() instanceof Drawable) {
                holder.image.setImageDrawable((Drawable) item.getResource());
            }
        }
        else {
            holder.image.setVisibility(View.GONE);
        }

        return aView;
    }
}
