/*
 * Stand-in for the sign-in SDK's raw server answer (the SDK is not served here). Java, like the SDK, so
 * that callers may use both the m-fields and the get/set pairs. The login stand-in server answers in a
 * small XML form (<data><result><code>..</code>..</result>...</data>); every leaf element is kept by name.
 */
package com.navercorp.nid.login.api.model;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ResponseData {
    public enum ResponseDataStat { NONE, SUCCESS, URL_ERROR, NO_PEER_CERTIFICATE, CONNECTION_TIMEOUT, CONNECTION_FAIL, EXCEPTION_FAIL }

    public ResponseDataStat mStat = ResponseDataStat.NONE;
    public String mContent;
    public String mErrorMessage;
    /** The Set-Cookie lines of the answer. */
    public List<String> mCookieList = new ArrayList<>();
    /** Leaf elements of an XML answer, by tag name. */
    protected final Map<String, String> mValues = new HashMap<>();

    public void setContent(String content, Map<String, List<String>> headers) {
        mContent = content;
        mStat = content == null ? ResponseDataStat.EXCEPTION_FAIL : ResponseDataStat.SUCCESS;
        if (headers != null) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getKey().equalsIgnoreCase("Set-Cookie")) {
                    mCookieList = new ArrayList<>(entry.getValue());
                }
            }
        }
        mValues.clear();
        if (content != null && content.trim().startsWith("<")) {
            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new InputSource(new StringReader(content.trim())));
                collect(doc.getDocumentElement());
            } catch (Exception e) {
                mStat = ResponseDataStat.EXCEPTION_FAIL;
                mErrorMessage = "unreadable answer: " + e.getMessage();
            }
        }
    }

    private void collect(Node node) {
        NodeList children = node.getChildNodes();
        boolean leaf = true;
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                leaf = false;
                collect(children.item(i));
            }
        }
        if (leaf) mValues.put(node.getNodeName(), node.getTextContent().trim());
    }

    /** The text of the leaf element [tag] of the answer, or null. */
    public String getValue(String tag) {
        String value = mValues.get(tag);
        return value == null || value.isEmpty() ? null : value;
    }

    public void setResultCode(ResponseDataStat stat, String message) {
        mStat = stat;
        mErrorMessage = message;
    }
}
