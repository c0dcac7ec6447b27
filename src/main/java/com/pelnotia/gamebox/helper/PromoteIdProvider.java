/*
 * Reads the promote ID bundled in the package at /META-INF/mch.properties and caches it in a
 * lazily created singleton. The file's content is parsed as JSON and its "promote_id" key is used.
 * A missing resource, bad JSON or a missing key keeps the default "0". Loading happens once, in
 * the constructor.
 */
package com.pelnotia.gamebox.helper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import com.pelnotia.gamebox.base.util.CommonUtils;

import org.json.JSONObject;

/**
 * 包内配置,用于获取PromoteId
 */
public class PromoteIdProvider {
    private static volatile PromoteIdProvider instance;

    /**
     * This is the value returned whenever loading fails at any step.
     */
    private String promoteId = "0";

    private PromoteIdProvider() {
        loadPromoteId();
    }

    private String loadProperties() {
        InputStream is = null;
        BufferedReader br;
        String content = null;
        try {
            is = this.getClass().getResourceAsStream("/META-INF/mch.properties");
            // If the resource is absent, is is null and the reader constructor throws a
            // NullPointerException. That exception is caught below, so the method returns "".
            br = new BufferedReader(new InputStreamReader(is));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                // Newlines are put back so the text parses as it appears in the file.
                builder.append(line);
                builder.append("\n");
            }
            content = builder.toString();
        } catch (Exception e) {
            // ignore it
        } finally {
            CommonUtils.closeQuietly(is);
        }

        return content != null ?content : "";
    }

    private void loadPromoteId() {
        String json = loadProperties();
        if (CommonUtils.isEmpty(json)) return;
        try {
            JSONObject jb = new JSONObject(json);
            // getString throws when the key is absent, and the catch then keeps "0".
            promoteId = jb.getString("promote_id");
        } catch (Exception e) {
            // ignore it
        }
    }

    public static PromoteIdProvider getInstance() {
        if (instance == null) {
            synchronized (PromoteIdProvider.class) {
                if (instance == null) {
                    instance = new PromoteIdProvider();
                }
            }
        }

        return instance;
    }

    public String getPromoteId() {
        return promoteId;
    }
}
