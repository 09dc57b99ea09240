// Stand-in for the cardslib card library: the view that shows a card, its header and then a view for
// each row; a tap on a row calls that row's listener.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {
    private Card card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
        removeAllViews();
        // A card that is not a CardWithList shows nothing in this stub, whereas cardslib's view
        // draws any card.
        if (!(card instanceof CardWithList)) {
            return;
        }
        CardWithList listCard = (CardWithList) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The header is read with no null check, so a null header throws here; cardslib allows a
        // card without one.
        View headerView = inflater.inflate(listCard.header.layoutId, this, false);
        listCard.header.setupInnerViewElements(headerView);
        addView(headerView);
        for (final CardWithList.ListObject row : listCard.rows) {
            View rowView = listCard.setupChildView(row, inflater.inflate(listCard.getChildLayoutId(), this, false));
            rowView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (row instanceof CardWithList.DefaultListObject && ((CardWithList.DefaultListObject) row).listener != null) {
                        ((CardWithList.DefaultListObject) row).listener.onItemClick(row);
                    }
                }
            });
            addView(rowView);
        }
    }

    /** Replaces the card that is shown. */
    public void replaceCard(Card card) {
        setCard(card);
    }
}
