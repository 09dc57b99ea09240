// Stand-in for the cardslib card library under the obfuscated names that the app calls: a card with a
// header and a list of rows (c_2); a row of a card (a_3) calls its listener (d_2) when tapped.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    public i header;
    public List<c_2> rows;
    /** Whether a card without rows shows an empty view; the app's cards have rows and turn it off. */
    public boolean useEmptyView = true;

    public a_2(Context context) {
        super(context);
    }

    /** Builds the card: its header, its settings and its rows. */
    public void w() {
        header = a();
        b();
        rows = c();
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    /** Fills the view of one row, inflated from the layout d(). */
    public abstract View a(c_2 row, View view);

    public abstract int d();

    /** Sets whether a card without rows shows an empty view. */
    protected void a(boolean useEmptyView) {
        this.useEmptyView = useEmptyView;
    }

    public interface c_2 {
    }

    public interface d_2 {
        void a(c_2 row);
    }

    public static class a_3 implements c_2 {
        public d_2 listener;

        public a_3(b_2 card) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }
    }
}
