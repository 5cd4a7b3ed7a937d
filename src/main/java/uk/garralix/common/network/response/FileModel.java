/*
 * Describes a stored file: title, description, content type, size, storage kind, a free-form
 * metadata map and a url. Each setter stores the reference it is given and returns this for
 * chaining.
 */
package uk.garralix.common.network.response;

import java.util.HashMap;

import uk.garralix.common.enums.StoreType;

@SuppressWarnings("unused")
public class FileModel extends BaseModel {

    private String title;
    private String description;
    private String contentType;
    /**
     * Held in an int, so it can't go past Integer.MAX_VALUE (2147483647); it defaults to 0 when
     * unset.
     */
    private int size;
    private StoreType storeType;
    /**
     * A concrete HashMap from String to Object. setMetadata keeps the caller's map, so later
     * changes by either side show in both, and values must be cast when read.
     */
    private HashMap<String, Object> metadata;
    private String url;

    public String getTitle() {
        return title;
    }

    public FileModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getContentType() {
        return contentType;
    }

    public FileModel setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public int getSize() {
        return size;
    }

    public FileModel setSize(int size) {
        this.size = size;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public FileModel setDescription(String description) {
        this.description = description;
        return this;
    }

    public StoreType getStoreType() {
        return storeType;
    }

    public FileModel setStoreType(StoreType storeType) {
        this.storeType = storeType;
        return this;
    }

    public HashMap<String, Object> getMetadata() {
        return metadata;
    }

    public FileModel setMetadata(HashMap<String, Object> metadata) {
        this.metadata = metadata;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public FileModel setUrl(String url) {
        this.url = url;
        return this;
    }
}
