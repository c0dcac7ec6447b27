/*
 * Event type based on EventMessage that carries two Lombok classes with chained setters: one
 * locating a deleted comment or sub-comment by position, one describing an article moving between
 * circles.
 */
package com.pelnotia.gamebox.event;

import com.pelnotia.gamebox.base.common.EventMessage;

import lombok.Data;
import lombok.experimental.Accessors;

public class AigcEvent extends EventMessage {
    @Data
    @Accessors(chain = true)
    public static class CommentDeleteParam {
        private int position;
        private boolean isSubComment;
        private int subCommentPosition;
    }

    @Data
    @Accessors(chain = true)
    public static class ArticleCircleChangeParam {
        private int fromCircleId;
        private int toCircleId;
        private int articleId;
    }

}
