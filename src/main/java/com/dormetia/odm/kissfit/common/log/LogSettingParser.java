/*
 * SAX handler that turns each logprint element into a LogSetting: startElement opens an entry,
 * characters fills its print and write flags from the text of isprint and iswrite children, and
 * endElement adds it to the list that startDocument creates and getSettingLists returns.
 */
package com.dormetia.odm.kissfit.common.log;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 日志参数文件解析器
 */
public class LogSettingParser extends DefaultHandler {
    private List<LogSetting> settings;

    private LogSetting currentSetting;

    private String currentTag;

    @Override
    public void characters(char[] ch, int start, int length) {
        // Only text inside isprint or iswrite changes anything; Boolean.parseBoolean yields true
        // just for "true" in any letter case, so "1" or "yes" gives false.
        if (currentTag != null) {
            String value = new String( ch, start, length );
            boolean bValue = Boolean.parseBoolean( value );

            if ("isprint".equals( currentTag )) {
                currentSetting.setIsprint( bValue );
            }

            if ("iswrite".equals( currentTag )) {
                currentSetting.setIswrite( bValue );
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if ("logprint".equals( qName )) {
            settings.add( currentSetting );
            currentSetting = null;
        }
        // Clearing currentTag keeps whitespace after a closing tag from being read as flag text.
        currentTag = null;
    }

    public List<LogSetting> getSettingLists() {
        return settings;
    }

    // 不加载外部实体
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource( new StringReader( "" ) );
    }

    @Override
    public void startDocument() {
        settings = new ArrayList<LogSetting>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // The type comes from the element's first attribute, whatever its name, with surrounding
        // spaces trimmed.
        if ("logprint".equals( qName )) {
            currentSetting = new LogSetting();
            currentSetting.setType( attributes.getValue( 0 ).trim() );
        }
        currentTag = qName;
    }

}
