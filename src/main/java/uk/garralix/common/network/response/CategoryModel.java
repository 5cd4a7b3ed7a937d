/*
 * Represents one node of a category tree: children holds nested CategoryModel objects, while
 * parent points upward only by a String, not by an object. Setters return this for chaining.
 */
package uk.garralix.common.network.response;

import java.util.List;

@SuppressWarnings("unused")
public class CategoryModel extends BaseModel {

    /**
     * Null until set, so code that walks the tree must treat both null and an empty list as a
     * leaf.
     */
    private List<CategoryModel> children;
    private String pictureId;
    private String parent;

    public List<CategoryModel> getChildren() {
        return children;
    }

    public CategoryModel setChildren(List<CategoryModel> children) {
        this.children = children;
        return this;
    }

    public String getPictureId() {
        return pictureId;
    }

    public CategoryModel setPictureId(String pictureId) {
        this.pictureId = pictureId;
        return this;
    }

    public String getParent() {
        return parent;
    }

    public CategoryModel setParent(String parent) {
        this.parent = parent;
        return this;
    }
}
