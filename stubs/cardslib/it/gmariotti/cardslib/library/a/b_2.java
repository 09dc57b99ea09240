// Stand-in for the cardslib card library under the obfuscated name that the app calls: a card.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    protected Context v;

    public b_2(Context context) {
        v = context;
    }
}
