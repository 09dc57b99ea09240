// Stand-in for the cardslib card library, with the members that the app calls: a card header, shown
// from its layout, which setupInnerViewElements fills.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
    public String mTitle;
    public final int layoutId;

    public CardHeader(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * This is empty here, so mTitle is never shown; cardslib's own header writes its title into
     * the header layout.
     */
    public void setupInnerViewElements(View view) {
    }
}
