package tw.com.gardatro.utilities;

import z.a_2;

/**
 * Has no members of its own; all behavior comes from a_2.
 */
public class GlobalGlideConfig extends a_2 {
}
