/*
 * Holds the account id and register time that JuHeUtils fills from a login reply and
 * JuHeShuShuCtrl adds to every event.
 */
package com.gartavia.status;

/** The account fields every tracked event carries. */
public class JuHeShuShuData {
    private static JuHeShuShuData shuShuData;
    public String account_id = "";
    public String sdk_register_time = "";

    public static JuHeShuShuData instance() {
        if (shuShuData == null) {
            shuShuData = new JuHeShuShuData();
        }
        return shuShuData;
    }
}
