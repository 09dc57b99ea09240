// Stand-in for the cardslib card library: the view that shows a card, its header and then a view for
// each row; a tap on a row calls that row's listener.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
    private b_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public b_2 getCard() {
        return card;
    }

    public void setCard(b_2 card) {
        this.card = card;
        removeAllViews();
        if (!(card instanceof a_2)) {
            return;
        }
        a_2 listCard = (a_2) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View headerView = inflater.inflate(listCard.header.layoutId, this, false);
        listCard.header.a(headerView);
        addView(headerView);
        for (final a_2.c_2 row : listCard.rows) {
            View rowView = listCard.a(row, inflater.inflate(listCard.d(), this, false));
            rowView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (row instanceof a_2.a_3 && ((a_2.a_3) row).listener != null) {
                        ((a_2.a_3) row).listener.a(row);
                    }
                }
            });
            addView(rowView);
        }
    }

    /** Replaces the card that is shown. */
    public void a(b_2 card) {
        setCard(card);
    }
}
