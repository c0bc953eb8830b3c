/*
 * Serves as a factory for empty collections. The kind code given at construction picks the
 * collection: kinds 0 and 2 return a new HashSet, and kind 1 returns a new HashMap.
 */
package org.jsoup.safety;

import java.util.HashMap;
import java.util.HashSet;
import java.util.function.Function;

public final class a implements Function {
    public final int a;

    public a(int kind) {
        this.a = kind;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        // Each call returns a fresh, empty collection. Kinds 0 and 1 need a TagName argument, and
        // any other kind needs an AttributeKey; a non-null argument of another type throws
        // ClassCastException.
        switch (this.a) {
            case 0:
                Safelist.TagName tagName = (Safelist.TagName) obj;
                return new HashSet();
            case 1:
                Safelist.TagName mapTagName = (Safelist.TagName) obj;
                return new HashMap();
            default:
                Safelist.AttributeKey attributeKey = (Safelist.AttributeKey) obj;
                return new HashSet();
        }
    }
}
