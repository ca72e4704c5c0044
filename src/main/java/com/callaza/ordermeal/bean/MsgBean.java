/*
 * Response listing messages with a total count. Each Msg gives a title, content, a creation time
 * already formatted as text and an int news_type.
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 消息列表
 */
public class MsgBean extends BaseResponse implements Serializable {
    private List<Msg> rows;
    private int total;

    public List<Msg> getRows() {
        return rows;
    }

    public int getTotal() {
        return total;
    }

    public static class Msg implements Serializable {
        private String content;
        /**
         * Field names keep their underscores and the getters follow them, as in getCreate_timeStr.
         */
        private String create_timeStr;
        private int news_type;
        private String title;

        public String getContent() {
            return content;
        }

        public String getCreate_timeStr() {
            return create_timeStr;
        }

        public int getNews_type() {
            return news_type;
        }

        public String getTitle() {
            return title;
        }
    }
}
