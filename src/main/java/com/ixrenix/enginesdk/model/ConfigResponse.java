// The AI server's tenant config (/api/ai/manage/tenant/sdk/configInfo): tenant expiry, interfaces, SKU map file, places, tenant settings.
package com.ixrenix.enginesdk.model;

import java.util.List;

public class ConfigResponse {
    private String code;
    private String message;
    private DataDTO data;

    public String getCode() { return code; }
    public String getMessage() { return message; }
    public DataDTO getData() { return data; }

    public static class DataDTO {
        private TenantInfo tenantInfo;
        private TenantConfigDTO tenantConfig;
        private List<InterfaceInfoResponse> tenantInterfaceInfoList;
        private SkuMap skuMapFile;
        private List<PlaceInfoListDTO> placeInfoList;

        public TenantInfo getTenantInfo() { return tenantInfo; }
        public TenantConfigDTO getTenantConfig() { return tenantConfig; }
        public List<InterfaceInfoResponse> getTenantInterfaceInfoList() { return tenantInterfaceInfoList; }
        public SkuMap getSkuMapFile() { return skuMapFile; }
        public List<PlaceInfoListDTO> getPlaceInfoList() { return placeInfoList; }

        /** expiredTime: epoch milliseconds as text, "0" for none. */
        public static class TenantInfo {
            private String expiredTime;
            private Boolean identificationBox;

            public String getExpiredTime() { return expiredTime; }
            public Boolean getIdentificationBox() { return identificationBox; }
        }

        public static class TenantConfigDTO {
            private String freezerSku;
            private String goldLayer;
            private int distributionSkuNum;
            private Double customizedDistance;

            public String getFreezerSku() { return freezerSku; }
            public String getGoldLayer() { return goldLayer; }
            public int getDistributionSkuNum() { return distributionSkuNum; }
            public Double getCustomizedDistance() { return customizedDistance; }
        }

        public static class SkuMap {
            private String url;
            private String mapFileSize;

            public String getUrl() { return url; }
            public String getMapFileSize() { return mapFileSize; }
        }

        public static class PlaceInfoListDTO {
            private String code;
            private String placeName;

            public String getCode() { return code; }
            public String getPlaceName() { return placeName; }
        }
    }
}
