/*
 * Declares the Retrofit endpoints that Connector turns into a service. Each method returns an
 * unstarted Call that callers enqueue. Paths are relative to Connector's base URL, and every
 * response is a Model wrapper with a status string and results.
 */
package com.calsatia.chinhuaheng.common;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface API {

    @GET("api/1.0/price/now")
    Call<Model.PriceResponse> getNowPrice();

    @GET("api/1.0/popup")
    Call<Model.PopupResponse> getPopup();

    @GET("api/1.0/product/{id}")
    Call<Model.ProductDetailResponse> getProductDetail(@Path("id") String id);

    @GET("api/1.0/category/{id}")
    Call<Model.ProductListResponse> getProductListByCategory(@Path("id") String id);

    @GET("api/1.0/price/latest")
    Call<Model.HistoryResponse> getHistoryPrice();

    /**
     * Unlike the GET for latest prices, this POST sends the HistoryRequest as a JSON body, such as
     * a single date field.
     */
    @POST("api/1.0/price/history")
    Call<Model.HistoryResponse> getHistoryPriceByDate(@Body RequestModel.HistoryRequest request);

    @GET("api/1.0/category-article")
    Call<Model.CategoryResponse> getCategoryArticle();

    @GET("api/1.0/news")
    Call<Model.NewsResponse> getNews();

}
