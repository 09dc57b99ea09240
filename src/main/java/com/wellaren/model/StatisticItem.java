/*
 * A label paired with its value, both held as display text.
 */
package com.wellaren.model;

public final class StatisticItem {
    public String label;
    public String value;
}
