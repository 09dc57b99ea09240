// Stand-in for Fresco under the obfuscated name that the app calls: a controller builder. c() gives the
// controller, which shows the image request it was given.
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public final class c_2 {
    private b_2 request;

    public c_2 a(b_2 request) {
        this.request = request;
        return this;
    }

    /** An option of the image pipeline; a plain image view has no use for it. */
    public c_2 a(boolean option) {
        return this;
    }

    /** The controller to reuse; a plain image view needs none. */
    public c_2 a(Controller oldController) {
        return this;
    }

    public Controller c() {
        return new Controller(request);
    }

    public static final class Controller {
        public final b_2 request;

        Controller(b_2 request) {
            this.request = request;
        }
    }
}
