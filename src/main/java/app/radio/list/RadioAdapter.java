/*
 * Feeds a RecyclerView with station rows that have an overflow button, native ad rows, and an
 * optional loading marker at the end. getItemViewType tells the three apart, onCreateViewHolder
 * gives type 1 the station layout and any other type the ad layout, and onBindViewHolder fills
 * station rows, routes row taps and overflow taps to two separate listeners, and requests an ad
 * only for non-null ad entries. items is the shown list and allItems the filter source that
 * setItems sets, so filter matches nothing before setItems has run.
 */
package app.radio.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.normerio.radios.ireland.fm.R;
import com.normerio.radios.ireland.fm.models.Radio;
import com.google.android.ads.nativetemplates.KDNative;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows stations (view type 1) and native ad slots (view type 0). A null entry can be appended as
 * a loading marker (view type 2), shown as an empty row.
 */
public class RadioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    
    /**
     * The shown list. After construction it is the caller's own list object, so setItems, filter
     * and addLoadingItem change that list in place until clear assigns a new one.
     */
    public List<Radio> items;
    public CharSequence query;
    /**
     * Filter source: empty until setItems stores its argument here, without copying it.
     */
    public ArrayList<Radio> allItems;
    public Context context;
    /**
     * primaryListener receives taps on the row container and secondaryListener receives taps on
     * the overflow button. Either may be null, and a tap then does nothing.
     */
    public ItemClickListener primaryListener;
    public ItemClickListener secondaryListener;
    /**
     * Becomes true once addLoadingItem has appended a marker.
     */
    public boolean loading;

    public RadioAdapter(Context context, RecyclerView recyclerView, List<Radio> radios) {
        items = new ArrayList<>();
        query = null;
        allItems = new ArrayList<>();
        // Replaces the empty list made above with the caller's list.
        items = radios;
        this.context = context;
    }

    /**
     * The click handlers call these when a tap happens, so they use whichever listener is set at
     * that moment, not the one present at bind time.
     */
    public static ItemClickListener getPrimaryListener(RadioAdapter adapter) {
        return adapter.primaryListener;
    }

    public static ItemClickListener getSecondaryListener(RadioAdapter adapter) {
        return adapter.secondaryListener;
    }

    /**
     * Keeps entries whose radio_name contains the text, both lowercased under the default locale:
     * "rock" keeps "Rock FM". Any non-empty text drops ad slots, whose names are empty, and empty
     * text copies back every entry of allItems.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        if (items != null) {
            items.clear();
        }
        if (charText.length() != 0) {
            for (Radio c : allItems) { 
                if (c.radio_name.toLowerCase(Locale.getDefault()).contains(charText)) {
                    items.add(c);
                }
            }
        } else {
            items.addAll(allItems);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears and refills the shown list in place, then keeps the argument itself as the filter
     * source.
     */
    public void setItems(ArrayList<Radio> radios) {
        items.clear();

        items.addAll(radios);
        this.allItems = radios;
        notifyDataSetChanged();
    }

    /**
     * Each call requests one ad, so every bind of an ad row starts a new request. A loaded ad goes
     * into the row's own template and the frame is shown. A failed load hides the frame.
     * Exceptions are only printed.
     */
    public void loadNativeAd(final FrameLayout frameLayout, final KDNative nativeAd) {
        try {
            AdLoader.Builder builder = new AdLoader.Builder(context,  context.getString(R.string.admob_native_unit_id));
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    frameLayout.setVisibility(View.VISIBLE);
                    nativeAd.setNativeAd(unifiedNativeAd);
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    frameLayout.setVisibility(View.GONE);
                }
            }).build().loadAds(new AdRequest.Builder().build(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Swapping in a new list leaves allItems alone, so filter("") can restore the entries.
     */
    public void clear() {
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Appends the null marker only when rows already exist, so an empty list never shows a lone
     * loading row. With 10 rows the marker goes to index 10, which getItemCount() - 1 gives once
     * it has been added.
     */
    public void addLoadingItem() {
        if (getItemCount() != 0) {
            items.add(null);
            notifyItemInserted(getItemCount() - 1);
            loading = true;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Tested first because every later test reads the entry's fields, which the null marker
        // does not have.
        if (items.get(position) == null) {
            return 2;
        }
        // An entry with every field empty marks an ad slot
        if (items.get(position).category_name.isEmpty() && items.get(position).count.isEmpty() && items.get(position).radio_id.isEmpty()
                && items.get(position).radio_image.isEmpty() && items.get(position).radio_url.isEmpty()
                && items.get(position).radio_name.isEmpty()) {
            return 0;
        } else {
            // 0 and 1 must agree with onCreateViewHolder, which gives the station layout only to
            // type 1.
            return 1;
        }
    }

    public void setPrimaryListener(ItemClickListener itemClickListener) {
        this.primaryListener = itemClickListener;
    }

    public void setSecondaryListener(ItemClickListener itemClickListener) {
        this.secondaryListener = itemClickListener;
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // radio is null for the loading marker. The station branch never receives it, because the
        // marker's holder is built from the ad layout.
        final Radio radio = items.get(position);

        if (holder instanceof RadioViewHolder) {
            RadioViewHolder radioViewHolder = (RadioViewHolder)holder;
            radioViewHolder.label.setText(radio.radio_name);
            radioViewHolder.category.setText(radio.category_name);

            // An empty image path loads nothing: Picasso cancels the row's earlier load and shows
            // the placeholder.
            if (!radio.radio_image.isEmpty()) {
                Picasso.get().load(radio.radio_image).placeholder(R.mipmap.ic_launcher).into(radioViewHolder.logo);
            } else {
                Picasso.get().load((String) null).placeholder(R.mipmap.ic_launcher).into(radioViewHolder.logo);
            }

            // The entry and position are captured at bind time. A recycled row is bound again,
            // which replaces both listeners with ones for its new entry.
            radioViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getPrimaryListener(RadioAdapter.this) != null) {
                        getPrimaryListener(RadioAdapter.this).onItemClick(view, radio, position);
                    }
                }
            });

            radioViewHolder.overflowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getSecondaryListener(RadioAdapter.this) != null) {
                        getSecondaryListener(RadioAdapter.this).onItemClick(view, radio, position);
                    }
                }
            });
        } else if (radio != null) {
            // Reached only for non-null entries that are not stations, that is ad slots. The
            // loading marker skips both branches, so no ad is requested for its row.
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            FrameLayout frameLayout = adViewHolder.adContainer;
            loadNativeAd(frameLayout, adViewHolder.nativeAd);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Types 0 and 2 both fall to the ad layout, so the loading marker's row is an ad layout
        // that never receives an ad.
        if (viewType == 1){
            return new RadioViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_radio, viewGroup,  false));
        }else {
            return new AdViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.native_ad_layout, viewGroup,false));
        }
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {

        public AdViewHolder(View view) {
            super(view);
            this.adContainer = view.findViewById(R.id.frameLayout_native_ad);
            // Each ad row keeps its own template view
            this.nativeAd = view.findViewById(R.id.my_template);
        }
        public FrameLayout adContainer;
        public KDNative nativeAd;
    }

    /**
     * Looks up the row's views once when the row is inflated, so binding only sets their text,
     * image and click handlers.
     */
    public class RadioViewHolder extends RecyclerView.ViewHolder {
        public TextView category;
        public ImageButton overflowButton;
        public TextView label;
        public RelativeLayout container;
        public ImageView logo;

        public RadioViewHolder(View view) {
            super(view);
            this.logo = view.findViewById(R.id.row_logo);
            this.label = view.findViewById(R.id.row_label);
            this.category = view.findViewById(R.id.row_category);
            this.overflowButton = view.findViewById(R.id.overflow);
            this.container = view.findViewById(R.id.relativeLayout);
        }
    }

    /**
     * Receives the tapped view, the bound entry and the position that entry had when its row was
     * bound.
     */
    public interface ItemClickListener {
        void onItemClick(View view, Radio radio, int position);
    }
}
