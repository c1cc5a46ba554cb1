/*
 * Feeds a RecyclerView with station rows and native ad rows from one list of Radio entries, where
 * an entry whose six text fields are all empty stands for an ad. getItemViewType picks the kind
 * for each position, onCreateViewHolder inflates the matching layout, and onBindViewHolder either
 * fills a station row and wires its tap to the registered listener or asks loadNativeAd for an ad.
 * radios is the shown list and allRadios the full set that setItems stores and filter reads, so
 * filter has nothing to match until setItems has run.
 */
package app.radio.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   
    /**
     * The list the RecyclerView shows. After construction it is the caller's own list object, so
     * setItems and filter change that list in place, while clear swaps in a new empty list
     * instead.
     */
    public List<Radio> radios;
    public ItemClickListener clickListener;
    public CharSequence query;
    public Context context;
    /**
     * Source for filter: empty at first, then the very list passed to setItems, not a copy of it.
     */
    public ArrayList<Radio> allRadios;

    public CategoryAdapter(Context context, List<Radio> radiosList) {
        radios = new ArrayList<>();
        query = null;
        allRadios = new ArrayList<>();
        // Replaces the empty list made above with the caller's list; allRadios stays empty until
        // setItems runs.
        radios = radiosList;
        this.context = context;
    }

    /**
     * The click handlers call this when a tap happens, so they use whichever listener is set at
     * that moment, even one set after the row was bound.
     */
    public static ItemClickListener getClickListener(CategoryAdapter adapter) {
        return adapter.clickListener;
    }
   
    /**
     * Keeps entries whose radio_name contains the text, both lowercased under the default locale:
     * "fm" keeps "Classic FM" and drops "Newstalk". Ad slots have an empty name, so any non-empty
     * text drops them, while empty text restores every entry from allRadios, ads included.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        if (radios != null) {
            radios.clear();
        }
        if (charText.length() != 0) {
            for (Radio c : allRadios) { 
                if (c.radio_name.toLowerCase(Locale.getDefault()).contains(charText)) {
                    radios.add(c);
                }
            }
        } else {
            radios.addAll(allRadios);
        }
        // A full refresh, since any number of rows may have come or gone.
        notifyDataSetChanged();
    }


    /**
     * Refills the shown list from the argument and keeps the argument itself as the filter source,
     * so later changes the caller makes to that list appear at the next filter.
     */
    public void setItems(ArrayList<Radio> radios) {
        // Clearing in place also empties the list given to the constructor, because radios is that
        // same object until clear replaces it.
        this.radios.clear();

        this.radios.addAll(radios);
        this.allRadios = radios;
        notifyDataSetChanged();
    }

    /**
     * Each call requests one ad, so every bind of an ad row starts a new request. A loaded ad goes
     * into the row's own template and the frame is shown. A failed load hides the frame.
     * Exceptions are only printed.
     */
    public void loadNativeAd(final FrameLayout frameLayout, final KDNative nativeAd) {
        try {
            AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.admob_native_unit_id));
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
     * A new list is assigned rather than clearing the old one, so the earlier list and allRadios
     * keep their entries and filter("") brings them all back.
     */
    public void clear() {
        radios = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        clickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return radios.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An entry with every field empty marks an ad slot
        if (radios.get(position).category_name.isEmpty() && radios.get(position).count.isEmpty() && radios.get(position).radio_id.isEmpty()
                && radios.get(position).radio_image.isEmpty() && radios.get(position).radio_url.isEmpty()
                && radios.get(position).radio_name.isEmpty()) {
            // 0 and 1 must agree with onCreateViewHolder, which gives the station layout only to
            // type 1.
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Radio radio = radios.get(position);

        if (holder instanceof CategoryViewHolder) {
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            categoryViewHolder.label.setText(radio.radio_name);

            // An empty image path loads nothing: Picasso cancels the row's earlier load and shows
            // the placeholder.
            if (!radio.radio_image.isEmpty()) {
                Picasso.get().load(radio.radio_image).placeholder(R.mipmap.ic_launcher).into(categoryViewHolder.logo);
            } else {
                Picasso.get().load((String) null).placeholder(R.mipmap.ic_launcher).into(categoryViewHolder.logo);
            }

           // The entry and position are captured at bind time. A recycled row is bound again for
           // its new entry, which replaces this listener.
           categoryViewHolder.container.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   if (getClickListener(CategoryAdapter.this) != null) {
                       getClickListener(CategoryAdapter.this).onItemClick(view, radio, position);
                   }
               }
           });

        } else {
            // Any holder that is not a station holder is an ad holder, because onCreateViewHolder
            // creates only these two kinds.
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            FrameLayout frameLayout = adViewHolder.adContainer;
            loadNativeAd(frameLayout, adViewHolder.nativeAd);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 1 gets the station layout, and every other type falls back to the native ad layout.
        if (viewType == 1) {
            return new CategoryViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lsv_item_category, viewGroup, false));
        } else {
            return new AdViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.native_ad_layout, viewGroup, false));
        }
    }

    /**
     * Looks up the row's views once when the row is inflated, so binding only sets their content.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public TextView count;
        public ImageView logo;
        public LinearLayout container;

        public CategoryViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.row_label);
            count = view.findViewById(R.id.radio_count);
            logo = view.findViewById(R.id.row_logo);
            container = view.findViewById(R.id.relativeLayout);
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
     * Receives the tapped view, the bound entry and the position that entry had when its row was
     * bound.
     */
    public interface ItemClickListener {
        void onItemClick(View view, Radio radio, int position);
    }
}
