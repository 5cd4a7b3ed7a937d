/*
 * Extends ServiceResponse with a Pagination object and fixes the payload type to an ArrayList of
 * T. ServiceAPI.searchComment and financialGetSettlementList return it.
 */
package uk.garralix.common.network.service;

import java.util.ArrayList;

public class SearchServiceResponse<T> extends ServiceResponse<ArrayList<T>> {
    private Pagination pagination;

    public Pagination getPagination() {
        return pagination;
    }

    /**
     * The return type is the raw SearchServiceResponse, so a chain continued after this call loses
     * the type argument T.
     */
    public SearchServiceResponse setPagination(Pagination pagination) {
        this.pagination = pagination;
        return this;
    }
}
