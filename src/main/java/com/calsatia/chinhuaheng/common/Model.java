/*
 * Gson data classes for the API's JSON. Field names match the JSON keys, which is why some use
 * snake_case, so renaming a field silently drops its value. Each response follows the same shape:
 * a status string, which callers compare with "ok", and a results object wrapping the payload.
 * Date strings stay as text, and getDate helpers parse them on demand.
 */
package com.calsatia.chinhuaheng.common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Model {

    /**
     * Buy/sell pairs for several gold grades, plus an announcement count and a movement figure,
     * all parsed as given with no unit conversion.
     */
    public class PriceGold {

        public int announce;
        public float moving;

        public float g99_bid;
        public float g99_offer;
        public float gta_bid;
        public float gta_offer;

        public float chh_bid;
        public float chh_offer;
        public float chh_up;
        public float chh_down;

    }

    public class PriceOther {

        public float g99_bid;
        public float g99_gram;

        public float g965_bid;
        public float g965_gram;

        public float g40_bid;
        public float g40_gram;

        public float spot_bid;
        public float spot_ask;

    }

    public class PriceData {

        public String date;
        public PriceGold gold;
        public PriceOther other;

        /**
         * Expects text such as "2017-03-01T09:30:00+0700". A new formatter is created on each
         * call, so none is shared across threads. Unparseable or null text is printed and yields
         * null, so callers must handle a null Date.
         */
        public Date getDate() {
            try {
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                return format.parse(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    public class PriceResult {

        public PriceData data;

    }

    /**
     * Top-level body of GET price/now. The price snapshot is reached through results.data.
     */
    public class PriceResponse {

        public String status;
        public PriceResult results;

    }

    public class ProductListProduct {

        public int id;
        public String name;
        public String sku;
        public String image;
        public String thumbnail;
        public float percent;
        public ProductListCategory category;

    }

    public class ProductListCategory {

        public int id;
        public String name;

    }

    /**
     * Unlike its sibling classes this one is static, so Gson and callers can create it without an
     * enclosing Model.
     */
    public static class ProductListResult {

        public ProductListCategory category;
        public List<ProductListProduct> products;

    }

    public class ProductListResponse {

        public String status;
        public ProductListResult results;

    }

    public class ProductPrice {

        public String weight;
        public float price;

    }

    public class ProductDetailData {

        public String sku;
        public String name;
        public String image;
        public String description;
        public boolean need_call;
        public List<ProductPrice> price;

    }

    public class ProductDetailResult {

        public ProductDetailData data;

    }

    public class ProductDetailResponse {

        public String status;
        public ProductDetailResult results;

    }

    public class PopupData {

        public String image;

    }

    public class PopupResult {

        public PopupData popup;

    }

    public class PopupResponse {

        public String status;
        public PopupResult results;

    }

    /**
     * History prices are whole numbers, unlike the float prices elsewhere. A positive, negative or
     * zero moving value selects the up, down or flat styling in the history list.
     */
    public class HistoryPrice {

        public int bid;
        public int offer;
        public int moving;

    }

    /**
     * announce is the announcement sequence number for that date and time; getDate parses the same
     * way as PriceData.getDate.
     */
    public class HistoryStats {

        public String date;
        public int announce;

        public Date getDate() {
            try {
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                return format.parse(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    public class HistoryData {

        public HistoryPrice price;
        public HistoryStats stats;

    }

    /**
     * HistoryFragment also stores this object as JSON in preferences and reads it back, so
     * changing its fields changes how cached history is decoded.
     */
    public class HistoryResult {

        public String date;
        public List<HistoryData> data;

    }

    public class HistoryResponse {

        public String status;
        public HistoryResult results;

    }

    public class Category {

        public int id;
        public String name;
        public String image;

    }

    public class Article {

        public int id;
        public String title;
        public String created_at;

        /**
         * Parses created_at rather than a date field, with the same format and null-on-failure
         * rule as the other getDate helpers.
         */
        public Date getDate() {
            try {
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                return format.parse(created_at);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    public class CategoryResult {

        public List<Category> category;
        public List<Article> article;

    }

    public class CategoryResponse {

        public String status;
        public CategoryResult results;

    }

    /**
     * post_date is kept as raw text with no parsing helper.
     */
    public class NewsData {

        public int id;
        public String title;
        public String description;
        public String post_name;
        public String post_date;

    }

    public class NewsResult {

        public List<NewsData> data;

    }

    public class NewsResponse {

        public String status;
        public NewsResult results;

    }

}
