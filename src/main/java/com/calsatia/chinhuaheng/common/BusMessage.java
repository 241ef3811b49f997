/*
 * Event payloads posted on EventBus. HistoryFragment reloads on AppActive, and on GoldUpdate only
 * when its mode is "price_update"; other modes are ignored there.
 */
package com.calsatia.chinhuaheng.common;

public class BusMessage {

    public static class GoldUpdate {

        public String message;
        public String mode;

        public GoldUpdate(String message, String mode) {
            this.message = message;
            this.mode = mode;
        }

    }

    public static class OpenUrl {

        public String url;

        public OpenUrl(String url) {
            this.url = url;
        }

    }

    public static class AppActive {

    }

}
