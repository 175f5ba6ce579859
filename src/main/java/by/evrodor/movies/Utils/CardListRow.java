/*
 * A leanback ListRow that also carries a CardRow, set by the constructor and replaceable later
 * through setCardRow.
 */
package by.evrodor.movies.Utils;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import by.evrodor.movies.Models.CardRow;

/**
 * Subclass of {@link ListRow} that also carries a {@link CardRow}.
 */
public class CardListRow extends ListRow {

    public CardRow getCardRow() {
        return mCardRow;
    }

    public void setCardRow(CardRow mRowType) {
        this.mCardRow = mRowType;
    }

    private CardRow mCardRow;

    /**
     * The header and adapter go to ListRow unchanged.
     */
    public CardListRow(HeaderItem header, ObjectAdapter adapter,
                       CardRow rowType) {
        super(header, adapter);
        setCardRow(rowType);
    }
}
