package uk.garralix.common.network.response;

/**
 * Adds no fields. Its name comes from BaseModel.
 */
public class ContentOwnerModel extends BaseModel {
}
