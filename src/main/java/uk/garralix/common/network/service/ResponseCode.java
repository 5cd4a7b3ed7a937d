/*
 * Names nine HTTP status codes as int constants with their standard numeric values. Because they
 * are static final primitives, their values are inlined into any class that reads them, so
 * changing one means recompiling those classes.
 */
package uk.garralix.common.network.service;

public class ResponseCode {
    static public final int BAD_REQUEST = 400;
    static public final int BAD_GATEWAY = 502;
    static public final int UNSUPPORTED_MEDIA_TYPE = 415;
    static public final int SUCCESS = 200;
    public static final int TOO_MANY_REQUESTS = 429;
    public static final int INTERNAL_SERVER_ERROR = 500;
    public static final int FORBIDDEN = 403;
    public static final int NOT_FOUND = 404;
    public static final int UNAUTHORIZED = 401;
}
