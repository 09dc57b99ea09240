// Stand-in for the cardslib card library, with the members that the app calls: a card.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    protected Context mContext;

    public Card(Context context) {
        mContext = context;
    }
}
