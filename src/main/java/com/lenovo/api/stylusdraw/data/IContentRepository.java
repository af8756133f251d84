/*
 * Storage contract that ContentRepository implements; its savePartTO is an extra outside this
 * interface.
 */
package com.lenovo.api.stylusdraw.data;

import com.evtatec.iink.ContentPackage;
import com.evtatec.iink.ContentPart;
import com.evtatec.iink.Engine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public interface IContentRepository {
    /**
     * Interface fields are implicitly public static final: lastOpenedPartId is a fixed constant,
     * and allContentIds is one list shared by every user of the interface.
     */
    String lastOpenedPartId = "";
    List<String> allContentIds = new ArrayList<>();

    void setEngineDir(Engine iinkEngine, String engineDir);
    ContentPackage createPackage(String contentId);
    String createPart(ContentPackage contentPackage);
    List<String> importContent(File zipFile);
    void deletePart(ContentPackage contentPackage, String contentId);
    void deletePackage(String contentId);
    boolean hasPart(String contentId);
    void savePart(ContentPackage contentPackage);
    ContentPart getPart(ContentPackage contentPackage, String partId);
    String copyPart(ContentPart contentPart, String contentId);
    void closeContentPackage(ContentPackage contentPackage);
}
