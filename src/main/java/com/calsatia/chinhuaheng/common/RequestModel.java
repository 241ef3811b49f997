/*
 * Gson serializes HistoryRequest into the JSON body of the dated history POST.
 */
package com.calsatia.chinhuaheng.common;

public class RequestModel {

    public static class HistoryRequest {

        public String date;

    }

}
