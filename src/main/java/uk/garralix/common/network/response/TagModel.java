/*
 * Pairs a title with a list of ItemModel entries; VitrinItemModel carries one as its tag section.
 */
package uk.garralix.common.network.response;

import java.util.List;

public class TagModel extends BaseModel {

    private String title;
    /**
     * The list starts as null rather than empty, so callers must check for null before iterating
     * it.
     */
    private List<ItemModel> items = null;

    public String getTitle() {
        return title;
    }

    public TagModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public List<ItemModel> getItems() {
        return items;
    }

    public TagModel setItems(List<ItemModel> items) {
        this.items = items;
        return this;
    }
}
