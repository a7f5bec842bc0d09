/* Stand-in for the host platform: hands out the open-API data service. */
package kd.bos.openapi.common.spi;

public class OpenApiDataServiceFactory {

    private static final OpenApiDataService SERVICE = new OpenApiDataService();

    public static OpenApiDataService getOpenApiDataService() {
        return SERVICE;
    }
}
