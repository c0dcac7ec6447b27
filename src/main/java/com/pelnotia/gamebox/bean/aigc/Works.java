/*
 * A short record of one work: ids, title, keyword, a status code and one image.
 */
package com.pelnotia.gamebox.bean.aigc;

import lombok.Data;

@Data
public class Works {
    private int id,articleId;
    private String title,keyword;
    private int status;
    private String image;
}
