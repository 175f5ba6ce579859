/*
 * Leanback presenter for the description area of the details overview row. onCreateViewHolder
 * inflates detail_view_content_kinogo with the injected context. onBindViewHolder writes a
 * DetailedCard's title and text into the layout's primary and extra text views, which it finds
 * through mResourceCache.
 */
package by.evrodor.movies.Details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import by.evrodor.movies.Models.DetailedCard;
import by.evrodor.movies.R;
import by.evrodor.movies.Utils.ResourceCache;

import javax.inject.Inject;

public class DetailsKinogoDescriptionPresenter extends Presenter {

    private Context mContext;
    private ResourceCache mResourceCache = new ResourceCache();

    @Inject
    public DetailsKinogoDescriptionPresenter(Context context) {
        mContext = context;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        TextView titleView = mResourceCache.getViewById(viewHolder.view,
                R.id.primary_text);
        TextView subtitleView = mResourceCache.getViewById(viewHolder.view,
                R.id.extra_text);

        // The item must be a DetailedCard; any other type fails this cast with a
        // ClassCastException.
        DetailedCard detailedCard = (DetailedCard) item;
        titleView.setText(detailedCard.getTitle());
        subtitleView.setText(detailedCard.getText());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated with no parent, so the layout's root params are not resolved here and the row
        // attaches the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.detail_view_content_kinogo, null);
        return new ViewHolder(view);
    }

    /**
     * Binding only sets text, so there is nothing to release.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
