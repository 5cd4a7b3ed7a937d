package uk.garralix.common.common;

public class Constant {

     /**
      * Both hosts end in a slash, so callers can append a relative path directly.
      */
     private static final String HTTPS_HOST = "https://api.example/user-service/";
     private static final String DEVELOP_NODES_HTTPS_HOST = "http://nodes.example/";

    private static final String DEVELOP_HTTPS_HOST = "http://api-dev.example/user-service/";

        /**
         * Only this host follows DEVELOP_MODE. The nodes host is never read here.
         */
        public static String getHttpsHost() {
        if (Config.DEVELOP_MODE)
             return System.getProperty("visionflix.host", DEVELOP_HTTPS_HOST);
        else
            return System.getProperty("visionflix.host", HTTPS_HOST);
    }

    /**
     * This host is the same in every mode. The system properties visionflix.host and
     * visionflix.avmHost, when set, point both hosts elsewhere (the local backend replacement).
     */
    public static String getAVMHttpsHost() {
        return System.getProperty("visionflix.avmHost", "https://avm.example/avm/");
    }
}
