/*
 * Renders a circular list of cv nodes as text, starting at n() and following o() until qr.a
 * matches this head again.
 */
package unnamed;

public final class ListHead extends av implements vq {

    @Override
    public String toString() {
        // The detailed form is used only when ze.c() returns true; otherwise the default object
        // text is returned.
        return ze.c() ? describeList("Active") : super.toString();
    }

    public final String describeList(String state) {
        StringBuilder b = new StringBuilder();
        b.append("List{");
        b.append(state);
        b.append("}[");
        int first = 1;
        cv cur = (cv) n();

        while (!qr.a(cur, this)) {
            // Only hs nodes are printed, comma-separated, and other nodes are stepped over, e.g.
            // two hs nodes give List{Active}[x, y].
            if (cur instanceof hs) {
                hs node = (hs) cur;
                if (first != 0) {
                    first = 0;
                }
                else {
                    b.append(", ");
                }

                b.append(node);
            }

            cur = cur.o();
        }

        b.append("]");
        String result = b.toString();
        qr.d(result, "StringBuilder().apply(builderAction).toString()");
        return result;
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public ListHead f() {
        return this;
    }
}
