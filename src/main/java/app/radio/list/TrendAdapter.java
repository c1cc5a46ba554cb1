/*
 * Feeds a RecyclerView with station rows that show name, category, count and logo, mixed with
 * native ad rows marked by entries whose six text fields are all empty. getItemViewType chooses
 * between the two, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills a
 * station row and routes row taps and overflow taps to two listeners, or else requests an ad. The
 * constructor already fills allItems, so filter works before any setItems call, and setItems gives
 * the adapter a new list of its own to show.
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

public class TrendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The shown list. Until setItems or clear assigns a fresh list it is the constructor's
     * argument itself, so a filter before that point empties and refills the caller's list.
     */
    public List<Radio> items;
    public CharSequence query;
    /**
     * Filter source: first a copy of the constructor data, then the list passed to setItems
     * itself.
     */
    public ArrayList<Radio> allItems;
    public Context context;
    /**
     * primaryListener receives taps on the row container and secondaryListener receives taps on
     * the overflow button. A null listener makes the tap do nothing.
     */
    public ItemClickListener primaryListener;
    public ItemClickListener secondaryListener;

    /**
     * datas is kept as items, and allItems holds a copy of its entries, so filter can clear items
     * without emptying its source.
     */
    public TrendAdapter(Context context, RecyclerView recyclerView, ArrayList<Radio> datas) {
        items = new ArrayList<>();
        query = null;
        items = datas;
        this.context = context;
        this.allItems = new ArrayList<>(datas);
    }

    /**
     * The click handlers call these when a tap happens, so they use whichever listener is set at
     * that moment.
     */
    public static ItemClickListener getPrimaryListener(TrendAdapter adapter) {
        return adapter.primaryListener;
    }

    public static ItemClickListener getSecondaryListener(TrendAdapter adapter) {
        return adapter.secondaryListener;
    }

    /**
     * Keeps entries whose radio_name contains the text, both lowercased under the default locale:
     * "news" keeps "Newstalk". Empty text restores every entry from allItems, ad slots included,
     * while any other text drops ad slots, whose names are empty.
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

    public void setItems(ArrayList<Radio> radios) {
        // A new list rather than clearing items, so the list given to the constructor keeps its
        // entries.
        this.items = new ArrayList<>();
        this.items.addAll(radios);
        // The argument becomes the filter source without a copy. From now on items is a separate
        // list, so filter never clears the argument.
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
            // The request uses the adapter's context and the ad unit id from string resources, and
            // a new loader is built on each call.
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


    public void clear() {
        // Assigning a new list leaves allItems alone, so filter("") restores every entry.
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void doNothing() {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An entry with every field empty marks an ad slot
        if (items.get(position).category_name.isEmpty() && items.get(position).count.isEmpty() && items.get(position).radio_id.isEmpty()
                && items.get(position).radio_image.isEmpty() && items.get(position).radio_url.isEmpty()
                && items.get(position).radio_name.isEmpty()) {
            // 0 and 1 must agree with onCreateViewHolder, which gives the station layout only to
            // type 1.
            return 0;
        } else {
            return 1;
        }
    }

    public void setPrimaryListener(ItemClickListener itemClickListener) {
        primaryListener = itemClickListener;
    }

    public void setSecondaryListener(ItemClickListener itemClickListener) {
        secondaryListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Radio radio = items.get(position);

        if(holder instanceof TrendViewHolder){
            TrendViewHolder trendHolder = (TrendViewHolder)holder;
            trendHolder.label.setText(radio.radio_name);
            trendHolder.category.setText(radio.category_name);
            // count is shown exactly as stored, with no formatting.
            trendHolder.countView.setText(radio.count);

            // Picasso throws on an empty path. The catch lets binding continue and shows the
            // placeholder in place of the row's earlier logo, and error() shows the launcher icon
            // when a load fails.
            try {
                Picasso.get().load(radio.radio_image).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(trendHolder.logo);
            } catch (Exception e) {
                e.printStackTrace();
                Picasso.get().load((String) null).placeholder(R.mipmap.ic_launcher).into(trendHolder.logo);
            }
            // The entry and position are captured at bind time. When a recycled row is bound
            // again, both listeners are replaced with ones for its new entry.
            trendHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getPrimaryListener(TrendAdapter.this) != null) {
                        getPrimaryListener(TrendAdapter.this).onItemClick(view, radio, position);
                    }
                }
            });
            trendHolder.overflowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getSecondaryListener(TrendAdapter.this) != null) {
                        getSecondaryListener(TrendAdapter.this).onItemClick(view, radio, position);
                    }
                }
            });
        }else{
            // Any holder that is not a station holder is an ad holder, because onCreateViewHolder
            // creates only these two kinds.
            AdViewHolder adViewHolder = (AdViewHolder)holder;
            FrameLayout frameLayout = adViewHolder.adContainer;
            loadNativeAd(frameLayout, adViewHolder.nativeAd);

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Type 1 gets the station layout, and every other type falls back to the native ad layout.
        if(viewType==1){
            return new TrendViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trend_item_list, viewGroup, false));
        }else{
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
     * Looks up the row's six views once when the row is inflated, so binding only sets their
     * content.
     */
    public class TrendViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public ImageButton overflowButton;
        public TextView category;
        public ImageView logo;
        public RelativeLayout container;
        public TextView countView;

        public TrendViewHolder(View view) {
            super(view);
            this.countView = view.findViewById(R.id.txtCount);
            this.logo = view.findViewById(R.id.row_logo);
            this.label = view.findViewById(R.id.row_label);
            this.category = view.findViewById(R.id.row_category);
            this.overflowButton = view.findViewById(R.id.overflow);
            this.container = view.findViewById(R.id.relativeLayout);
        }
    }

    /**
     * The position is the one the entry had when bound. A later single insert or removal before it
     * does not change the position until the row is bound again.
     */
    public interface ItemClickListener {
        void onItemClick(View view, Radio trending, int position);
    }
}
