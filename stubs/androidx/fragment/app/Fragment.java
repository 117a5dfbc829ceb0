// Stand-in for androidx's Fragment (its repository is not reachable here).
package androidx.fragment.app;

public class Fragment {
}
