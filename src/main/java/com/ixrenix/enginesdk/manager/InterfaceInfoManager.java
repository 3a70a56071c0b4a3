// Turns the tenant's interface list into the files still to download: each on-device model as <interfaceCode>.zip and the SKU map as sku.json, in the download folder.
package com.ixrenix.enginesdk.manager;

import android.text.TextUtils;

import com.ixrenix.enginesdk.model.InterfaceDownInfo;
import com.ixrenix.enginesdk.model.InterfaceInfoResponse;
import com.ixrenix.enginesdk.model.InterfaceTypeEnum;
import com.ixrenix.enginesdk.utils.AIFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class InterfaceInfoManager {

    static ArrayList<InterfaceDownInfo> InterfaceInfoProcess(List<InterfaceInfoResponse> list) {
        ArrayList<InterfaceDownInfo> downInfos = new ArrayList<>();
        for (InterfaceInfoResponse info : list) {
            InterfaceTypeEnum typeEnum = InterfaceTypeEnum.getByInterfaceType(info.getInterfaceType());
            // Server-side interfaces (sendType 1) and entries without a file have nothing to fetch.
            if (typeEnum == null || info.getSendType() == 1 || TextUtils.isEmpty(info.getMapFile())) {
                continue;
            }
            String name = typeEnum == InterfaceTypeEnum.SKU_MAP ? "sku.json" : typeEnum.getInterfaceCode() + ".zip";
            File file = new File(AISdkConfig.getDownloadDir(), name);
            boolean present = name.endsWith(".zip") ? info.getSecret() != null && info.getSecret().equals(AIFileUtils.getFileMD5(file))
                    : file.exists() && file.length() == info.getFileSize();
            if (present) {
                continue;
            }
            InterfaceDownInfo downInfo = new InterfaceDownInfo();
            downInfo.setName(name);
            downInfo.setModelName(typeEnum.getInterfaceDesc());
            downInfo.setUrl(info.getMapFile());
            downInfo.setDir(AISdkConfig.getDownloadDir());
            downInfo.setType(info.getInterfaceType());
            downInfo.setSecret(info.getSecret());
            downInfo.setFileSize(info.getFileSize());
            downInfos.add(downInfo);
        }
        return downInfos;
    }
}
