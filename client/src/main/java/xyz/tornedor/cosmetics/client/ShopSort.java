/*
 * Sort modes for the shop list, cycled in a fixed ring by next(). apply sorts a list in place:
 * DEFAULT leaves the order as it is, and the price modes put available items first, ordered by
 * price, and unavailable items last.
 */
package xyz.tornedor.cosmetics.client;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

enum ShopSort {
    DEFAULT("Без сортировки"),
    PRICE_ASC("Сначала дешевле"),
    PRICE_DESC("Сначала дороже");

    private final String label;

    ShopSort(String label) {
        this.label = label;
    }

    String label() {
        return label;
    }

    /**
     * The modes form a cycle, so a button pressing next() over and over goes DEFAULT, PRICE_ASC,
     * PRICE_DESC, then back to DEFAULT.
     */
    ShopSort next() {
        return switch (this) {
            case DEFAULT -> PRICE_ASC;
            case PRICE_ASC -> PRICE_DESC;
            case PRICE_DESC -> DEFAULT;
        };
    }

    <T> void apply(List<T> list, ToIntFunction<T> price, Predicate<T> unavailable) {
        if (this == DEFAULT) return;
        Comparator<T> comparator = Comparator.comparingInt(price);
        if (this == PRICE_DESC) comparator = comparator.reversed();
        Comparator<T> priceComparator = comparator;
        // The first key moves unavailable items to the end. For two unavailable items the tiebreak
        // returns 0, so List.sort, which is stable, keeps their original order, and only available
        // items are ordered by price.
        list.sort(Comparator.<T>comparingInt(item -> unavailable.test(item) ? 1 : 0)
                .thenComparing((left, right) -> unavailable.test(left)
                        ? 0
                        : priceComparator.compare(left, right)));
    }
}
