package com.caldario.epaper.modules.scan.qrcode;

import com.caldario.mobilelib.utils.UpgradeUrls;

/**
 * Addresses of the QR-code endpoints.
 */
public class ScanAction extends UpgradeUrls {
    /** The book behind an old-style book QR code. */
    public final static String ACTION_QR_BOOK = HOST + "/v1/qrcode/book";
    /** The chapter package behind a QR code address. */
    public final static String ACTION_QR_INFO = HOST + "/v1/qrcode/info";
    /** The services a package is sold in. */
    public final static String ACTION_PACKAGE_SERVICES = HOST + "/v1/qrcode/package_services";
    /** The services of the brand. */
    public final static String ACTION_SERVICE_LIST = HOST + "/v1/qrcode/services";
    /** The paper behind an answer-card exam code. */
    public final static String ACTION_EXAM_CODE = HOST + "/v1/qrcode/exam_code";

    @Override
    public String getActionUrl(String url) {
        if (url.equals(ACTION_QR_BOOK)) {
            return ACTION_QR_BOOK;
        } else if (url.equals(ACTION_QR_INFO)) {
            return ACTION_QR_INFO;
        } else if (url.equals(ACTION_PACKAGE_SERVICES)) {
            return ACTION_PACKAGE_SERVICES;
        } else if (url.equals(ACTION_SERVICE_LIST)) {
            return ACTION_SERVICE_LIST;
        } else if (url.equals(ACTION_EXAM_CODE)) {
            return ACTION_EXAM_CODE;
        }
        return super.getActionUrl(url);
    }
}
