/*
 * Wraps one name string, fixed at construction and read through getName.
 */
package com.garratia.bolla.model.datastructures;

public class SpinnerItem {

    private String name;

    public SpinnerItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
