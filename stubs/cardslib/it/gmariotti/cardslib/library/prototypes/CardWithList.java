// Stand-in for the cardslib card library, with the members that the app calls: a card with a header and
// a list of rows (ListObject); a row of a card (DefaultListObject) calls its listener when tapped.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
    public CardHeader header;
    public List<ListObject> rows;
    /** Whether a card without rows shows an empty view; the app's cards have rows and turn it off. */
    public boolean useEmptyView = true;

    public CardWithList(Context context) {
        super(context);
    }

    /** Builds the card: its header, its settings and its rows. */
    public void init() {
        // This only stores the header and rows; cardslib's init also adds the header to the card
        // and builds a list adapter for the rows.
        header = initCardHeader();
        initCard();
        rows = initChildren();
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    /** Fills the view of one row, inflated from the layout getChildLayoutId(). */
    public abstract View setupChildView(ListObject row, View view);

    public abstract int getChildLayoutId();

    /** Sets whether a card without rows shows an empty view. */
    protected void setUseEmptyView(boolean useEmptyView) {
        this.useEmptyView = useEmptyView;
    }

    public interface ListObject {
    }

    public interface OnItemClickListener {
        void onItemClick(ListObject row);
    }

    public static class DefaultListObject implements ListObject {
        public OnItemClickListener listener;

        /**
         * The card is ignored here; cardslib's DefaultListObject keeps it as its parent card.
         */
        public DefaultListObject(Card card) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }
    }
}
