/*
 * Describes a paged search as a page number and size, a list of FilterDTO conditions and a list of
 * OrderByDTO sort keys, plus the inherited id. Both lists start null and are created on the first
 * add.
 */
package uk.garralix.common.network.request;

import java.util.ArrayList;
import java.util.List;

public class SearchDTO extends BaseDTO {


    /**
     * Both default to 0 when never set.
     */
    private int page;
    private int size;

    private List<FilterDTO> filters;
    private List<OrderByDTO> orderBy;

    public List<FilterDTO> getFilters() {
        return filters;
    }

    public SearchDTO setFilters(List<FilterDTO> filters) {
        this.filters = filters;
        return this;
    }

    /**
     * Creates the list on first use. A list passed earlier through setFilters is appended to in
     * place, so the caller's list changes too.
     */
    public void addFilter(FilterDTO dto) {
        if (getFilters() == null) {
            filters = new ArrayList<>();
        }
        filters.add(dto);
    }

    public int getPage() {
        return page;
    }

    public SearchDTO setPage(int page) {
        this.page = page;
        return this;
    }

    public int getSize() {
        return size;
    }

    public SearchDTO setSize(int size) {
        this.size = size;
        return this;
    }

    public List<OrderByDTO> getOrderBy() {
        return orderBy;
    }

    public SearchDTO setOrderBy(List<OrderByDTO> orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /**
     * Uses the same lazy creation as addFilter. Keys stay in the order they were added.
     */
    public void addOrder(OrderByDTO dto) {
        if (getOrderBy() == null) {
            orderBy = new ArrayList<>();
        }
        orderBy.add(dto);
    }
}
