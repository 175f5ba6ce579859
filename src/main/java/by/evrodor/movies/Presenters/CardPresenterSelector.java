/*
 * Supplies one shared CardPresenter for every item, so all card types use the same ImageCardView
 * and differ only in what binding writes into it. Binding cancels any image load still running for
 * the reused view before filling it, and unbinding cancels again and clears the image, so a
 * recycled card does not show a picture meant for another item.
 */
package by.evrodor.movies.Presenters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import by.evrodor.movies.Cards.Card;
import by.evrodor.movies.R;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Gives every card type one presenter: an ImageCardView with the card's image and title, and its
 * extra text or description. Load-more cards show a word instead of a film.
 */
public class CardPresenterSelector extends PresenterSelector {
    /**
     * Main image size passed to setMainImageDimensions, a ratio of about 16:9.
     */
    private static final int CARD_WIDTH = 313;
    private static final int CARD_HEIGHT = 176;

    private final Presenter mCardPresenter;

    public CardPresenterSelector(Context context) {
        mCardPresenter = new CardPresenter(context);
    }

    @Override
    public Presenter getPresenter(Object item) {
        // The item is ignored: the same presenter serves every card.
        return mCardPresenter;
    }

    static class CardPresenter extends Presenter {
        private final Context mContext;

        CardPresenter(Context context) {
            mContext = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            ImageCardView cardView = new ImageCardView(parent.getContext());
            // Focusable in both modes so remote navigation and touch can select the card.
            cardView.setFocusable(true);
            cardView.setFocusableInTouchMode(true);
            cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
            return new ViewHolder(cardView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            Card card = (Card) item;
            ImageCardView cardView = (ImageCardView) viewHolder.view;
            // Cancelling first keeps an earlier load for this reused view from landing after the
            // new bind.
            ImageLoader.getInstance().cancelDisplayTask(cardView.getMainImageView());
            if (card.getType() == Card.Type.SIDE_INFO_LOAD_MORE) {
                // Load-more cards show only a word from resources, with no image and no film data.
                cardView.setTitleText(mContext.getString(R.string.load_more));
                cardView.setMainImage(null);
            } else if (card.getType() == Card.Type.SIDE_INFO_LOAD_MORE_BACK) {
                cardView.setTitleText(mContext.getString(R.string.load_more_back));
                cardView.setMainImage(null);
            } else {
                cardView.setTitleText(card.getTitle());
                // Extra text wins when it is not null; otherwise the description is used, which
                // may itself be null.
                cardView.setContentText(card.getExtraText() != null ? card.getExtraText() : card.getDescription());
                // Loads asynchronously into the main image view; the cancel calls above and in
                // unbind keep it tied to the current card.
                ImageLoader.getInstance().displayImage(card.getImageUrl(), cardView.getMainImageView());
            }
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            ImageCardView cardView = (ImageCardView) viewHolder.view;
            ImageLoader.getInstance().cancelDisplayTask(cardView.getMainImageView());
            // Clearing the image frees the view's picture while it waits to be reused.
            cardView.setMainImage(null);
        }
    }
}
