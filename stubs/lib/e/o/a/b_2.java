package e.o.a;

/**
 * Stand-in for the permission library's answer for one permission (the library is not served,
 * see {@link c_2}): a is the name, b whether it is granted, c whether Android asks to explain it.
 */
public class b_2 {
    public final String a;
    public final boolean b;
    public final boolean c;

    public b_2(String a, boolean b, boolean c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
