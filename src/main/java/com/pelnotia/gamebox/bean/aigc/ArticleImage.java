/*
 * Holds one image's path and byte counts, and its chained Lombok setters return this so calls can
 * be strung together.
 */
package com.pelnotia.gamebox.bean.aigc;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ArticleImage {
    private String image;
    private String filePath;
    private long uploadBytes;
    private long totalBytes;
}
