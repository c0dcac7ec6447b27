/*
 * Holds the url from an upload; the field is public and also has Lombok accessors.
 */
package com.pelnotia.gamebox.bean.aigc;

import lombok.Data;

@Data
public class UploadResult {
    public String url;
}
