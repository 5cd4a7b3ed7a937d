/*
 * Describes one preview linked to an item through a title, description and content type, all
 * strings that stay null until set. Setters return this so calls can be chained.
 */
package uk.garralix.common.network.response;

@SuppressWarnings("unused")
public class PreviewFileModel extends BaseModel {

    private String title;
    private String description;
    /**
     * Stored as given, with no check that it names a valid media type.
     */
    private String contentType;

    public String getTitle() {
        return title;
    }

    public PreviewFileModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public PreviewFileModel setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getContentType() {
        return contentType;
    }

    public PreviewFileModel setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }
}
