/*
 * Describes one entry of a slider: a DocumentType, an image reference, a description and a link.
 * SliderModel keeps an ordered list of these.
 */
package uk.garralix.common.network.response;

import uk.garralix.common.enums.DocumentType;

public class SliderItemModel extends BaseModel {

    private DocumentType baseType;
    private String image;
    private String description;
    private String link;

    public DocumentType getBaseType() {
        return baseType;
    }

    /**
     * Unlike the other setters in this class, setBaseType returns void, so it cannot sit inside a
     * chain and must be called as its own statement.
     */
    public void setBaseType(DocumentType baseType) {
        this.baseType = baseType;
    }

    public String getImage() {
        return image;
    }

    public SliderItemModel setImage(String image) {
        this.image = image;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public SliderItemModel setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getLink() {
        return link;
    }

    public SliderItemModel setLink(String link) {
        this.link = link;
        return this;
    }
}
