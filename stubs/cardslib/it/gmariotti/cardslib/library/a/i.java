// Stand-in for the cardslib card library under the obfuscated name that the app calls: a card header,
// shown from its layout, which a(View) fills.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    public String A;
    public final int layoutId;

    public i(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    public void a(View view) {
    }
}
