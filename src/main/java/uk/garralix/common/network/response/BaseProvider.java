/*
 * Builds static file URLs by putting Constant.getHttpsHost() first, then a public or protected
 * path segment, then the file name; no slash is inserted between the host and the segment.
 */
package uk.garralix.common.network.response;

import uk.garralix.common.common.Constant;

@SuppressWarnings("unused")
public class BaseProvider {

    public static String getStaticFileUrl(String fileName) {
        return Constant.getHttpsHost() + "static/public/" + fileName;
    }

    public static String getStaticProtectedFileUrl(String fileName) {
        return Constant.getHttpsHost() + "static/protected/" + fileName;
    }
}
