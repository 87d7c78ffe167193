/*
 * Turns a list of brand records into a row of logo images for a RecyclerView and tracks one
 * selected index that sets each image's selected state. Binding loads the logo with Picasso,
 * stores the bound view width for each position, and installs a click handler that updates the
 * selection and passes the brand to the caller's listener. Once attached, the adapter puts a key
 * listener on the RecyclerView so that left and right D-pad presses move the selection and scroll
 * to it. In wrap-around mode any adapter position maps onto the list by modulo, and the item count
 * becomes practically unbounded.
 */
package com.garrilin.streannott.adapter.recycler;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.domain.reseller.BrandDTO;
import com.garrilin.streannott.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandsAdapter
        extends RecyclerView.Adapter<BrandsAdapter.ViewHolder> {
    private OnItemClickListener mOnItemClickListener;
    /**
     * Index of the highlighted logo; each bound position is reduced modulo the list size before it
     * is compared with this value.
     */
    private int selectedItem = 0;
    private List<BrandDTO> brands;
    /**
     * Width in pixels of the image view at each adapter position, read while that position was
     * bound.
     */
    private Map<Integer, Integer> itemWidths;
    private Context context;
    /**
     * Enables wrap-around positions; it is a Boolean, so every check tests for null before reading
     * it.
     */
    private Boolean allowInfinityLoop = false;

    public BrandsAdapter(Context context, List<BrandDTO> brands, OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
        this.context = context;
        this.brands = brands;

        itemWidths = new HashMap<>();
    }


    @Override
    public BrandsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_brands, parent, false);

        return new ViewHolder(v);
    }

    public interface OnItemClickListener {
        void onItemClick(BrandDTO brand);
    }


    @Override
    public void onBindViewHolder(BrandsAdapter.ViewHolder holder, int position) {
        BrandDTO brand;
        // In wrap-around mode the position is reduced modulo the list size, so with 5 brands
        // position 12 binds brand 2.
        if (allowInfinityLoop != null && allowInfinityLoop) {
            brand = brands.get(position % brands.size());
        } else {
            brand = brands.get(position);
        }

        // A null or blank logo URL falls back to the launcher icon, so a recycled holder never
        // keeps another brand's image.
        if (brand.getLogo() != null && !brand.getLogo().trim().equals("")) {
            Picasso.with(context)
                    .load(brand.getLogo())
                    .into(holder.item_brand_imageview);
        } else {
            holder.item_brand_imageview.setImageResource(R.mipmap.ic_launcher);
        }
        // Holders are recycled, so the selected state is set on every bind: true only where the
        // position maps to selectedItem, and false everywhere else.
        holder.item_brand_imageview.setSelected(position % brands.size() == selectedItem);
        holder.item_brand_imageview.setTag(brand.getId());

        BrandDTO dto = brand;
        // This listener replaces the one set in the ViewHolder constructor, so a click updates the
        // selection and also passes the bound brand to the listener given at construction.
        holder.item_brand_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("onBindViewHolderr featuredContent.getType() " + dto);
                itemClick(holder, holder.getLayoutPosition());
                mOnItemClickListener.onItemClick(dto);
            }
        });

        Logger.log("itemWidths.put( " + position + " " + holder.item_brand_imageview.getWidth());
        // getWidth() returns 0 for a view that has not been laid out yet, so a first bind can
        // store 0.
        this.itemWidths.put(position, holder.item_brand_imageview.getWidth());
    }

    public void itemClick(BrandsAdapter.ViewHolder holder, int position) {
        // Only the field changes; the highlight catches up when the affected items are next
        // rebound.
        this.selectedItem = position % brands.size();
    }

    @Override
    public int getItemCount() {
        final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // Integer.MAX_VALUE lets the row scroll practically without end in wrap-around mode; below
        // KitKat the real list size is used.
        if (allowInfinityLoop != null && allowInfinityLoop && currentapiVersion >= Build.VERSION_CODES.KITKAT) {
            return Integer.MAX_VALUE;
        }
        return brands.size();
    }

    public int getViewWidthAtPosition(int position) {
        // Unboxing throws NullPointerException if this position was never bound.
        return this.itemWidths.get(position);
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The listener is set on the RecyclerView itself, so it runs only while the RecyclerView
        // receives the key events.
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                // Only key-down on the horizontal D-pad keys is consumed; everything else returns
                // false and goes to default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return tryMoveSelection(lm, recyclerView, 1);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        return tryMoveSelection(lm, recyclerView, -1);
                    }
                }
                return false;
            }
        });
    }

    private boolean tryMoveSelection(RecyclerView.LayoutManager lm, RecyclerView recyclerView, int direction) {
        // A move past either end of getItemCount() is rejected and returns false, so the key falls
        // through to default focus handling; for example, left from selection 0 gives -1 and is
        // not consumed.
        int tryFocusItem = selectedItem + direction;

        if (tryFocusItem >= 0 && tryFocusItem < getItemCount()) {
            // Both the old and the new position are notified, so the old logo rebinds unselected
            // and the new one rebinds selected.
            notifyItemChanged(selectedItem);
            selectedItem = tryFocusItem;
            notifyItemChanged(selectedItem);
            lm.scrollToPosition(selectedItem);
            return true;
        }

        return false;
    }

    public class ViewHolder
            extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView item_brand_imageview;

        public ViewHolder(View itemView) {
            super(itemView);
            // The image click listener set below only runs until onBindViewHolder replaces it.
            itemView.setClickable(true);

            item_brand_imageview = (ImageView) itemView.findViewById(R.id.item_brand_imageview);
            item_brand_imageview.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            itemClick(this, this.getLayoutPosition());
        }
    }
}
