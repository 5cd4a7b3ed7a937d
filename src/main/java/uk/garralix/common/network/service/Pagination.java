/*
 * Holds one page number, 0 until set, with a setter that returns this; Serializable.
 */
package uk.garralix.common.network.service;

import java.io.Serializable;

public class Pagination implements Serializable {

    private int page;

    public int getPage() {
        return page;
    }

    public Pagination setPage(int page) {
        this.page = page;
        return this;
    }
}
