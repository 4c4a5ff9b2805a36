/*
 * Builds the three error-book endpoint addresses on HOST and answers getActionUrl for them.
 */
package com.caldario.epaper.modules.cordva.dao;

import com.caldario.mobilelib.utils.UpgradeUrls;

/**
 * Addresses of the error-book endpoints that the web pages use.
 */
public class CordvaAction extends UpgradeUrls {
    public final static String ACTION_ADD_ERROR_BOOK = HOST + "/v5/errorbook/add";
    public final static String ACTION_SELECT_ERROR_BOOK = HOST + "/v5/errorbook/list";
    public final static String ACTION_DELETE_ERROR_BOOK = HOST + "/v5/errorbook/delete";

    @Override
    public String getActionUrl(String url) {
        // Returns the url itself when it is one of the three error-book addresses and defers to
        // UpgradeUrls for any other; a null url throws here, since equals is called on it.
        if (url.equals(ACTION_ADD_ERROR_BOOK)) {
            return ACTION_ADD_ERROR_BOOK;
        } else if (url.equals(ACTION_SELECT_ERROR_BOOK)) {
            return ACTION_SELECT_ERROR_BOOK;
        } else if (url.equals(ACTION_DELETE_ERROR_BOOK)) {
            return ACTION_DELETE_ERROR_BOOK;
        }
        return super.getActionUrl(url);
    }
}
