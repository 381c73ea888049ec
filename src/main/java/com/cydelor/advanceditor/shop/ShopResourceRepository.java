/*
 * Fetches JSON from the shop server, rewrites every relative address field against the base URL,
 * and lets Gson map the tree to a resource list or a package. fetch reads the whole response as
 * UTF-8 before parsing. It wraps runtime failures in IOException, so callers handle one exception
 * type.
 */
package com.cydelor.advanceditor.shop;


import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.appprefs.StreamCopier;
import com.cydelor.advanceditor.shop.mvp.model.info.ShopResourcePackageV2;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * The shop server's data: the resources offered per category (editor/resources/CATEGORY.json) and
 * a package's details (editor/package/ID.json). Addresses in the data that are relative are read
 * against the server's base URL, the setting "shop.server.url" that ShopServerApi reads.
 */
public class ShopResourceRepository {

    private static final ShopResourceRepository instance = new ShopResourceRepository();

    public static ShopResourceRepository getInstance() {
        return instance;
    }

    public static String getBaseUrl() {
        // The system property wins; the default applies only when the property is unset.
        return System.getProperty("shop.server.url", "http://shop.invalid/");
    }

    public List<ResourceInfo> getResources(int category) throws IOException {
        // The category number forms the file name, so category 12 reads editor/resources/12.json.
        return new Gson().fromJson(fetch("editor/resources/" + category + ".json"),
                new TypeToken<List<ResourceInfo>>() {
                }.getType());
    }

    public ShopResourcePackageV2 getPackageDetail(int id) throws IOException {
        return new Gson().fromJson(fetch("editor/package/" + id + ".json"), ShopResourcePackageV2.class);
    }

    private JsonElement fetch(String path) throws IOException {
        String base = getBaseUrl();
        // The path is resolved relative to the base, so a base without a trailing slash loses its
        // last path segment.
        try (InputStream in = new URL(new URL(base), path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new StreamCopier().copy(in, out);
            return resolveUrls(new JsonParser().parse(out.toString("UTF-8")), new URL(base));
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }

    /** Makes each relative address (a field named ...url) absolute. */
    private static JsonElement resolveUrls(JsonElement element, URL base) throws IOException {
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                resolveUrls(child, base);
            }
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                JsonElement value = entry.getValue();
                // Any key ending in url, in any case (imgUrl, thumbUrl), qualifies, and an address
                // that is already absolute resolves to itself. A non-primitive value under such a
                // key is walked like any other value.
                if (entry.getKey().toLowerCase().endsWith("url") && value.isJsonPrimitive()) {
                    entry.setValue(new JsonPrimitive(new URL(base, value.getAsString()).toString()));
                } else {
                    resolveUrls(value, base);
                }
            }
        }
        // The tree is changed in place; returning it lets fetch chain the call.
        return element;
    }
}
