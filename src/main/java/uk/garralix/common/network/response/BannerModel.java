/*
 * Describes a banner entry with title, description, image and link strings, a nested CategoryModel
 * and a DocumentType tag. Setters return this for chaining except setBaseType, which returns void,
 * so it must be called as its own statement rather than inside a chain.
 */
package uk.garralix.common.network.response;

import uk.garralix.common.enums.DocumentType;

@SuppressWarnings("unused")
public class BannerModel extends BaseModel {

    private String title;
    private CategoryModel category;
    private String description;
    private String image;
    private String link;
    /**
     * An enum reference that stays null until set, so code that switches on it must handle null
     * first.
     */
    private DocumentType baseType;

    public String getTitle() {
        return title;
    }

    public BannerModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public CategoryModel getCategory() {
        return category;
    }

    public BannerModel setCategory(CategoryModel category) {
        this.category = category;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public BannerModel setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getImage() {
        return image;
    }

    public BannerModel setImage(String image) {
        this.image = image;
        return this;
    }

    public String getLink() {
        return link;
    }

    public BannerModel setLink(String link) {
        this.link = link;
        return this;
    }

    public DocumentType getBaseType() {
        return baseType;
    }

    public void setBaseType(DocumentType baseType) {
        this.baseType = baseType;
    }
}
