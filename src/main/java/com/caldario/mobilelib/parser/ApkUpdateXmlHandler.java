/*
 * A SAX handler that collects each element's text and, when the element closes, stores it into an
 * ApkUpdateInfo by element name; unknown names are ignored. startDocument resets the result and
 * the info list. Each non-empty info element adds one line. endDocument copies those lines into
 * updateInfos, so getUpdateInfo is complete only after parsing has finished.
 */
package com.caldario.mobilelib.parser;

import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.mobilelib.bean.ApkUpdateInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析版本更新描述文件:
 * <pre>
 * &lt;update&gt;
 *   &lt;versionCode&gt;12&lt;/versionCode&gt;
 *   &lt;versionName&gt;1.2.0&lt;/versionName&gt;
 *   &lt;minVersionCode&gt;1&lt;/minVersionCode&gt;
 *   &lt;frequency&gt;1&lt;/frequency&gt;
 *   &lt;fileName&gt;epaper.apk&lt;/fileName&gt;
 *   &lt;downloadUrl&gt;http://.../epaper.apk&lt;/downloadUrl&gt;
 *   &lt;updateInfos&gt;&lt;info&gt;...&lt;/info&gt;&lt;/updateInfos&gt;
 * &lt;/update&gt;
 * </pre>
 */
public class ApkUpdateXmlHandler extends BaseRequest.XmlHandler {

    private ApkUpdateInfo updateInfo = new ApkUpdateInfo();

    private final List<String> infos = new ArrayList<String>();

    /**
     * Text buffer for the element being read. It is cleared at every start and end tag, so a
     * container such as updateInfos closes with an empty or whitespace-only buffer and matches no
     * field.
     */
    private final StringBuilder text = new StringBuilder();

    public ApkUpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    @Override
    public void startDocument() throws SAXException {
        // A fresh object per document keeps a reused handler from mixing two parses, and the
        // object returned by an earlier parse is left untouched.
        updateInfo = new ApkUpdateInfo();
        infos.clear();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // The parser may split one element's text over several calls, so the pieces are appended
        // rather than assigned.
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Parsers that are not namespace-aware can pass an empty localName; the qualified name is
        // used in that case.
        String name = localName == null || localName.length() == 0 ? qName : localName;
        // Trimming keeps surrounding spaces and newlines out of the fields, so they do not break
        // number parsing.
        String value = text.toString().trim();
        if ("versionCode".equals(name)) {
            updateInfo.setVersionCode(toInt(value));
        } else if ("versionName".equals(name)) {
            updateInfo.setVersionName(value);
        } else if ("minVersionCode".equals(name)) {
            updateInfo.setMinVersionCode(toInt(value));
        } else if ("frequency".equals(name)) {
            updateInfo.setFrequency(toInt(value));
        } else if ("fileName".equals(name)) {
            updateInfo.setFileName(value);
        } else if ("downloadUrl".equals(name)) {
            updateInfo.setDownloadUrl(value);
        } else if ("info".equals(name)) {
            // Blank entries are dropped; for example, an info element holding only spaces adds
            // nothing.
            if (value.length() > 0) {
                infos.add(value);
            }
        }
        text.setLength(0);
    }

    @Override
    public void endDocument() throws SAXException {
        // Until this runs, updateInfos keeps the empty array of the new ApkUpdateInfo.
        updateInfo.setUpdateInfos(infos.toArray(new String[infos.size()]));
    }

    /**
     * Any text that is not a plain decimal int becomes 0. For example, "1.2" or an empty element
     * gives 0.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
