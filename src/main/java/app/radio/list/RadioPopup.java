/*
 * Shows a popup menu on the tapped row's view whenever either station adapter reports a click.
 * Each click builds a new menu, shows it, then checks a fresh FavoriteDao and titles the favourite
 * item "set" or "unset", keeping that title in favoriteTitle. The menu's listener later reads
 * favoriteTitle and favoritesDb, both overwritten by the latest click, to choose between insert
 * and delete. Sharing sends a plain-text ACTION_SEND intent.
 */
package app.radio.list;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.normerio.radios.ireland.fm.R;
import com.normerio.radios.ireland.fm.models.Radio;

import java.util.List;

import data.FavoriteDao;

/**
 * The overflow menu of a station row (menu_popup): add or remove the favourite, or share the
 * station. Shared by the category, home and favourites screens.
 */
public class RadioPopup implements RadioAdapter.ItemClickListener, TrendAdapter.ItemClickListener {

    public Context context;
    /**
     * Title of the favourite item in the latest popup. It is null until the first onItemClick and
     * stays unchanged when the lookup below matches neither case.
     */
    public CharSequence favoriteTitle = null;
    public FavoriteDao favoritesDb;
    /**
     * Run after a favourite is removed, when set.
     */
    public Runnable onRemoved;

    public RadioPopup(Context context) {
        this.context = context;
    }

    @Override
    public void onItemClick(View view, final Radio currentRadio, int position) {
        try {

            PopupMenu popup = new PopupMenu(context.getApplicationContext(), view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_popup, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_context_favorite:
                            // The item's title, not a fresh lookup, picks the action. An insert
                            // copies the id, name, category, image and url, so count stays empty.
                            // A title matching neither string changes nothing but still returns
                            // true.
                            if (favoriteTitle.equals(context.getString(R.string.option_set_favorite))) {
                                favoritesDb.insert(new Radio(currentRadio.radio_id, currentRadio.radio_name, currentRadio.category_name, currentRadio.radio_image, currentRadio.radio_url));
                                Toast.makeText(context.getApplicationContext(), context.getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                            } else if (favoriteTitle.equals(context.getString(R.string.option_unset_favorite))) {
                                // Only radio_id is set on the Radio passed to delete.
                                favoritesDb.delete(new Radio(currentRadio.radio_id));
                                Toast.makeText(context.getApplicationContext(), context.getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                                if (onRemoved != null) {
                                    onRemoved.run();
                                }
                            }
                            return true;
                        case R.id.menu_context_share:
                            String subject = Html.fromHtml(currentRadio.radio_name).toString();
                            String content = Html.fromHtml(context.getResources().getString(R.string.share_content)).toString();
                            Intent shareByIntent = new Intent();
                            shareByIntent.setAction(Intent.ACTION_SEND);
                            // For a station named "Radio X" the text is "Radio X", a blank line,
                            // the share_content text with its HTML removed, a blank line, then the
                            // store link ending in this app's package name.
                            shareByIntent.putExtra(Intent.EXTRA_TEXT, subject + "\n\n" + content + "\n\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName());
                            shareByIntent.setType("text/plain");
                            context.startActivity(shareByIntent);
                            return true;
                    }
                    return false;
                }
            });
            popup.show();

            // This runs after show() but in the same call, so the title is set before any tap on
            // the menu can be handled.
            favoritesDb = new FavoriteDao(context.getApplicationContext());
            List<Radio> favoriteRadios = favoritesDb.findById(currentRadio.radio_id);

            // No stored row means not a favourite; otherwise the first match must carry the same
            // id before "unset" is offered.
            if (favoriteRadios.size() == 0) {
                popup.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                favoriteTitle = popup.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            } else if (favoriteRadios.get(0).getRadio_id().equals(currentRadio.radio_id)) {
                popup.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                favoriteTitle = popup.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
