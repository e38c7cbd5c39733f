/*
 * Holds the parsed reply of the resource-url request: a numeric code plus a nested Data object
 * whose single field is the page address.
 */
package os.sdk.lucksdk.entity;

/**
 * Gson model of the server's answer: {"code":0,"data":{"resourceUrl":"..."}}.
 */
public class GetResourceUrlEntity {

    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String resourceUrl;

        public String getResourceUrl() {
            return resourceUrl;
        }
    }
}
